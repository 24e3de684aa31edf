/*
 * Builds a referred user with orders through server calls, then opens Home's notifications tab and
 * scrolls its list to check paging. The first page has ten rows, and the second page must reach
 * the adapter as an inserted range. One more request follows the last page, and no requests come
 * after that. Reopening the tab after going home must load a new list from the first page. A user
 * with no notifications sees the empty-state message instead.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvato.activity.Home;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the notifications tab of Home pages through the server's notifications. */
public class NotificationsTest extends AppTest
{
    @Test
    public void tabPagesThroughNotificationsOnScroll() throws Exception
    {
        grantAll();
        login("9876516002");
        // The first user's referral code is read right after that user's login, while preferences
        // hold its data.
        String code = SharedPreferencesMethod.getString(context, "USERREFFERCODE");
        String token = login("9876516001");
        // Referring the second user by the first user's code produces the "Referral bonus"
        // notification found at the end of the list.
        call("/user.php/refer_code", new JSONObject().put("refered_by", code), token);
        placeOrders(token, 1, 11);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        RecyclerView list = openTab(home, null);
        assertEquals("Order placed", title(list, 0));
        List<String> inserted = new ArrayList<>();
        // The observer records insert ranges, so the test can check that the second page arrives
        // as rows 10 and 11 ("10+2") rather than as a full refresh.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeInserted(int start, int count)
            {
                inserted.add(start + "+" + count);
            }
        });
        // Scrolling far past the end asks for the next page.
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        assertEquals("the page is told to the list as added rows", List.of("10+2"), inserted);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        list.scrollBy(0, 100000);
        // After all twelve rows are in, one more scroll to the end still starts a request, seen as
        // the progress dialog showing.
        assertTrue("the page after the last is asked for", ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Referral bonus", title(list, list.getChildCount() - 1));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Scrolling up and back down after that empty page must start no request and add no rows.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        assertFalse("none left: no more requests", ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, list.getAdapter().getItemCount());

        home.findViewById(R.id.home_fiv_home).performClick();
        // Waiting until the list view is gone ensures the home screen has replaced the tab before
        // it is opened again.
        waitFor(() -> home.findViewById(R.id.recyclerView) == null);
        RecyclerView again = openTab(home, list);
        assertEquals("Order placed", title(again, 0));
    }

    @Test
    public void noneShowsEmptyMessage() throws Exception
    {
        grantAll();
        login("9876516003");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.home_fiv_notification).performClick();
        waitFor(() -> home.findViewById(R.id.error_layout) != null && home.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.no_image), ((TextView) home.findViewById(R.id.error_msg)).getText().toString());
    }

    /** Taps the notifications tab and waits for the first page in a list other than old. */
    private RecyclerView openTab(Home home, View old)
    {
        home.findViewById(R.id.home_fiv_notification).performClick();
        // Comparing against the old view makes openTab wait for a new RecyclerView rather than
        // return the stale one.
        waitFor(() -> home.findViewById(R.id.recyclerView) != null && home.findViewById(R.id.recyclerView) != old);
        RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerView);
        // Ten items mark a full first page; laid-out children are also needed, because title reads
        // rows through getChildAt.
        waitFor(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        return list;
    }

    private static String title(RecyclerView list, int child)
    {
        // The child index counts laid-out views, not adapter positions, so the last child is the
        // last visible row.
        return ((TextView) list.getChildAt(child).findViewById(R.id.notification_title)).getText().toString();
    }
}
