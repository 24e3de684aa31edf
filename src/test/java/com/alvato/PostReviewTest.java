/*
 * Opens the review screen with the extras the reviews list passes, after logging in and, where
 * needed, giving the user an order at the centre. It checks that a rated comment reaches the
 * server and changes the centre's average and review permission, and that a server refusal is
 * shown. It also checks the comment length messages, the screen shown when reviewing is not
 * allowed, and the profile prompt. The centre is read back through the search endpoint by name,
 * and texts are read through the small text helper.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvato.activity.PostReview;
import com.alvato.activity.UserProfileActivity;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 18: PostReview rates a centre with a 150 to 250 character comment. */
public class PostReviewTest extends AppTest
{
    /**
     * GOOD passes the length check on its own, while two copies together exceed the maximum, which
     * commentLengthRules relies on.
     */
    private static final String GOOD = "Picked up on time and brought back the same evening. The brakes feel right again "
            + "and the bike was washed too. The staff called to explain each job before doing it.";

    @Test
    public void ratedReviewReachesServer() throws Exception
    {
        String token = login("9876518001");
        // Gives this user an order at centre 5, since the refused test shows the server rejects a
        // review from a user with no service there.
        placeOrders(token, 5, 1);
        // A stored USER_NAME keeps the profile prompt from opening, as cantReviewAndProfilePrompt
        // shows when it is absent.
        SharedPreferencesMethod.setString(context, "USER_NAME", "Asha Rao");
        JSONObject before = centre(token, "Two Wheel Clinic");
        assertEquals("2.5", before.getString("avg_rate"));
        PostReview activity = open("5", before.getString("can_review")).get();

        // Pressing the tenth rating cell, pr_r9, sets the rating shown in r10 to 5.0; a bare
        // ACTION_DOWN at 0,0 is enough to select it.
        View cell = activity.findViewById(R.id.pr_r9);
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals("5.0", text(activity, R.id.r10));
        ((TextView) activity.findViewById(R.id.comment)).setText(GOOD);
        activity.findViewById(R.id.pr_submit).performClick();
        waitFor(() -> "Thank you for share your experience.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject after = centre(token, "Two Wheel Clinic");
        // After the review the centre's average rises from 2.5 to 3.8, and can_review becomes 0,
        // so the same user is not offered another review.
        assertEquals("3.8", after.getString("avg_rate"));
        assertEquals("0", after.getString("can_review"));
    }

    @Test
    public void refusedReviewShowsServerReply() throws Exception
    {
        // This user has no order at centre 4, so the server refuses and its reply text becomes the
        // toast.
        login("9876518004");
        SharedPreferencesMethod.setString(context, "USER_NAME", "Asha Rao");
        PostReview activity = open("4", "1").get();
        ((TextView) activity.findViewById(R.id.comment)).setText(GOOD);
        activity.findViewById(R.id.pr_submit).performClick();
        waitFor(() -> "You can review a service centre after a service there".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void commentLengthRules() throws Exception
    {
        String token = login("9876518002");
        placeOrders(token, 4, 1);
        SharedPreferencesMethod.setString(context, "USER_NAME", "Asha Rao");
        PostReview activity = open("4", "1").get();
        TextView comment = (TextView) activity.findViewById(R.id.comment);
        View submit = activity.findViewById(R.id.pr_submit);

        // Submitting an empty comment shows the write_review message.
        submit.performClick();
        assertEquals(context.getString(R.string.write_review), text(activity, R.id.message));
        // The text is 152 characters with padding but 148 once trimmed, so the reply asks for 2
        // more and proves the minimum is 150 after trimming; typing alone hides the message.
        comment.setText("  " + GOOD.substring(0, 148) + "  ");
        assertEquals(View.GONE, activity.findViewById(R.id.message).getVisibility());
        submit.performClick();
        assertEquals("2 character more required.", text(activity, R.id.message));
        // The over-long text shows the write_small_review message as soon as it is typed, and
        // submitting keeps it; can_review still being 1 shows that nothing was sent.
        comment.setText(GOOD + GOOD);
        assertEquals(context.getString(R.string.write_small_review), text(activity, R.id.message));
        submit.performClick();
        assertEquals(context.getString(R.string.write_small_review), text(activity, R.id.message));
        assertEquals("1", centre(token, "Auto Hub Bhawarkua").getString("can_review"));
    }

    @Test
    public void cantReviewAndProfilePrompt() throws Exception
    {
        login("9876518003");
        // With can_review 0 the screen shows cant_review and hides the review form.
        PostReview refused = open("4", "0").get();
        assertEquals(context.getString(R.string.cant_review), text(refused, R.id.error_msg));
        assertEquals(View.GONE, refused.findViewById(R.id.container).getVisibility());

        // This user has no USER_NAME stored, so the screen opens the update-profile prompt.
        ActivityController<PostReview> controller = open("4", "1");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Please update profile", ((TextView) prompt.findViewById(R.id.txtAlert_Redeem)).getText().toString());
        prompt.findViewById(R.id.btnUseNow_Redeem).performClick();
        assertEquals(UserProfileActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        // Pausing and resuming raises the prompt again, and answering later finishes the activity.
        controller.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnUseLater_Redeem).performClick();
        assertTrue(controller.get().isFinishing());
    }

    /** Starts PostReview as the reviews screen's write tab does. */
    private static ActivityController<PostReview> open(String centre, String canReview)
    {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("com.alvato", PostReview.class.getName())
                .putExtra("service_centre_id", centre).putExtra("can_review", canReview);
        return Robolectric.buildActivity(PostReview.class, intent).setup();
    }

    /** The named centre as the server's search sends it to this user. */
    private static JSONObject centre(String token, String name) throws Exception
    {
        // Searches 20 units around fixed coordinates with an empty type and takes the first
        // result, so the name must match that centre before any other.
        return call("/user.php/search_center", new JSONObject().put("name", name).put("latitude", "22.7196").put("longitude", "75.8577")
                .put("type", "").put("distance", "20"), token).getJSONArray("data").getJSONObject(0);
    }

    private static String text(PostReview activity, int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
