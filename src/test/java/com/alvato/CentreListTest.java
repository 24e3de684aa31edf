/*
 * Checks CentreListActivity opened with flag 2, which lists the user's favourite centres from the
 * server and removes them one heart tap at a time. Each test logs in, seeds favourites through
 * add_remove_favorite and opens the list. The remove helpers confirm the dialog, wait for the
 * server's toast and reset toasts so the next wait can't match an old one. After a removal the
 * list needs a second of main-looper time to rebind before rows are read again.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvato.activity.CentreListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Job 9: CentreListActivity with a flag other than "1" lists the server's favourites. (Flag "1" is in HomeTest.) */
public class CentreListTest extends AppTest
{
    @Test
    public void favouritesListedAndRemoved() throws Exception
    {
        String token = login("9876500901");
        // Status 1 adds a centre; ids 2 and 7 come back as Malwa Motors and Indiranagar Car Care,
        // as the check after the first removal confirms.
        for (int id : new int[]{2, 7})
            call("/user.php/add_remove_favorite", new JSONObject().put("center_id", id).put("status", "1"), token);
        CentreListActivity list = open();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycle_view_service_centres);
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("FAVORITE CENTRES", text(list.findViewById(R.id.headet_text)));
        assertEquals(Arrays.asList("Malwa Motors", "Indiranagar Car Care"), rowTexts(rows, R.id.sci_name));
        // Each favourite row offers remove as its action.
        assertEquals(Arrays.asList("remove", "remove"), rowTexts(rows, R.id.fav_status));

        // Row 0 is centre 2, so only centre 7 is left on the server.
        remove(rows);
        assertEquals(Collections.singletonList("Indiranagar Car Care"), rowTexts(rows, R.id.sci_name));
        assertEquals(7, call("/user.php/favorite", null, token).getJSONArray("data").getJSONObject(0).getInt("center_id"));
        remove(rows);
        // With the last favourite gone the rows give way to the error layout with the removed_all
        // text.
        assertEquals(View.VISIBLE, list.findViewById(R.id.error_layout).getVisibility());
        assertEquals(context.getString(R.string.removed_all), text(list.findViewById(R.id.error_msg)));
        assertEquals("No station found", call("/user.php/favorite", null, token).getString("message"));
    }

    /** A second removal within the second the list takes to rebind takes the row tapped. */
    @Test
    public void quickSecondRemovalTakesTappedRow() throws Exception
    {
        String token = login("9876500903");
        // Three favourites; removing rows 0 and 1 must leave centre 4, which sits in row 2.
        for (int id : new int[]{2, 7, 4})
            call("/user.php/add_remove_favorite", new JSONObject().put("center_id", id).put("status", "1"), token);
        RecyclerView rows = (RecyclerView) open().findViewById(R.id.recycle_view_service_centres);
        waitFor(() -> rows.getAdapter().getItemCount() == 3);
        // Captured before the first removal, while the rows are still in their first order.
        View second = rows.findViewHolderForAdapterPosition(1).itemView;
        remove(rows.findViewHolderForAdapterPosition(0).itemView);
        // Tapped at once, without the second's wait, so the row's own centre has to be the one
        // removed; only centre 4 should remain.
        remove(second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(Collections.singletonList("Auto Hub Bhawarkua"), rowTexts(rows, R.id.sci_name));
        assertEquals(4, call("/user.php/favorite", null, token).getJSONArray("data").getJSONObject(0).getInt("center_id"));
    }

    @Test
    public void noFavouritesAsksToAddSome() throws Exception
    {
        login("9876500902");
        CentreListActivity list = open();
        // A new user has no favourites, so the list shows the add_to_fav message instead of rows.
        waitFor(() -> list.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.add_to_fav), text(list.findViewById(R.id.error_msg)));
    }

    /** Opens the list as the map's favourites button does. */
    private static CentreListActivity open()
    {
        // Any flag but 1 gives the favourites list; 2 is what HomeTest sees the map's favourites
        // button send.
        return Robolectric.buildActivity(CentreListActivity.class, new Intent().putExtra("flag", "2")).setup().get();
    }

    /** Removes the first favourite with its heart, then waits the second the list takes to rebind. */
    private static void remove(RecyclerView rows)
    {
        // Always takes position 0, the first listed favourite.
        remove(rows.findViewHolderForAdapterPosition(0).itemView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /** Removes the row's favourite with its heart and waits for the server's answer. */
    private static void remove(View row)
    {
        row.findViewById(R.id.sci_tab_5).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseNow_Redeem).performClick();
        // The server call answers in the background; this toast marks its success.
        waitFor(() -> "Service centre successfully removed.".equals(ShadowToast.getTextOfLatestToast()));
        // Cleared so the next removal waits for its own toast.
        ShadowToast.reset();
    }

    private static String text(View view)
    {
        return ((TextView) view).getText().toString();
    }
}
