/*
 * Receives push messages and, for each one with a notification part whose body is non-empty,
 * passes its title and body to the app's showPushMessage on the UI thread. New registration tokens
 * are only logged.
 */
package ca.norrivan.hgschoolapp;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String message = "";
		String title = "";

		RemoteMessage.Notification notification = remoteMessage.getNotification();

		// Some messages are data only, you can ignore them here
		if (notification != null) {
			title = notification.getTitle();
			message = notification.getBody();
		}
		super.onMessageReceived(remoteMessage);

		// Don't show empty 'data' only notifications
		if (message != null && !message.isEmpty()) {
			// Copies are effectively final so the anonymous Runnable can capture them.
			String finalMessage = message;
			String finalTitle = title;
			MySchoolDay.app.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					MySchoolDay.app.showPushMessage(finalMessage, finalTitle);
				}
			});
		}
	}

	@Override
	public void onNewToken(String s) {
		Log.d("MSD", "⭕️ TOKEN: " +  s);
		super.onNewToken(s);
	}
}
