// Stand-in for the push SDK's FirebaseMessagingService (the real SDK is not served by any registry
// reachable here). A message arrives as an Intent with the action MESSAGING_EVENT: the extra
// "from" is the sender, "notification.body" the optional notification body, and every other
// extra a data pair. The service turns it into a RemoteMessage and hands it to onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import java.util.HashMap;
import java.util.Map;

public abstract class FirebaseMessagingService extends Service {
    public static final String ACTION = "com.google.firebase.MESSAGING_EVENT";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_BODY = "notification.body";

    public abstract void onMessageReceived(RemoteMessage remoteMessage);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            Map<String, String> data = new HashMap<>();
            for (String key : extras.keySet()) {
                if (!key.equals(EXTRA_FROM) && !key.equals(EXTRA_BODY)) {
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
            String body = extras.getString(EXTRA_BODY);
            RemoteMessage.Notification notification = body == null ? null : new RemoteMessage.Notification(body);
            onMessageReceived(new RemoteMessage(extras.getString(EXTRA_FROM), data, notification));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
