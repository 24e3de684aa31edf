/*
 * Takes MyAddress from an empty list to one added address against the test server. It waits for
 * the empty-list message, opens the add dialog, and checks that a blank field is refused while the
 * dialog stays open. After a valid submit it waits for the new row, checks the fields the server
 * stored, and checks that picking the row sets MyAddress.id. Finally it checks that a second
 * MyAddress loads the same row.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvato.activity.MyAddress;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 12: MyAddress lists the server's addresses and adds one through its dialog. */
public class AddressTest extends AppTest
{
    @Test
    public void emptyListThenAddAddress() throws Exception
    {
        String token = login("9876512001");
        // Set before the activity is built, because the add dialog is expected to show this city.
        SharedPreferencesMethod.setString(context, "CITY_NAME", "Indore");
        MyAddress screen = Robolectric.buildActivity(MyAddress.class).setup().get();
        TextView error = (TextView) screen.findViewById(R.id.error_msg);
        // Idles the main looper until the empty reply has been handled and the message set.
        waitFor(() -> error.getText().length() > 0);
        assertEquals(context.getString(R.string.add_address_msg), error.getText().toString());
        View add = screen.findViewById(R.id.btn_add_vehicle);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Indore", text(dialog.findViewById(R.id.tem4)));
        assertEquals("Madhya Pradesh", text(dialog.findViewById(R.id.tem5)));
        ((TextView) dialog.findViewById(R.id.tem1)).setText("5 Lake View");
        ((TextView) dialog.findViewById(R.id.tem2)).setText("Palasia");
        ((TextView) dialog.findViewById(R.id.tem3)).setText("  ");
        dialog.findViewById(R.id.btnUseNow_Redeem).performClick();
        // A pin of only spaces counts as blank, so the blank-field message shows and the dialog
        // stays open.
        assertEquals(context.getString(R.string.blankfiled), dialogMessage());
        assertTrue(dialog.isShowing());

        ((TextView) dialog.findViewById(R.id.tem3)).setText("452001");
        dialog.findViewById(R.id.btnUseNow_Redeem).performClick();
        // Checked right after the click, so the dialog closes at once; the list is awaited
        // separately because the server's reply comes later.
        assertFalse(dialog.isShowing());
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.address_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Address added successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.error_layout).getVisibility());
        // The row joins street, locality, city and state with commas and adds the pin after a
        // hyphen.
        String shown = "5 Lake View, Palasia, Indore, Madhya Pradesh-452001";
        assertEquals(shown, text(row(list, 0).findViewById(R.id.add)));

        // A GET without a body reads back the stored fields, checking the server rather than only
        // the screen.
        JSONObject saved = call("/user.php/address", null, token).getJSONArray("data").getJSONObject(0);
        assertEquals("5 Lake View", saved.getString("street"));
        assertEquals("452001", saved.getString("zip_code"));
        assertEquals("Madhya Pradesh", saved.getString("state"));
        // Picked straight away, the new address carries the id the server gave it.
        row(list, 0).findViewById(R.id.main_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseNow_Redeem).performClick();
        // The row picked right after adding must carry the server's id, not a value made on the
        // device.
        assertEquals(saved.getString("address_id"), MyAddress.id);

        // A second activity loads the same row from the server, so the address outlives the first
        // screen.
        MyAddress again = Robolectric.buildActivity(MyAddress.class).setup().get();
        RecyclerView reloaded = (RecyclerView) again.findViewById(R.id.address_list);
        waitFor(() -> reloaded.getAdapter().getItemCount() == 1);
        assertEquals(shown, text(row(reloaded, 0).findViewById(R.id.add)));
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }
}
