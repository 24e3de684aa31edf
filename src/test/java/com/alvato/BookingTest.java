/*
 * Drives the booking flow through SelectServices, BookNow, MyAddress and Home under Robolectric,
 * checking what each screen passes on and what the test server then records. Each test first logs
 * in through the base class, which stores the user token that centreServices reads, so a login
 * must come before any helper here. booking builds SelectServices from centreServices, ticks rows
 * and feeds the started intent to BookNow; choose and placeAndOpenHome then play the address picks
 * and the order. Started intents are read with getNextStartedActivity, which takes each intent off
 * the queue, so each read sees the intent from the click just before it.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvato.activity.BookNow;
import com.alvato.activity.Home;
import com.alvato.activity.MyAddress;
import com.alvato.activity.SelectServices;
import com.alvato.utility.SharedPreferencesMethod;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.app.DialogFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Jobs 10 and 11: SelectServices sends the ticked services of a centre to BookNow, which takes
 * pickup and drop from MyAddress, places the order and returns to Home.
 */
public class BookingTest extends AppTest
{
    /**
     * Centre 1 offers five services; with none ticked, book now is refused, and ticking rows 0 and
     * 2 sends the ids 1 and 3 joined by a comma, with flag bn for book now and bl for book later.
     */
    @Test
    public void selectServicesSendsTickedIds() throws Exception
    {
        login("9876511001");
        SelectServices select = Robolectric.buildActivity(SelectServices.class, centreServices()).setup().get();
        LinearLayout rows = (LinearLayout) select.findViewById(R.id.services_container);
        // One row per service of the centre that centreServices finds.
        assertEquals(5, rows.getChildCount());
        assertEquals("Oil Change", ((CheckBox) rows.getChildAt(1).findViewById(R.id.service_check)).getText().toString());

        select.findViewById(R.id.btn_book_now).performClick();
        // Nothing is ticked yet, so no intent is started and the refusal comes as a dialog.
        assertEquals("Please select at least one service.", dialogMessage());

        // Rows 0 and 2 carry services 1 and 3, which is what services_list holds below.
        tick(rows, 0, 2);
        select.findViewById(R.id.btn_book_now).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(BookNow.class.getName(), next.getComponent().getClassName());
        assertEquals("bn", next.getStringExtra("flag"));
        assertEquals("1", next.getStringExtra("service_centre_id"));
        assertEquals("1,3", next.getStringExtra("services_list"));
        // The ticks are still set, so book later goes through as well and differs only in its
        // flag.
        select.findViewById(R.id.btn_book_later).performClick();
        assertEquals("bl", shadowOf(select).getNextStartedActivity().getStringExtra("flag"));
    }

    /**
     * Book now with two services, pickup from the first address and drop from the second; the
     * order then shows in the vehicle history and, as In service, in the order list.
     */
    @Test
    public void bookNowPlacesOrder() throws Exception
    {
        String token = login("9876511002");
        vehicle(token, 101, "MP09 AB 1002");
        address(token, "1 Pickup Lane");
        address(token, "2 Drop Street");
        BookNow book = booking(R.id.btn_book_now, 0, 2);

        // Row 0 in MyAddress is the first address added above; the row text carries more after the
        // street, hence startsWith.
        String pickup = choose(book, R.id.user_occupation, 0, "Do you want to choose this address for picking address.");
        assertTrue(pickup.startsWith("1 Pickup Lane, "));
        assertEquals(pickup, ((TextView) book.findViewById(R.id.user_occupation)).getText().toString());
        String drop = choose(book, R.id.user_contact, 1, "Do you want to choose this address for dropping address.");
        assertEquals(drop, ((TextView) book.findViewById(R.id.user_contact)).getText().toString());

        placeAndOpenHome(book);
        // The user has one vehicle and one order, so index 0 of data and of its history is the
        // order just placed.
        JSONObject order = call("/user.php/vehicle_history", null, token).getJSONArray("data").getJSONObject(0)
                .getJSONArray("history").getJSONObject(0);
        assertEquals("Speed Wheels Service Point", order.getString("center_name"));
        assertEquals("General Service", order.getJSONArray("services").getJSONObject(0).getString("service_name"));
        assertEquals("Wash and Polish", order.getJSONArray("services").getJSONObject(1).getString("service_name"));
        assertTrue(order.getString("pickup_address").startsWith("1 Pickup Lane"));
        assertTrue(order.getString("drop_address").startsWith("2 Drop Street"));
        // A book-now order starts as In service, where a book-later order below starts as Pickup
        // scheduled.
        assertEquals("In service", call("/user.php/orders", null, token).getJSONArray("data").getJSONObject(0).getString("status"));
    }

    /**
     * Book later refuses, in order, a missing pickup, drop, date and slot, then today after 18:00;
     * then sends the same day a year ahead and the slot.
     */
    @Test
    public void bookLaterRefusalsThenDateAndSlot() throws Exception
    {
        String token = login("9876511003");
        vehicle(token, 102, "MP09 AB 1003");
        address(token, "3 Home Road");
        // Only row 1 is ticked; one service is enough to reach the checks on address, date and
        // slot.
        BookNow book = booking(R.id.btn_book_later, 1);
        // On BookNow this button places the order.
        View place = book.findViewById(R.id.btn_addvehicle);

        // Each click fails on the first missing input in turn, so the checks have to follow this
        // order: pickup, drop, date, slot, then the late-day rule.
        place.performClick();
        assertEquals("Please select pick address.", dialogMessage());
        choose(book, R.id.user_occupation, 0, "Do you want to choose this address for picking address.");
        place.performClick();
        assertEquals("Please select drop address.", dialogMessage());
        choose(book, R.id.user_contact, 0, "Do you want to choose this address for dropping address.");
        place.performClick();
        assertEquals("Please select servicing date.", dialogMessage());

        // The wall clock BookNow reads shows 18:20: the default zone is set so that it does.
        TimeZone zone = TimeZone.getDefault();
        // Gives the offset in minutes that makes the local time of day 18:20, that is 1100
        // minutes: the UTC minute of day plus the offset is 1100 modulo 1440, and the +720 and
        // -720 keep the offset within twelve hours either way. At 10:00 UTC (600) the offset is
        // (1100 - 600 + 720) mod 1440 - 720 = 500, and 600 + 500 = 1100; at 20:00 UTC (1200) it is
        // 620 - 720 = -100.
        long offset = Math.floorMod(18 * 60 + 20 - System.currentTimeMillis() / 60000 + 720, 1440) - 720;
        // SimpleTimeZone takes the raw offset in milliseconds; the id is only a label.
        TimeZone.setDefault(new SimpleTimeZone((int) offset * 60000, "18:20"));
        // Everything in this block runs on the shifted clock; finally puts the real zone back so
        // later tests see normal time.
        try
        {
            // Today in the shifted zone, whose clock reads past 18:00.
            Calendar day = Calendar.getInstance();
            pick(book, day);
            place.performClick();
            assertEquals("Please select servicing time.", dialogMessage());
            ((com.rey.material.widget.Spinner) book.findViewById(R.id.amount_mob)).setSelection(3);
            // The spinner now holds slot 3, which the server later reports as 06:00 PM; with
            // pickup, drop, date and slot all set, only the 18:20 clock can make this click fail.
            place.performClick();
            assertEquals("Please select valid servicing date.", dialogMessage());

            // The same calendar day a year on is a future date, so the order goes through.
            day.add(Calendar.YEAR, 1);
            pick(book, day);
            placeAndOpenHome(book);
            JSONObject order = call("/user.php/orders", null, token).getJSONArray("data").getJSONObject(0);
            // The server reports the booked day and slot as one string, the day in dd MMM yyyy
            // form.
            assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.US).format(day.getTime()) + ", 06:00 PM", order.getString("last_service"));
            assertEquals("Pickup scheduled", order.getString("status"));
        }
        finally
        {
            TimeZone.setDefault(zone);
        }
    }

    /** Picks the day in BookNow's date picker. */
    private static void pick(BookNow book, Calendar day)
    {
        // The click opens the picker as a dialog fragment, which is only added once the main
        // looper is idled.
        book.findViewById(R.id.date_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Relies on the picker being the only fragment BookNow holds.
        DialogFragment picker = (DialogFragment) book.getSupportFragmentManager().getFragments().get(0);
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        // Arguments go day, month, year; the month stays zero-based as Calendar gives it.
        dialog.date(day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH), day.get(Calendar.YEAR));
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        // BookNow writes the picked date into the field as year-month-day.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        assertEquals(date, ((TextView) book.findViewById(R.id.date_select)).getText().toString());
    }

    /** Centre 1's services, passed as the centre's actions pass them. */
    private Intent centreServices() throws Exception
    {
        // Searches around a fixed point with type 2 and distance 1; the first centre found is the
        // one these tests book, id 1 as selectServicesSendsTickedIds shows.
        JSONObject search = new JSONObject().put("name", "").put("latitude", "22.7533").put("longitude", "75.8937").put("type", "2").put("distance", "1");
        // Reads the token the login stored, so a login must precede this call.
        JSONObject centre = call("/user.php/search_center", search, SharedPreferencesMethod.getString(context, "user_token")).getJSONArray("data").getJSONObject(0);
        // SelectServices gets only the services array inside its data extra, the centre id as a
        // string, and the centre name.
        return new Intent(context, SelectServices.class).putExtra("data", new JSONObject().put("services", centre.getJSONArray("services")).toString())
                .putExtra("service_centre_id", "" + centre.getInt("center_id")).putExtra("center_name", centre.getString("center_name"));
    }

    /**
     * Ticks the given row indexes; each row has to be a laid-out child of the container.
     */
    private static void tick(LinearLayout rows, int... which)
    {
        for (int i : which)
            ((CheckBox) rows.getChildAt(i).findViewById(R.id.service_check)).setChecked(true);
    }

    /** Ticks the rows in SelectServices and opens BookNow with the button's intent. */
    private BookNow booking(int button, int... rows) throws Exception
    {
        SelectServices select = Robolectric.buildActivity(SelectServices.class, centreServices()).setup().get();
        tick((LinearLayout) select.findViewById(R.id.services_container), rows);
        select.findViewById(button).performClick();
        // The button's intent, taken off the queue, becomes BookNow's start intent with the flag,
        // centre id and services list.
        return Robolectric.buildActivity(BookNow.class, shadowOf(select).getNextStartedActivity()).setup().get();
    }

    /** Taps the address field, picks a row in MyAddress and hands the result back; returns its text. */
    private String choose(BookNow book, int field, int row, String question) throws Exception
    {
        // The field starts MyAddress for a result; that same intent builds MyAddress and later
        // answers BookNow.
        book.findViewById(field).performClick();
        Intent intent = shadowOf(book).getNextStartedActivity();
        MyAddress addresses = Robolectric.buildActivity(MyAddress.class, intent).setup().get();
        RecyclerView list = (RecyclerView) addresses.findViewById(R.id.address_list);
        // The address list loads from the server in the background, so the test waits for rows.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        View item = row(list, row);
        String text = ((TextView) item.findViewById(R.id.add)).getText().toString();
        // Tapping a row asks in a dialog whether to use that address; the question differs for
        // pickup and drop.
        item.findViewById(R.id.main_item).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.txtDiscription_Redeem)).getText().toString());
        dialog.findViewById(R.id.btnUseNow_Redeem).performClick();
        // Confirming finishes MyAddress.
        assertTrue(addresses.isFinishing());
        // The result comes back cancelled with no data, so the field text checked after this call
        // reaches BookNow without the result intent.
        shadowOf(book).receiveResult(intent, Activity.RESULT_CANCELED, null);
        return text;
    }

    /** PLACE ORDER, then Home as BookNow starts it shows the order-placed message. */
    private void placeAndOpenHome(BookNow book)
    {
        // Placing the order calls the server first, so the next started activity is polled until
        // it appears.
        book.findViewById(R.id.btn_addvehicle).performClick();
        // One-element array so the lambda can keep the intent it found.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(book).getNextStartedActivity()) != null);
        assertEquals(Home.class.getName(), next[0].getComponent().getClassName());
        // BookNow finishes itself once it starts Home.
        assertTrue(book.isFinishing());
        Robolectric.buildActivity(Home.class, next[0]).setup();
        assertEquals("Thank you for your order! \n Your order has been placed.", dialogMessage());
    }
}
