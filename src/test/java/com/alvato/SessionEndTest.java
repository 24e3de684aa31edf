/*
 * Goes through the on-screen login and OTP to the referral step, then swaps the stored token so
 * the referral submit is refused as unknown. The test expects three results: AccountSetup is
 * started again, the stored token and user id are both emptied, and the restarted screen shows
 * Login.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvato.activity.AccountSetup;
import com.alvato.fragment.Login;
import com.alvato.fragment.OTP;
import com.alvato.fragment.RefferalCode;
import com.alvato.utility.SharedPreferencesMethod;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 30: a reply of "Invalid Token" ends the session through LogoutDialog, back at login. */
public class SessionEndTest extends SetupTest
{
    @Test
    public void unknownTokenLogsOutToLogin() throws Exception
    {
        AccountSetup activity = launch();
        OTP otp = loginOnScreen(activity, "9876503001");
        type(otp, R.id.fr_otp_cet_code, code("9876503001"));
        RefferalCode referral = shown(activity, RefferalCode.class);
        // Overwritten only after the OTP step succeeded, so the referral request is the first one
        // to carry the bad token.
        SharedPreferencesMethod.setString(context, "user_token", "unknown");
        click(referral, R.id.fr_referral_ctv_submit);
        // The logout follows the server's reply, so the test waits for a started activity instead
        // of asserting right after the click.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountSetup.class.getName(), restart.getComponent().getClassName());
        assertEquals("", SharedPreferencesMethod.getString(context, "user_token"));
        assertEquals("", SharedPreferencesMethod.getString(context, "user_id"));
        // shown returns only once the restarted activity holds Login with its view made, so this
        // line is itself the check.
        shown(Robolectric.buildActivity(AccountSetup.class, restart).setup().get(), Login.class);
    }
}
