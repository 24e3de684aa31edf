/*
 * Fills the Login fragment's mobile-number and city fields and taps submit. Each bad input must
 * give its own dialog message. A good input must reach the OTP step, store the number, city name,
 * city id and coordinates in shared preferences, and leave an SMS for that number on the test
 * server. The cases follow the order of the checks, each one fixing the previous failure so the
 * next check is reached.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.alvato.activity.AccountSetup;
import com.alvato.fragment.Login;
import com.alvato.fragment.OTP;
import com.alvato.utility.SharedPreferencesMethod;

import org.junit.Test;
import org.robolectric.shadows.ShadowListPopupWindow;

/** Job 2: the Login fragment checks the number and city, then LOGIN leads to the OTP step. */
public class LoginTest extends SetupTest
{
    @Test
    public void pickedCityAndGoodNumberReachOtp() throws Exception
    {
        AccountSetup activity = launch();
        Login login = shown(activity, Login.class);
        type(login, R.id.fr_login_cet_mobile_no, "9876500201");
        AutoCompleteTextView city = login.getView().findViewById(R.id.city);
        city.setText("Ban");
        // Typing "Ban" narrows the city suggestions to a single entry, which is then picked from
        // the drop-down by its position 0.
        waitFor(() -> city.getAdapter().getCount() == 1);
        city.showDropDown();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
        assertEquals("Bangalore", city.getText().toString());
        click(login, R.id.fr_login_ctv_submit);
        shown(activity, OTP.class);
        assertEquals("9876500201", SharedPreferencesMethod.getString(context, "user_mobile_no"));
        assertEquals("Bangalore", SharedPreferencesMethod.getString(context, "CITY_NAME"));
        // Picking Bangalore stores city id "2" with its latitude and longitude, compared to within
        // 1e-9.
        assertEquals("2", SharedPreferencesMethod.getString(context, "CITY"));
        assertEquals(12.9716, SharedPreferencesMethod.getDoubleSharedPreferences(context, "CITY_LAT"), 1e-9);
        assertEquals(77.5946, SharedPreferencesMethod.getDoubleSharedPreferences(context, "CITY_LON"), 1e-9);
        assertNotNull(server.lastSms("9876500201"));
    }

    @Test
    public void checksInOrderThenTypedCity() throws Exception
    {
        AccountSetup activity = launch();
        Login login = shown(activity, Login.class);
        // Each row holds the number, the city text and the expected message. For example, "98765"
        // has a number but too few digits, and "6876500202" has ten digits but is still rejected.
        String[][] cases = {
                {"", "", activity.getString(R.string.enter_mobile)},
                {"98765", "", activity.getString(R.string.mobile_validation)},
                {"6876500202", "", "Please enter valid mobile no"},
                {"9876500202", "", activity.getString(R.string.city)},
                {"9876500202", "Paris", activity.getString(R.string.service_not_available_in_your_city)}};
        for (String[] c : cases)
        {
            type(login, R.id.fr_login_cet_mobile_no, c[0]);
            type(login, R.id.city, c[1]);
            click(login, R.id.fr_login_ctv_submit);
            assertEquals(c[2], dialogMessage());
        }
        // None of the rejected submits sent an SMS for the number that later succeeds.
        assertNull(server.lastSms("9876500202"));
        type(login, R.id.fr_login_cet_mobile_no, "");
        // Appending one character at a time to the editable text passes each keystroke through any
        // text watchers on the field, as typing would; with the leading plus sign the number is
        // still accepted.
        for (char c : "+9876500202".toCharArray())
            ((TextView) login.getView().findViewById(R.id.fr_login_cet_mobile_no)).getEditableText().append(c);
        // A lowercase typed city, never picked from the list, still resolves to Indore with city
        // id "1".
        type(login, R.id.city, "indore");
        click(login, R.id.fr_login_ctv_submit);
        shown(activity, OTP.class);
        assertEquals("1", SharedPreferencesMethod.getString(context, "CITY"));
        assertEquals("Indore", SharedPreferencesMethod.getString(context, "CITY_NAME"));
        assertEquals(22.7196, SharedPreferencesMethod.getDoubleSharedPreferences(context, "CITY_LAT"), 1e-9);
        assertNotNull(server.lastSms("9876500202"));
    }
}
