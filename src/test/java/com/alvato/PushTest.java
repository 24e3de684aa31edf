/*
 * Runs GCMIntentService directly on built intents through handle, which creates the service and
 * handles one intent synchronously. Receive intents carrying a JSON message are checked against
 * the notifications posted, including the NOTIFICATION_BTN preference and a missing status.
 * Registration intents and service events are checked through the stored registration id and the
 * DISPLAY_MESSAGE broadcasts they send, in the order they were handled.
 */
package com.alvato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alvato.activity.GCMIntentService;
import com.alvato.utility.SharedPreferencesMethod;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.stream.Collectors;

/** Job 29: GCMIntentService, fed the GCM stand-in's REGISTRATION and RECEIVE intents. */
public class PushTest extends AppTest
{
    /**
     * These are the action names the service is given for registration results and incoming
     * messages.
     */
    private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Test
    public void messagePostsCustomNotification() throws Exception
    {
        handle(message("order", "Order placed", "Your booking is placed."));
        ShadowNotificationManager notifications = notifications();
        waitFor(() -> notifications.size() == 1);
        Notification posted = notifications.getAllNotifications().get(0);
        // The notification uses the custom layout as its big content view.
        assertEquals(R.layout.customnotification, posted.bigContentView.getLayoutId());
        // Inflating the remote views with apply lets the test read the title and subtitle texts
        // actually set.
        View shown = posted.bigContentView.apply(context, null);
        assertEquals("Order placed", ((TextView) shown.findViewById(R.id.title)).getText().toString());
        assertEquals("Your booking is placed.", ((TextView) shown.findViewById(R.id.subtitle)).getText().toString());
    }

    @Test
    public void noNotificationWithoutStatusOrWhileSwitchedOff() throws Exception
    {
        // A message with no status must post nothing.
        handle(new Intent(RECEIVE).putExtra("message", new JSONObject().put("title", "No status").put("message", "m").toString()));
        // NOTIFICATION_BTN set to true switches notifications off, and false switches them back
        // on.
        SharedPreferencesMethod.setBoolean(context, "NOTIFICATION_BTN", true);
        handle(message("order", "Switched off", "m"));
        SharedPreferencesMethod.setBoolean(context, "NOTIFICATION_BTN", false);
        handle(message("order", "Switched on", "m"));
        // AsyncTask runs its tasks in turn, so any earlier notification would come first.
        ShadowNotificationManager notifications = notifications();
        waitFor(() -> notifications.size() > 0);
        // Exactly one notification, the last one, proves both earlier messages were dropped.
        assertEquals(1, notifications.size());
        assertEquals("Switched on", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void registrationKeptAndServiceEventsBroadcast()
    {
        // A registration id in the intent is stored under gcm_registration_id.
        handle(new Intent(REGISTRATION).putExtra("registration_id", "reg-42"));
        assertEquals("reg-42", SharedPreferencesMethod.getString(context, "gcm_registration_id"));

        // The deleted-messages count, a fatal error, a recoverable error and an unregistration
        // each broadcast one DISPLAY_MESSAGE, expected in this order with these formatted strings.
        handle(new Intent(RECEIVE).putExtra("message_type", "deleted_messages").putExtra("total_deleted", "3"));
        handle(new Intent(REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
        handle(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
        handle(new Intent(REGISTRATION).putExtra("unregistered", "reg-42"));
        List<String> shown = shadowOf((Application) context).getBroadcastIntents().stream()
                .filter(i -> "com.alvato.DISPLAY_MESSAGE".equals(i.getAction()))
                .map(i -> i.getStringExtra("message")).collect(Collectors.toList());
        assertEquals(List.of(context.getString(R.string.gcm_deleted, 3),
                context.getString(R.string.gcm_error, "ACCOUNT_MISSING"),
                context.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE"),
                context.getString(R.string.gcm_unregistered)), shown);
    }

    private static Intent message(String status, String title, String text) throws Exception
    {
        return new Intent(RECEIVE).putExtra("message", new JSONObject().put("status", status).put("title", title).put("message", text).toString());
    }

    private static void handle(Intent intent)
    {
        // handleIntent runs the service's work for this single intent on the test thread before
        // returning.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    private ShadowNotificationManager notifications()
    {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
