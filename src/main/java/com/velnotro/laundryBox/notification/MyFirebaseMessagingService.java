package com.velnotro.laundryBox.notification;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velnotro.laundryBox.MainActivity;

/**
 * The app's Firebase messaging service: Firebase calls it with each new device token and each push
 * message, and it hands them to the open screen's receiver.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // the token that sign-in and the Home check send as DeviceToken
        getSharedPreferences("ah_firebase", MODE_PRIVATE).edit().putString("regId", token).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String message = remoteMessage.getNotification() != null
                ? remoteMessage.getNotification().getBody() : remoteMessage.getData().get("message");
        LocalBroadcastManager.getInstance(this).sendBroadcast(
                new Intent("pushNotification").putExtra("message", message));
        NotificationUtils.showNotificationMessage(this, message, new Intent(this, MainActivity.class));
    }
}
