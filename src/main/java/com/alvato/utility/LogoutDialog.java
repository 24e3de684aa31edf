package com.alvato.utility;

import android.content.Context;
import android.content.Intent;

import com.alvato.activity.AccountSetup;

/**
 * Ends the session when the server rejects the token: forgets the user's login, profile and
 * current vehicle, and restarts at AccountSetup in a fresh task. City, location and settings stay.
 */
public class LogoutDialog {

    public static void logout(Context context) {
        SharedPreferencesMethod.remove(context, "user_token", "IS_LOGIN", "LOG", "user_id", "user_mobile_no",
                "first_time_login", "REVIEW_STATUS", "USER_NAME", "USER_EMAIL", "USERREFFERCODE", "FILE",
                "OCCUPATION", "WALLETAMOUNT", SharedPreferencesMethod.MY_VEHICLE_ID,
                SharedPreferencesMethod.MY_VEHICLE_NAME, SharedPreferencesMethod.MY_VEHICLE_PIC,
                SharedPreferencesMethod.VEHICLE_REG_NO);
        Intent intent = new Intent(context, AccountSetup.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
