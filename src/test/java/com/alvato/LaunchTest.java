/*
 * Drives the AccountSetup activity through Robolectric and checks where a fresh launch routes.
 * With permissions granted and the version unchanged, it shows Login after a one-second wait. With
 * the package version code set to 2, it shows an update dialog. With a stored login it goes to
 * AddVehicle or Home, and with permissions missing it shows a grant dialog. State carried from one
 * launch to the next sits in shared preferences and the shadowed package manager. The delay helper
 * moves the main looper past the launch wait so stop-and-return cases can be checked.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.TextView;

import com.alvato.activity.AccountSetup;
import com.alvato.activity.Home;
import com.alvato.fragment.AddVehicle;
import com.alvato.fragment.Login;
import com.alvato.fragment.OTP;
import com.alvato.utility.SharedPreferencesMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Job 1: AccountSetup, as the launcher starts it, routes by permissions, version and login. */
public class LaunchTest extends SetupTest
{
    @Test
    public void sameVersionShowsLoginAfterOneSecond() throws Exception
    {
        grantAll();
        long start = SystemClock.uptimeMillis();
        AccountSetup activity = Robolectric.buildActivity(AccountSetup.class).setup().get();
        // A stored update time above zero shows that the version check ran during setup; in the
        // other-version test it stays 0.
        assertTrue(SharedPreferencesMethod.getLongSharedPreferences(context, "LAST_UPDATE_TIME") > 0);
        shown(activity, Login.class);
        // The elapsed uptime of at least 1000 ms is how the one-second wait before Login is
        // confirmed.
        assertTrue(SystemClock.uptimeMillis() - start >= 1000);
    }

    @Test
    public void otherVersionShowsUpdateDialogWhoseButtonsFinish() throws Exception
    {
        grantAll();
        // Version code 2 on the shadowed package info makes the installed version differ, so
        // launch shows the update dialog instead of moving on.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).setLongVersionCode(2);
        // Each button gets a freshly built activity, because either click finishes the activity it
        // was shown in.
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
            // Only the use-now button starts an activity, the store page; use-later just finishes,
            // so getNextStartedActivity gives null and both sides compare as null.
            assertEquals(button == R.id.btnUseNow_Redeem ? "https://play.google.com/store/apps/details?id=com.alvato" : null,
                    store == null ? null : store.getDataString());
        }
    }

    @Test
    public void storedTokenGoesToAddVehicleAndWithVehicleToHome() throws Exception
    {
        login("9876500101");
        // A login with no saved vehicle id routes launch to AddVehicle.
        shown(launch(), AddVehicle.class);
        // Saving a vehicle id changes the next launch's route: AccountSetup starts Home and
        // finishes instead of showing a step.
        SharedPreferencesMethod.setString(context, SharedPreferencesMethod.MY_VEHICLE_ID, "1");
        AccountSetup activity = launch();
        waitFor(activity::isFinishing);
        assertEquals(Home.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPermissionShowsGrantDialogOpeningAppSettings()
    {
        // Without grantAll the permissions are missing, so the grant dialog is already the latest
        // dialog right after setup.
        AccountSetup activity = Robolectric.buildActivity(AccountSetup.class).setup().get();
        TextView grant = ShadowDialog.getLatestDialog().findViewById(R.id.btnUseNow_Redeem);
        assertEquals("Grant now", grant.getText().toString());
        grant.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The intent opens this app's own details page in system settings, named by a package:
        // URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + context.getPackageName(), settings.getDataString());
    }

    /** Offline at the daily check: the network message, then login all the same. */
    @Test
    public void offlineVersionCheckStillShowsLogin() throws Exception
    {
        grantAll();
        // A null active network makes the device look offline when the daily check runs.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AccountSetup activity = Robolectric.buildActivity(AccountSetup.class).setup().get();
        assertEquals(context.getString(R.string.network_error), dialogMessage());
        shown(activity, Login.class);
    }

    /**
     * Stopped within the first second (the looper not yet run), the app starts on return; a later
     * return keeps the step shown.
     */
    @Test
    public void returningKeepsTheShownStep() throws Exception
    {
        grantAll();
        // An update time of now marks the version check as just done before this launch.
        SharedPreferencesMethod.setLongSharedPreference(context, "LAST_UPDATE_TIME", System.currentTimeMillis());
        ActivityController<AccountSetup> controller = Robolectric.buildActivity(AccountSetup.class).create().start().postCreate(null).resume();
        // Stopping right after resume means the looper has not run, so the one-second step has not
        // fired yet.
        controller.pause().stop();
        delay();
        // On return the delayed launch goes ahead, and the login is then driven on screen up to
        // OTP.
        controller.restart().resume().visible();
        OTP otp = loginOnScreen(controller.get(), "9876500104");
        // A second pause and resume after OTP is shown must leave that same fragment instance in
        // the dialog container, not a new step.
        controller.pause().resume();
        delay();
        assertEquals(otp, controller.get().getSupportFragmentManager().findFragmentById(R.id.ac_account_setup_fl_dialog));
    }

    /** Lets AccountSetup's one-second delay pass. */
    private static void delay() throws InterruptedException
    {
        // A real 300 ms sleep comes first, then the main looper clock moves 1500 ms, past the
        // one-second wait, running every task posted in that span.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
