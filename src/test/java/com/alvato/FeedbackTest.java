/*
 * Checks that FeedBackActivity sends nothing for whitespace-only text and sends trimmed text
 * otherwise, reading what the test server stored for the logged-in phone. A sent message shows a
 * progress dialog while the call runs, then a thank-you alert.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alvato.activity.FeedBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 23: FeedBackActivity ignores blank text and sends the rest, which the server keeps. */
public class FeedbackTest extends AppTest
{
    @Test
    public void blankIgnoredTextReachesServerAndThanks() throws Exception
    {
        login("9771200020");
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.txt_feedback);
        View submit = activity.findViewById(R.id.txt_submit);

        field.setText("   ");
        submit.performClick();
        // Idles so posted work runs; no dialog at all, not even a progress one, means no request
        // was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(server.feedback("9771200020").isEmpty());

        field.setText("  Pickup was on time.  ");
        submit.performClick();
        // The progress dialog is also an AlertDialog; once the latest is something else, the
        // server has answered.
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(thanks.isShowing());
        assertEquals("Thank you for submitting feedback.", shadowOf(thanks).getMessage().toString());
        // The field is emptied after a successful send.
        assertEquals("", field.getText().toString());
        assertEquals(List.of("Pickup was on time."), server.feedback("9771200020"));
    }
}
