/*
 * Logs in a first user and reads their referral code, then logs in a second user who redeems that
 * code through refer_code. WalletActivity for the second user must then show a balance of 50 and
 * keep it as WALLETAMOUNT.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.alvato.activity.WalletActivity;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 20: WalletActivity shows the server's balance, here after a referral credit, and caches it. */
public class WalletTest extends AppTest
{
    @Test
    public void showsAndCachesBalanceAfterReferralCredit() throws Exception
    {
        login("9771200001");
        // Read right after the first login, before the second login replaces the stored values.
        String code = SharedPreferencesMethod.getString(context, "USERREFFERCODE");
        String token = login("9771200002");
        assertEquals("successfully", call("/user.php/refer_code", new JSONObject().put("refered_by", code), token).getString("message"));

        WalletActivity activity = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TextView amount = (TextView) activity.findViewById(R.id.wallet_amount);
        // The balance loads after setup; the wait compares the full text, including the prefix the
        // activity puts before the amount.
        waitFor(() -> amount.getText().toString().equals("\u20B9  50"));
        // The cached value is the bare number, without that prefix.
        assertEquals("50", SharedPreferencesMethod.getString(context, "WALLETAMOUNT"));
    }
}
