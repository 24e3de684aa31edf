/*
 * Opens a centre's reviews the way the map card does and waits through list for the expected
 * review count. It checks likes and dislikes both on screen and on the server through
 * serverReview, the status tabs that reload the list, the write tab, and paging on scroll. It also
 * checks that a reply for a tab already left is not listed. The per-centre counts used here (three
 * in all, two and one on tabs 2 and 3) are what the server holds for centres 1 and 2.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alvato.activity.PostReview;
import com.alvato.activity.ServiceCentreReviews;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Job 17: ServiceCentreReviews lists a centre's reviews by status tab and page, with likes. */
public class ReviewsTest extends AppTest
{
    @Test
    public void likeDislikeUndoAndWrite() throws Exception
    {
        String token = login("9876517001");
        ServiceCentreReviews activity = open("2", "0");
        // Centre 2 lists two reviews, the first being Amit Sharma's with rating 3.5.
        RecyclerView list = list(activity, 2);
        View row = list.getChildAt(0);
        assertEquals("Amit Sharma", text(row, R.id.name));
        assertEquals("3.5", text(row, R.id.rate));

        // A like updates the row's count at once; the server's is_like follows after the request.
        row.findViewById(R.id.like_image).performClick();
        assertEquals("1", text(row, R.id.like_text));
        waitFor(() -> serverReview(token, "2").optString("is_like").equals("1"));
        // A dislike after a like moves the vote: likes drop to 0 and dislikes rise to 1, locally
        // and on the server.
        row.findViewById(R.id.unlike_image).performClick();
        assertEquals("0", text(row, R.id.like_text));
        assertEquals("1", text(row, R.id.unlike_text));
        waitFor(() -> serverReview(token, "2").optString("unlike_counts").equals("1"));
        assertEquals("0", serverReview(token, "2").optString("counts"));
        // Disliking again undoes the dislike, and is_like then reads 2 on the server.
        row.findViewById(R.id.unlike_image).performClick();
        assertEquals("0", text(row, R.id.unlike_text));
        waitFor(() -> serverReview(token, "2").optString("unlike_counts").equals("0"));
        assertEquals("2", serverReview(token, "2").optString("is_like"));

        // The write tab opens PostReview with the centre id and can_review passed through
        // unchanged.
        activity.findViewById(R.id.gr_tab_4).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostReview.class.getName(), write.getComponent().getClassName());
        assertEquals("2", write.getStringExtra("service_centre_id"));
        assertEquals("0", write.getStringExtra("can_review"));
    }

    @Test
    public void statusTabsAskTheServerAgain() throws Exception
    {
        login("9876517002");
        ServiceCentreReviews activity = open("1", "0");
        // Tab 1 shows all three reviews of centre 1, tab 2 shows two and tab 3 one, and returning
        // to tab 1 asks the server again for three.
        list(activity, 3);
        activity.findViewById(R.id.gr_tab_2).performClick();
        assertEquals("4.0", text(list(activity, 2).getChildAt(0), R.id.rate));
        activity.findViewById(R.id.gr_tab_3).performClick();
        assertEquals("Took a day longer than promised.", text(list(activity, 1).getChildAt(0), R.id.review_item_ctv_comment));
        activity.findViewById(R.id.gr_tab_1).performClick();
        list(activity, 3);
    }

    @Test
    public void nextPageOnScrollUntilNoneLeft() throws Exception
    {
        String token = login("9876517003");
        // Eleven orders and eleven reviews are added, giving centre 3 thirteen reviews, and the
        // first page lists 10.
        placeOrders(token, 3, 11);
        for (int i = 0; i < 11; i++)
            call("/user.php/give_review", new JSONObject().put("rating", 4).put("comment", "Visit " + i).put("center_id", "3"), token);
        ServiceCentreReviews activity = open("3", "0");
        RecyclerView list = list(activity, 10);
        List<String> inserted = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
        {
            @Override
            public void onItemRangeInserted(int start, int count)
            {
                inserted.add(start + "+" + count);
            }
        });
        View footer = activity.findViewById(R.id.linear_pv);
        // Scrolling to the end shows the footer and loads the remaining 3, inserted as one range
        // at position 10.
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, footer.getVisibility());
        waitFor(() -> list.getAdapter().getItemCount() == 13);
        assertEquals(Collections.singletonList("10+3"), inserted);
        // The next scroll finds nothing more and hides the footer; scrolling away and back must
        // not show it again.
        list.scrollBy(0, 100000);
        waitFor(() -> footer.getVisibility() == View.GONE);
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        assertEquals(View.GONE, footer.getVisibility());
        // The last row is a review that was already on the server, so the eleven new ones are
        // listed before it.
        assertEquals("Oil change was fine but the bike came back dirty.", text(list.getChildAt(list.getChildCount() - 1), R.id.review_item_ctv_comment));
    }

    /** A tab left before its reviews arrive: only the new tab's reviews are listed. */
    @Test
    public void lateReplyOfTabLeftIsDropped() throws Exception
    {
        login("9876517004");
        ActivityController<ServiceCentreReviews> controller = Robolectric.buildActivity(ServiceCentreReviews.class, intent("1", "0")).create();
        // Tab 2 is chosen before start, so tab 1's request may still answer after the switch.
        controller.get().findViewById(R.id.gr_tab_2).performClick();
        RecyclerView list = list(controller.start().postCreate(null).resume().visible().get(), 2);
        // The half-second wait gives a late reply time to arrive before the count is checked.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Starts the reviews as the map's result card does. */
    private static ServiceCentreReviews open(String centre, String canReview)
    {
        return Robolectric.buildActivity(ServiceCentreReviews.class, intent(centre, canReview)).setup().get();
    }

    private static Intent intent(String centre, String canReview)
    {
        return new Intent(Intent.ACTION_MAIN).setClassName("com.alvato", ServiceCentreReviews.class.getName())
                .putExtra("service_centre_id", centre).putExtra("center_name", "Centre " + centre).putExtra("can_review", canReview);
    }

    /** Waits until the list holds and shows n reviews. */
    private static RecyclerView list(ServiceCentreReviews activity, int n)
    {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.ReviewList);
        // getChildCount above zero ensures rows are laid out, not only held by the adapter.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getItemCount() == n && list.getChildCount() > 0);
        return list;
    }

    /** The newest review of the centre as the server now sends it to this user. */
    private static JSONObject serverReview(String token, String centre)
    {
        try
        {
            // The first entry of the reply is taken.
            JSONArray data = call("/user.php/review/" + centre + "?status=0&create_at=0", null, token).getJSONArray("data");
            return data.getJSONObject(0);
        }
        catch (Exception e)
        {
            // Failures are rethrown unchecked, so callers such as the waitFor lambdas need no try
            // block.
            throw new AssertionError(e);
        }
    }

    private static String text(View row, int id)
    {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
