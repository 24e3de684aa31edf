package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.alvato.activity.AccountSetup;
import com.alvato.fragment.Login;
import com.alvato.utility.SharedPreferencesMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: AccountSetup, as the launcher starts it, routes by permissions, version and login. */
public class LaunchTest extends AppTest
{
    @Test
    public void grantedAndCheckedTodayShowsLogin() throws Exception
    {
        grantAll();
        SharedPreferencesMethod.setLongSharedPreference(context, "LAST_UPDATE_TIME", System.currentTimeMillis());
        AccountSetup activity = Robolectric.buildActivity(AccountSetup.class).setup().get();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.ac_account_setup_fl_dialog) instanceof Login);
    }

    @Test
    public void missingPermissionShowsGrantDialog()
    {
        Robolectric.buildActivity(AccountSetup.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Grant now", ((TextView) dialog.findViewById(R.id.btnUseNow_Redeem)).getText().toString());
    }
}
