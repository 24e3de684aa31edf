/*
 * Takes a number through on-screen login and OTP up to the referral fragment, then enters a code
 * or skips. The first test gets a second user's code by an API login and removes the token so the
 * launch starts at login. It then checks that a wrong code keeps the screen, that a padded valid
 * code moves on and credits both wallets, and that skipping credits nothing.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.alvato.activity.AccountSetup;
import com.alvato.fragment.AddVehicle;
import com.alvato.fragment.OTP;
import com.alvato.fragment.RefferalCode;
import com.alvato.utility.SharedPreferencesMethod;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: the RefferalCode fragment takes another user's code, or is skipped, then add-vehicle. */
public class ReferralTest extends SetupTest
{
    /** Logs the number in on screen, as a first login, up to the referral step. */
    private RefferalCode referral(AccountSetup activity, String phone)
    {
        // The number must be new so that verification leads to the referral step.
        OTP otp = loginOnScreen(activity, phone);
        type(otp, R.id.fr_otp_cet_code, code(phone));
        return shown(activity, RefferalCode.class);
    }

    @Test
    public void anotherUsersCodeIsCreditedToBoth() throws Exception
    {
        String friendToken = login("9876500402");
        String friendCode = SharedPreferencesMethod.getString(context, "USERREFFERCODE");
        // Removing the friend's token makes the launched activity begin at login instead of
        // treating the friend as signed in.
        SharedPreferencesMethod.remove(context, "user_token");
        AccountSetup activity = launch();
        RefferalCode referral = referral(activity, "9876500401");
        // A wrong code leaves the referral screen in place once every dialog has closed, so the
        // correct code can be typed next.
        type(referral, R.id.fr_referral_cet_code, "WRONG");
        click(referral, R.id.fr_referral_ctv_submit);
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // Surrounding spaces are trimmed before the code is sent.
        type(referral, R.id.fr_referral_cet_code, " " + friendCode + " ");
        click(referral, R.id.fr_referral_ctv_submit);
        shown(activity, AddVehicle.class);
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        String token = SharedPreferencesMethod.getString(context, "user_token");
        // Both the new user and the friend end up with 50 in their wallet.
        assertEquals("50", call("/user.php/wallet", null, token).getString("data"));
        assertEquals("50", call("/user.php/wallet", null, friendToken).getString("data"));
    }

    @Test
    public void skipGoesOnWithoutCredit() throws Exception
    {
        AccountSetup activity = launch();
        click(referral(activity, "9876500403"), R.id.fr_referral_ctv_skip);
        shown(activity, AddVehicle.class);
        // Skipping leaves the new user's wallet at 0.
        assertEquals("0", call("/user.php/wallet", null, SharedPreferencesMethod.getString(context, "user_token")).getString("data"));
    }
}
