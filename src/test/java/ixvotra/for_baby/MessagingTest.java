/*
 * Sends intents to the messaging service that the manifest registers, the way the host delivers
 * them, and reads what it posts through the shadow NotificationManager: a message with a
 * notification body must post one notification that opens MainActivity, and a data-only message
 * must post none.
 */
package ixvotra.for_baby;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** Delivers a message the way the host does: to the service that the manifest registers for MESSAGING_EVENT. */
    private NotificationManager deliver(Intent message) throws Exception {
        message.setAction("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(message, 0);
        // Exactly one service must handle the action within this package; with none or several,
        // the test could not tell which one receives the message.
        assertEquals(1, services.size());
        Class<? extends Service> cls = Class.forName(services.get(0).serviceInfo.name).asSubclass(Service.class);
        // The intent given to buildService is the one passed to onStartCommand, so the service
        // sees the extras as a delivered message.
        Robolectric.buildService(cls, message).create().startCommand(0, 1);
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test public void notificationMessagePostsANotificationThatOpensTheList() throws Exception {
        NotificationManager manager = deliver(new Intent()
                .putExtra("from", "/topics/news").putExtra("notification.body", "سورة جديدة").putExtra("surah", "113"));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification shown = posted.get(0);
        assertEquals("المصحف المعلم", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("سورة جديدة", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.bs, shown.getSmallIcon().getResId());
        // contentIntent is a PendingIntent; its shadow returns the Intent it was made from.
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    /**
     * With no notification.* extra, the message carries data only, here the surah field.
     */
    @Test public void dataOnlyMessagePostsNothing() throws Exception {
        NotificationManager manager = deliver(new Intent().putExtra("from", "/topics/news").putExtra("surah", "113"));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }
}
