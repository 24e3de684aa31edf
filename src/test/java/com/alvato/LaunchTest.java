package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.alvato.activity.AccountSetup;
import com.alvato.activity.Home;
import com.alvato.fragment.AddVehicle;
import com.alvato.fragment.Login;
import com.alvato.utility.SharedPreferencesMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: AccountSetup, as the launcher starts it, routes by permissions, version and login. */
public class LaunchTest extends SetupTest
{
    @Test
    public void sameVersionShowsLoginAfterOneSecond() throws Exception
    {
        grantAll();
        long start = SystemClock.uptimeMillis();
        AccountSetup activity = Robolectric.buildActivity(AccountSetup.class).setup().get();
        assertTrue(SharedPreferencesMethod.getLongSharedPreferences(context, "LAST_UPDATE_TIME") > 0);
        shown(activity, Login.class);
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
    }

    @Test
    public void otherVersionShowsUpdateDialogWhoseButtonsFinish() throws Exception
    {
        grantAll();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).setLongVersionCode(2);
        for (int button : new int[]{R.id.btnUseLater_Redeem, R.id.btnUseNow_Redeem})
        {
            AccountSetup activity = Robolectric.buildActivity(AccountSetup.class).setup().get();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertEquals("Update available", ((TextView) dialog.findViewById(R.id.txtAlert_Redeem)).getText().toString());
            assertEquals(0, SharedPreferencesMethod.getLongSharedPreferences(context, "LAST_UPDATE_TIME"));
            dialog.findViewById(button).performClick();
            assertTrue(activity.isFinishing());
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(button == R.id.btnUseNow_Redeem ? "https://play.google.com/store/apps/details?id=com.alvato" : null,
                    store == null ? null : store.getDataString());
        }
    }

    @Test
    public void storedTokenGoesToAddVehicleAndWithVehicleToHome() throws Exception
    {
        login("9876500101");
        shown(launch(), AddVehicle.class);
        SharedPreferencesMethod.setString(context, SharedPreferencesMethod.MY_VEHICLE_ID, "1");
        AccountSetup activity = launch();
        waitFor(activity::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPermissionShowsGrantDialogOpeningAppSettings()
    {
        AccountSetup activity = Robolectric.buildActivity(AccountSetup.class).setup().get();
        TextView grant = ShadowDialog.getLatestDialog().findViewById(R.id.btnUseNow_Redeem);
        assertEquals("Grant now", grant.getText().toString());
        grant.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
    }
}
