/*
 * Receives Google Cloud Messaging callbacks for this app. Registration saves the registration id
 * in shared preferences and reports success through CommonGCMUtility. Unregistration, deleted
 * messages and errors only pass a text message to CommonGCMUtility.displayMessage. An incoming
 * message is parsed from its "message" extra as JSON. Unless the "NOTIFICATION_BTN" preference is
 * true, a LoadMyNotification task then builds and posts a system notification on a worker thread.
 */
package com.alvato.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gcm.GCMBaseIntentService;
import com.alvato.R;
import com.alvato.utility.CommonGCMUtility;
import com.alvato.utility.SharedPreferencesMethod;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
	private static final String TAG = GCMIntentService.class.getSimpleName();
    // GCM sender ID (Google API project number)
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "My Own Device registered");
		
		// Saved under "gcm_registration_id" before the success callback runs.
		SharedPreferencesMethod.setString(context, "gcm_registration_id", registrationId);
		
		CommonGCMUtility.registrationSuccess(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonGCMUtility.displayMessage(context, getString(R.string.gcm_unregistered));

	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The extras are expected to carry "title" and a "message" string that is itself JSON.
		Bundle bundle = intent.getExtras();
		Log.e(TAG, "bundle value  = " + bundle);
		Log.e(TAG, "Message Notification is= " + bundle.getString("title") +" :"+bundle.getString("message") );

		try {
			JSONObject jsonObject = new JSONObject(
					bundle.getString("message"));
			System.out.println("jsonObject : " + jsonObject);
			// The result is discarded; the call still throws JSONException when "status" is
			// absent, which ends processing before any task starts.
			jsonObject.getString("status");

			// When this preference is true, no task is started and the message posts no
			// notification.
			if(SharedPreferencesMethod.getBoolean(context, "NOTIFICATION_BTN")){
				
			}else{
				
				// Both branches start the same task, so the status value only changes what is
				// logged.
				if(jsonObject.getString("status").equals("register")){
					new LoadMyNotification(bundle).execute();
					Log.e(TAG, " status = " + jsonObject.getString("status"));
				}
				else{
					new LoadMyNotification(bundle).execute();
					Log.e(TAG, " status = " + jsonObject.getString("status"));
				}
			}
			

		} catch (JSONException e) {
			// Malformed JSON or a missing "status" is only printed; nothing is posted.
			e.printStackTrace();
		}
	
	
	}
	/**
	 * Inner task that builds and posts the notification in doInBackground, using the enclosing
	 * service for system services and the application context.
	 */
	class LoadMyNotification extends AsyncTask<Void, Void, Void> {
		private Bundle mBundle;
		public LoadMyNotification(Bundle mBundle) {
			this.mBundle = mBundle;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {


			try {
				 // Sets an ID for the notification
				final long when = System.currentTimeMillis();
				// Parses the extra again on the worker thread. Its "title" and "message" keys fill
				// the notification, and if either is missing the exception is caught at the end
				// and nothing is posted.
				final JSONObject json = new JSONObject(mBundle.getString("message"));
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				Intent resultIntent;
				// A tap opens Home for a logged-in user, otherwise AccountSetup.
				if(SharedPreferencesMethod.getBoolean(getApplicationContext(), "IS_LOGIN")){
					resultIntent = new Intent(getApplicationContext(), Home.class);
				}else{
					resultIntent = new Intent(getApplicationContext(), AccountSetup.class);
				}
			
				// The back stack is built from Home's declared parents. Request code 0 with
				// FLAG_UPDATE_CURRENT reuses a matching pending intent already held by the system
				// and updates its extras instead of creating a new one.
				PendingIntent resultPendingIntent =
				    TaskStackBuilder.create(getApplicationContext())
				        // Add the intent, which inflates the back stack
				        .addParentStack(Home.class)
				        .addNextIntent(resultIntent)
				        // Gets a PendingIntent containing the entire back stack
				        .getPendingIntent(0,
				            PendingIntent.FLAG_UPDATE_CURRENT);
			 
				// Set RemoteViews into Notification
				RemoteViews expandedView = new RemoteViews(getApplicationContext()
						.getPackageName(), R.layout.customnotification);
				// The download is a blocking network call, which is why it runs here on the task's
				// worker thread; a failed fetch yields null rather than an exception.
				if (json.has("image")) {
				// The image is downloaded but not shown
				if (getBitmapFromURL(json.getString("image")) != null) {
				}
			}

			// The custom layout gets the same title and message that the standard content view
			// gets below.
			expandedView.setTextViewText(R.id.title, json.getString("title"));
			expandedView.setTextViewText(R.id.subtitle,
					json.getString("message"));
			// Builds notification and issues it


			final NotificationCompat.Builder notificationBuilder = (NotificationCompat.Builder) new NotificationCompat.Builder(getApplicationContext())
			        .setSmallIcon(R.drawable.alvato_icon)
			        .setAutoCancel(true)
			        .setContentIntent(resultPendingIntent)
			        .setContentTitle(json.getString("title"))
			        .setContentText(json.getString("message"));
			

			Notification notification = notificationBuilder.build();
			// Defaults and flags are OR-ed onto the built Notification, so they add to whatever
			// the builder set.
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			notification.priority = Notification.PRIORITY_MAX;
			// The custom layout is used only for the expanded view.
			notification.bigContentView = expandedView;
			// The id is the current time in milliseconds cut to an int, so messages posted at
			// different milliseconds normally get separate notifications instead of replacing one
			// another.
			notificationManager.notify((int) when, notification);
				


			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}
	}
	
	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		// total is the count reported by the library and is formatted into the gcm_deleted string.
		String message = getString(R.string.gcm_deleted, total);
		CommonGCMUtility.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonGCMUtility.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		CommonGCMUtility.displayMessage(context, getString(R.string.gcm_recoverable_error,
				errorId));
		// Defers to the base class, whose return value tells the library whether to retry.
		return super.onRecoverableError(context, errorId);
	}
	
	/**
	 * Blocking download that must run off the main thread. Any IOException, including a malformed
	 * URL, is logged and returns null, and decodeStream also returns null when the bytes are not
	 * an image.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url
	                .openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        Log.e("Bitmap", "returned");
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        Log.e("Exception", "" + e.getMessage());
	        return null;
	    }
	}

}
