/*
 * Drives the AddVehicle step of AccountSetup against the test server. Each test logs in a fresh
 * phone number, waits until the model field's adapter is filled from the server, then types a
 * model and number and submits. The first test compares the server's vehicle history with the
 * preferences the app stored. The second checks both refusal messages and that an already
 * registered number is reused rather than added again.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AutoCompleteTextView;

import com.alvato.activity.AccountSetup;
import com.alvato.activity.Home;
import com.alvato.fragment.AddVehicle;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONObject;
import org.junit.Test;

/** Job 5: the AddVehicle fragment takes a model from the server's list and a number, then Home. */
public class AddVehicleTest extends SetupTest
{
    /** Waits for the add-vehicle step to get the server's models, and names the first one. */
    private String firstModel(AccountSetup activity)
    {
        AutoCompleteTextView model = shown(activity, AddVehicle.class).getView().findViewById(R.id.et_vehicle_model);
        // The adapter stays null until the model list comes back; item 0 is then the first model
        // the server listed.
        waitFor(() -> model.getAdapter() != null);
        return (String) model.getAdapter().getItem(0);
    }

    private static void submit(AddVehicle add, String model, String reg)
    {
        // Both fields are filled before the click, so the submit sees both values.
        type(add, R.id.et_vehicle_model, model);
        type(add, R.id.et_registration_num, reg);
        click(add, R.id.btn_submit);
    }

    @Test
    public void listedModelAndNumberOpenHome() throws Exception
    {
        // A number not used by any other test gives a user with no vehicles, so history index 0 is
        // the one just added.
        String token = login("9876500501");
        AccountSetup activity = launch();
        String model = firstModel(activity);
        submit(shown(activity, AddVehicle.class), model, "MP09 AB 1234");
        // Success shows as the activity finishing; Home is then checked as the next activity
        // started.
        waitFor(activity::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Reading the history with the user's token checks what the server stored, not only what
        // the app kept.
        JSONObject vehicle = call("/user.php/vehicle_history", null, token).getJSONArray("data").getJSONObject(0);
        assertEquals(vehicle.getString("vehicle_id"), SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_ID));
        assertEquals(model, vehicle.getString("vehicle"));
        assertEquals("MP09 AB 1234", vehicle.getString("vehicle_reg"));
        assertEquals(model, SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_NAME));
    }

    @Test
    public void unlistedModelOrNoNumberRefusedAndRegisteredNumberTaken() throws Exception
    {
        String token = login("9876500502");
        // Registers MP09 CD 5678 on the server with the first listed variant before the screen
        // opens, so that number already exists when the app submits it.
        JSONObject listed = call("/user.php/vehicles", null, token).getJSONArray("data").getJSONObject(0);
        String id = call("/user.php/vehicle", new JSONObject().put("vehicle_reg", "MP09 CD 5678")
                .put("variant_id", "" + listed.getInt("variant_id")).put("vehicle_desc", ""), token).getString("data");
        AccountSetup activity = launch();
        String model = firstModel(activity);
        AddVehicle add = shown(activity, AddVehicle.class);
        // A model missing from the list is refused even with a valid number.
        submit(add, "Not a model", "MP09 EF 9012");
        assertEquals("Please select valid brand/model", dialogMessage());
        // A number of only spaces counts as empty and gets its own message.
        submit(add, model, "  ");
        assertEquals("Please enter registration no.", dialogMessage());
        submit(add, model, "MP09 CD 5678");
        waitFor(activity::isFinishing);
        // The stored id matches the earlier registration and the history still holds one entry, so
        // the existing vehicle was taken and no duplicate was made.
        assertEquals(id, SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_ID));
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, call("/user.php/vehicle_history", null, token).getJSONArray("data").length());
    }
}
