package ca.norrivan.hgschoolapp;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String message = "";
		String title = "";

		RemoteMessage.Notification r = remoteMessage.getNotification();

		// Some messages are data only, you can ignore them here
		if (r != null) {
			title = r.getTitle();
			message = r.getBody();
		}
		super.onMessageReceived(remoteMessage);

		// Don't show empty 'data' only notifications
		if (message != null && !message.isEmpty()) {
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
