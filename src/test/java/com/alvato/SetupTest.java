package com.alvato;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.alvato.activity.AccountSetup;
import com.alvato.fragment.Login;
import com.alvato.fragment.OTP;
import com.alvato.utility.SharedPreferencesMethod;

import org.robolectric.Robolectric;

/** Base of the account-setup job tests (jobs 1–5, 30): AccountSetup as the launcher starts it. */
public abstract class SetupTest extends AppTest
{
    /** Starts AccountSetup with every permission granted and the version already checked today. */
    protected AccountSetup launch() throws Exception
    {
        grantAll();
        SharedPreferencesMethod.setLongSharedPreference(context, "LAST_UPDATE_TIME", System.currentTimeMillis());
        return Robolectric.buildActivity(AccountSetup.class).setup().get();
    }

    /** Waits until AccountSetup shows a fragment of the type, and returns it. */
    protected static <T extends Fragment> T shown(AccountSetup activity, Class<T> type)
    {
        waitFor(() -> type.isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.ac_account_setup_fl_dialog))
                && activity.getSupportFragmentManager().findFragmentById(R.id.ac_account_setup_fl_dialog).getView() != null);
        return type.cast(activity.getSupportFragmentManager().findFragmentById(R.id.ac_account_setup_fl_dialog));
    }

    protected static void type(Fragment fragment, int id, String text)
    {
        ((TextView) fragment.getView().findViewById(id)).setText(text);
    }

    protected static void click(Fragment fragment, int id)
    {
        fragment.getView().findViewById(id).performClick();
    }

    /** The code in the last SMS the server sent to the number. */
    protected static String code(String phone)
    {
        return server.lastSms(phone).replace("Your OTP for AlvaTo is:", "");
    }

    /** Logs in on the login screen with the number and a typed city, up to the OTP step. */
    protected OTP loginOnScreen(AccountSetup activity, String phone)
    {
        Login login = shown(activity, Login.class);
        type(login, R.id.fr_login_cet_mobile_no, phone);
        type(login, R.id.city, "Indore");
        click(login, R.id.fr_login_ctv_submit);
        return shown(activity, OTP.class);
    }
}
