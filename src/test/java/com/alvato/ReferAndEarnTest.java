/*
 * Logs a user in, opens the refer screen and checks that it shows the referral code stored at
 * login. Tapping share must start an ACTION_SEND activity with plain text that contains the code.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alvato.activity.ReferAndEarnActivity;
import com.alvato.utility.SharedPreferencesMethod;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 24: ReferAndEarnActivity shows the user's referral code and shares it as text. */
public class ReferAndEarnTest extends AppTest
{
    @Test
    public void showsAndSharesReferralCode() throws Exception
    {
        login("9771200030");
        // The referral code is stored in preferences by the login.
        String code = SharedPreferencesMethod.getString(context, "USERREFFERCODE");
        ReferAndEarnActivity activity = Robolectric.buildActivity(ReferAndEarnActivity.class).setup().get();
        assertEquals(code, ((TextView) activity.findViewById(R.id.refer_code)).getText().toString());

        activity.findViewById(R.id.refer_share).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("text/plain", shared.getType());
        // Only containment is checked, so any wording around the code passes.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }
}
