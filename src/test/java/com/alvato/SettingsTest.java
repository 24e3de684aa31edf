/*
 * Checks SettingActivity against the values kept in SharedPreferencesMethod. The notification
 * toggle flips the NOTIFICATION_BTN flag and its image on every tap. The change-city dialog stores
 * a picked city's name, id and coordinates, and leaves the stored city alone when closed without a
 * pick. Each test seeds preferences before building the activity, because the activity shows the
 * stored values as soon as setup ends.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvato.activity.SettingActivity;
import com.alvato.customView.MyAutoComplete;
import com.alvato.utility.SharedPreferencesMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 21: SettingActivity's notification toggle and its city change. */
public class SettingsTest extends AppTest
{
    @Test
    public void toggleFlipsFlagAndImage()
    {
        // Seeded true so that, before any tap, the image must be toggle_on.
        SharedPreferencesMethod.setBoolean(context, "NOTIFICATION_BTN", true);
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView toggle = (ImageView) activity.findViewById(R.id.notification_toggele);
        // The label is the first child of the toggle's parent, so this confirms that the toggle is
        // the one the test means.
        assertEquals("Mute notifications", ((TextView) ((ViewGroup) toggle.getParent()).getChildAt(0)).getText().toString());
        // getCreatedFromResId tells which drawable resource the image came from, which a drawable
        // compare could not.
        assertEquals(R.drawable.toggle_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        // One tap sets the flag to false and the image to toggle_off; the second tap below proves
        // it flips back rather than only switching off.
        toggle.performClick();
        assertFalse(SharedPreferencesMethod.getBoolean(context, "NOTIFICATION_BTN"));
        assertEquals(R.drawable.toggle_off, shadowOf(toggle.getDrawable()).getCreatedFromResId());

        toggle.performClick();
        assertTrue(SharedPreferencesMethod.getBoolean(context, "NOTIFICATION_BTN"));
        assertEquals(R.drawable.toggle_on, shadowOf(toggle.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void changeCityStoresPickedCity()
    {
        // The name and its id are seeded as a pair, "Indore" with "1", so both can be checked for
        // change later.
        SharedPreferencesMethod.setString(context, "CITY_NAME", "Indore");
        SharedPreferencesMethod.setString(context, "CITY", "1");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView shown = (TextView) activity.findViewById(R.id.city_txt);
        assertEquals("Indore", shown.getText().toString());

        activity.findViewById(R.id.change_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        MyAutoComplete city = dialog.findViewById(R.id.city_change);
        // The suggestions load after typing; the wait until exactly one remains makes position 0
        // the Bangalore entry.
        city.setText("Ban");
        waitFor(() -> city.getAdapter().getCount() == 1);
        city.showDropDown();
        // The pick goes through the popup that showDropDown opened, the same path a finger tap on
        // a suggestion takes.
        shadowOf((Application) context).getLatestListPopupWindow().performItemClick(0);
        dialog.findViewById(R.id.btn_change_city).performClick();

        // Done closes the dialog once a city has been picked.
        assertFalse(dialog.isShowing());
        assertEquals("Bangalore", SharedPreferencesMethod.getString(context, "CITY_NAME"));
        // A pick stores the id and both coordinates along with the name; the doubles are compared
        // within 1e-9.
        assertEquals("2", SharedPreferencesMethod.getString(context, "CITY"));
        assertEquals(12.9716, SharedPreferencesMethod.getDoubleSharedPreferences(context, "CITY_LAT"), 1e-9);
        assertEquals(77.5946, SharedPreferencesMethod.getDoubleSharedPreferences(context, "CITY_LON"), 1e-9);
        // The city text on the screen updates at once, without rebuilding the activity.
        assertEquals("Bangalore", shown.getText().toString());
    }

    @Test
    public void doneWithoutPickKeepsStoredCity()
    {
        SharedPreferencesMethod.setString(context, "CITY_NAME", "Indore");
        SharedPreferencesMethod.setString(context, "CITY", "1");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.change_btn).performClick();
        // Done is tapped with nothing typed or picked, so the seeded name and id must both
        // survive.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_change_city).performClick();
        assertEquals("Indore", SharedPreferencesMethod.getString(context, "CITY_NAME"));
        assertEquals("1", SharedPreferencesMethod.getString(context, "CITY"));
    }
}
