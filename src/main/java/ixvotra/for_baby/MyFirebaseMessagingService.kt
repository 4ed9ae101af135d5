/*
 * Receives cloud messages, logs their sender and payloads, and turns a notification payload's body
 * into a system notification that opens MainActivity when tapped. onMessageReceived passes only
 * the body text to sendNotification. sendNotification builds the tap intent, sound and
 * notification, then posts it.
 */
package ixvotra.for_baby

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.from)

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Message data payload: " + remoteMessage.data)
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            // Both this log and the send use body!!, so a notification payload without a body
            // throws NullPointerException here.
            Log.d(TAG, "Message Notification Body: " + remoteMessage.notification!!.body!!)
            sendNotification(remoteMessage.notification!!.body!!)
        }
    }



    private fun handleNow() {
        Log.d(TAG, "Short lived task is done.")
    }


    private fun sendNotification(messageBody: String) {
        val intent = Intent(this, MainActivity::class.java)

        // If MainActivity is already in the task, the activities above it are closed instead of
        // stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.bs)
                .setContentTitle("المصحف المعلم")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)


        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The id is fixed at 0, so each new notification replaces one still showing.
        notificationManager.notify(0, notificationBuilder.build())


    }

    companion object {

        private var TAG = "MyFirebaseMsgService"
    }
}
