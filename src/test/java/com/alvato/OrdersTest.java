/*
 * Places two orders for a logged-in user through the server API, one with an empty date and time
 * and one scheduled on a later date. It then opens Home's orders tab and checks each row's model,
 * date, progress and time-left text. A user with no orders gets the empty message with the list
 * hidden. ordersTab waits for the Orders fragment to fill the container before returning its view.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvato.activity.Home;
import com.alvato.fragment.Orders;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 15: the Orders tab of Home lists the user's orders, or a message when there are none. */
public class OrdersTest extends AppTest
{
    @Test
    public void ordersListed() throws Exception
    {
        String token = login("9876515001");
        JSONObject order = order(token, 103, "MP09 OR 5001", "9 Station Road").put("center_id", "1").put("services", "1");
        call("/user.php/place_order", order.put("order_type", "0").put("order_date", "").put("order_time", ""), token);
        // The same JSONObject is reused; put overwrites the type, date and time fields, so the
        // second call sends a scheduled order.
        call("/user.php/place_order", order.put("order_type", "1").put("order_date", "2099-03-04").put("order_time", "12 pm"), token);

        View root = ordersTab();
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycle_view_order);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The scheduled order is row 0 even though it was placed second.
        View later = row(list, 0);
        assertEquals("Royal Enfield Classic 350", text(later, R.id.tv_vehicle_model));
        // The stored "2099-03-04" and "12 pm" appear as "04 Mar 2099, 12:00 PM".
        assertEquals("04 Mar 2099, 12:00 PM", text(later, R.id.tv_date));
        assertEquals("Pickup scheduled", text(later, R.id.tv_progress));
        assertEquals("In service", text(row(list, 1), R.id.tv_progress));
        // The unscheduled order shows "In service" with "left 0 min".
        assertEquals("left 0 min", text(row(list, 1), R.id.tv_time_left));
    }

    @Test
    public void noOrdersShowsMessage() throws Exception
    {
        login("9876515002");
        View root = ordersTab();
        TextView error = (TextView) root.findViewById(R.id.error_msg);
        waitFor(() -> error.getText().length() > 0);
        assertEquals("Sit back and relax, AlvaTo is here to take care of your vehicle. Now the maintenance and servicing of your vehicle is just a click away using AlvaTo app.", error.getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.recycle_view_order).getVisibility());
    }

    /** Opens Home and taps its orders tab; returns the tab's view. */
    private View ordersTab()
    {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.home_fiv_orders).performClick();
        // A one-element array lets the lambda keep the fragment it found, since a lambda can only
        // capture effectively final locals.
        Fragment[] shown = new Fragment[1];
        waitFor(() -> (shown[0] = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)) instanceof Orders);
        return shown[0].getView();
    }

    private static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
