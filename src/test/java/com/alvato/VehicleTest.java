/*
 * Tests the Vehicle tab of Home against the test server. Each test logs in a new number and seeds
 * vehicles or orders through direct calls. It then calls openTab, which stores the Home and its
 * vehicle list in the fields the helpers read, so openTab must run before row, openAdd or yes are
 * used on them. Dialogs are reached through Robolectric's latest-dialog shadows, so each check
 * acts on the dialog shown most recently.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.alvato.activity.Home;
import com.alvato.activity.VehicleDetailActivity;
import com.alvato.fragment.Map;
import com.alvato.fragment.Vehicle;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Jobs 13 and 14: the Vehicle tab of Home lists, adds and selects the user's vehicles and opens
 * a vehicle's history in VehicleDetailActivity.
 */
public class VehicleTest extends AppTest
{
    /**
     * Set by openTab; openAdd and the history tests reach the tab's fragment and started intents
     * through it.
     */
    private Home home;
    /**
     * The tab's RecyclerView, set by openTab and read through row.
     */
    private RecyclerView list;

    @Test
    public void selectAnotherVehicleAndBook() throws Exception
    {
        String token = login("9876513001");
        // Added first and kept, so the stored vehicle id can be matched to it after selecting.
        String other = vehicle(token, 102, "MP09 VH 3002");
        vehicle(token, 101, "MP09 VH 3001");
        openTab();
        assertEquals("Bajaj Pulsar 150", text(row(list, 0), R.id.tv_vehicle_model));
        assertEquals("MP09 VH 3002", text(row(list, 0), R.id.tv_registration_num));
        assertEquals("Honda Activa 4G", text(row(list, 1), R.id.tv_vehicle_model));
        // At the start the second vehicle added is the current one, so its select button is
        // hidden.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.btn_select).getVisibility());

        // The row's more menu must offer exactly one Delete; it is cancelled so that yes later
        // reads the confirm dialog and not this one.
        row(list, 0).findViewById(R.id.item_more).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        ArrayList<View> found = new ArrayList<>();
        more.getWindow().getDecorView().findViewsWithText(found, "Delete", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        more.cancel();

        // Selecting asks for confirmation first; yes checks the question and accepts it.
        row(list, 0).findViewById(R.id.btn_select).performClick();
        yes("Do you want to change your vehicle?");
        assertEquals(other, SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_ID));
        assertEquals("MP09 VH 3002", SharedPreferencesMethod.getString(context, SharedPreferencesMethod.VEHICLE_REG_NO));
        // The stored picture must equal the server's vehicle_image for the first vehicle, not a
        // value made on the device.
        String picture = call("/user.php/vehicle_history", null, token).getJSONArray("data").getJSONObject(0).getString("vehicle_image");
        assertEquals(picture, SharedPreferencesMethod.getString(context, SharedPreferencesMethod.MY_VEHICLE_PIC));
        // After the change the two select buttons swap: the chosen row hides its button and the
        // old current row shows one.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.btn_select).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.btn_select).getVisibility());
        // A second question offers to service the chosen model now; accepting swaps Home's
        // container to the Map fragment.
        yes("Do you want to service Bajaj Pulsar 150 now?");
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Map);
    }

    /** The add dialog refuses a model not listed, an empty number and one already held. */
    @Test
    public void addVehicleRefusalsThenAdds() throws Exception
    {
        String token = login("9876513002");
        vehicle(token, 101, "MP09 VH 3003");
        openTab();

        // The same dialog stays open through the first two refusals, so it is reused for them.
        AlertDialog dialog = openAdd();
        // Only an exact listed name counts: "Honda Activa" is refused while "Honda Activa 4G"
        // passes.
        submit(dialog, "Honda Activa", "MP09 VH 3004");
        assertEquals("Please select valid brand/model", dialogMessage());
        // A number of spaces only is treated as empty.
        submit(dialog, "Honda Activa 4G", "   ");
        assertEquals("Please enter vehicle number.", dialogMessage());
        // The held number typed in lowercase is still refused as taken; this refusal comes after
        // the dialog closes.
        submit(dialog, "Honda Activa 4G", "mp09 vh 3003");
        waitFor(() -> !dialog.isShowing());
        assertEquals("Vehicle is already registered.", dialogMessage());
        // The refusal closed the first dialog, so a new one is opened for the valid add.
        submit(openAdd(), "Mahindra Scorpio", "MP09 VH 3004");
        // The new vehicle is added at the end of the list, at row 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("Vehicle added successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("Mahindra Scorpio", text(row(list, 1), R.id.tv_vehicle_model));
        JSONArray held = call("/user.php/vehicle_history", null, token).getJSONArray("data");
        assertEquals(2, held.length());
        assertEquals("MP09 VH 3004", held.getJSONObject(1).getString("vehicle_reg"));
    }

    @Test
    public void historyShowsHeaderAndOrders() throws Exception
    {
        String token = login("9876513003");
        // One object is reused for both orders; each call below overwrites center_id and services
        // on it before sending.
        JSONObject order = order(token, 105, "MP09 VH 3005", "7 Ring Road").put("order_type", "0").put("order_date", "").put("order_time", "");
        call("/user.php/place_order", order.put("center_id", "2").put("services", "1,2"), token);
        call("/user.php/place_order", order.put("center_id", "4").put("services", "7"), token);
        openTab();
        row(list, 0).findViewById(R.id.btn_history).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(VehicleDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The vehicle crosses to the new screen in a parcel, as it does between processes.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // Rebuilding from the parcel means the vehicle extra must survive parcelling, as it would
        // across processes.
        intent = Intent.CREATOR.createFromParcel(parcel);

        VehicleDetailActivity detail = Robolectric.buildActivity(VehicleDetailActivity.class, intent).setup().get();
        RecyclerView history = (RecyclerView) detail.findViewById(R.id.recycle_view_history);
        // One header row plus one row per order: two orders give three items.
        assertEquals(3, history.getAdapter().getItemCount());
        View header = row(history, 0);
        assertEquals("Maruti Suzuki Swift", text(header, R.id.tv_vehicle_model));
        assertEquals("MP09 VH 3005", text(header, R.id.tv_registration_num));
        // Only the prefix is checked, since the date after it depends on when the orders were
        // placed.
        assertTrue(text(header, R.id.tv_last_service).startsWith("Last Service - "));
        // The later order, to centre "4", comes first, so history lists the newest order first.
        assertEquals("Auto Hub Bhawarkua", text(row(history, 1), R.id.tv_service_center));
        assertEquals("Wheel Alignment", text(row(history, 1), R.id.tv_services));
        assertEquals("Malwa Motors", text(row(history, 2), R.id.tv_service_center));
        // An order's several services are joined with " + " in one row.
        assertEquals("General Service + Oil Change", text(row(history, 2), R.id.tv_services));
    }

    /** An entry without services scrolled into a recycled row shows none of another's. */
    @Test
    public void historyEntryWithoutServicesShowsNone() throws Exception
    {
        String token = login("9876513004");
        // The first order has an empty services field; being oldest, it becomes the last history
        // row.
        JSONObject order = order(token, 105, "MP09 VH 3006", "8 Ring Road").put("order_type", "0").put("center_id", "2").put("services", "");
        call("/user.php/place_order", order, token);
        // Eight more orders each carry service "1", making nine orders and ten rows with the
        // header.
        for (int i = 0; i < 8; i++)
            call("/user.php/place_order", order.put("services", "1"), token);
        openTab();
        row(list, 0).findViewById(R.id.btn_history).performClick();
        VehicleDetailActivity detail = Robolectric.buildActivity(VehicleDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView history = (RecyclerView) detail.findViewById(R.id.recycle_view_history);
        // Scrolling to the end brings row 9 on screen in a holder that earlier showed an order
        // with services.
        history.scrollBy(0, 100000);
        // Row 9 is the order without services, so its text must be empty rather than left over
        // from the recycled holder.
        assertEquals("", text(history.findViewHolderForAdapterPosition(9).itemView, R.id.tv_services));
    }

    /** Opens Home and taps its vehicles tab; waits for the list to load. */
    private void openTab()
    {
        // Builds a new Home each time and overwrites the field, so a later openTab replaces what
        // earlier helpers used.
        home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.home_fiv_vehicle).performClick();
        // The tab switch completes after the click, so the fragment lookup waits for the swap.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Vehicle);
        list = (RecyclerView) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.recycle_view_vehicle);
        // The vehicles load from the server after the tab opens; rows are read only once some
        // exist.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
    }

    /** Taps the add button; returns the dialog once the model names have loaded. */
    private AlertDialog openAdd()
    {
        home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView().findViewById(R.id.btn_add_vehicle).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Waits until all eight model names have loaded, so the model checks run against the full
        // list.
        waitFor(() -> ((AutoCompleteTextView) dialog.findViewById(R.id.et_vehicle_model)).getAdapter().getCount() == 8);
        return dialog;
    }

    /**
     * Fills both fields and taps submit; whether the dialog closes or refuses is left to the
     * caller to check.
     */
    private static void submit(AlertDialog dialog, String model, String reg)
    {
        ((TextView) dialog.findViewById(R.id.et_vehicle_model)).setText(model);
        ((TextView) dialog.findViewById(R.id.et_registration_num)).setText(reg);
        dialog.findViewById(R.id.btn_submit).performClick();
    }

    private void yes(String question)
    {
        // The latest dialog must be the confirm dialog, so calls have to follow the action that
        // showed it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.txtDiscription_Redeem)).getText().toString());
        dialog.findViewById(R.id.btnUseNow_Redeem).performClick();
        assertFalse(dialog.isShowing());
    }

    private static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
