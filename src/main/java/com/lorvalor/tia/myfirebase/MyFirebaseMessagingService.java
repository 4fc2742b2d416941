/*
 * Turns Firebase Cloud Messaging events into app actions. A new token is stored through
 * Tia.fcmCRUD, and the registerDevice service is started. A data message is read from its "title"
 * and "body" keys. The first phrase found in the title decides which screen a one-shot
 * PendingIntent opens, and some branches also take an id from the body's first word. The result is
 * posted as a notification on one high-importance channel, with the static count as both
 * notification id and request code.
 */
package com.lorvalor.tia.myfirebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorvalor.tia.MainActivity;
import com.lorvalor.tia.R;
import com.lorvalor.tia.Tia;
import com.lorvalor.tia.ViewNotification;
import com.lorvalor.tia.database.SqlDatabaseHelper;
import com.lorvalor.tia.myprofile.CreditHistory;
import com.lorvalor.tia.services.getMatchesService;
import com.lorvalor.tia.services.registerDevice;
import com.lorvalor.tia.utilities.ConstantValues;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    /**
     * The channel created on Android 8.0 and later and the builder both use this id, so every
     * message shares one channel.
     */
    public static final String NOTIFICATION_CHANNEL_ID  = "10001";
    /**
     * These fields are written in onMessageReceived and read later in the same call. Each message
     * overwrites them, and every branch assigns resultPendingIntent before the builder uses it.
     */
    PendingIntent resultPendingIntent = null;

    String message = null;
    String id = null;
    String title = null;

    /**
     * Used as the notification id and its intent's request code and then incremented, so each
     * message gets a new id and does not replace an earlier one. It is static, so it is shared by
     * every instance of this service in the process and starts again at 0 when the process
     * restarts.
     */
    static int count=0;

    private Context mContext;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;


    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored unsent; registerDevice sends it for the logged-in user and marks it sent.
        Tia.fcmCRUD.add(token);
        startService(new Intent(this, registerDevice.class));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        // Only the data payload is read. If the "title" or "body" key is missing, toString throws
        // and the outer catch ends the call with no notification posted.
        Map<String, String> data = remoteMessage.getData();

        try {

            title = data.get("title").toString();
            message = data.get("body").toString();
            // splits[0] is the body's first space-separated word, which several branches strip off
            // as the "#" id.
            String[] splits = message.split(" ");

            // These are the colon-separated pieces for the Notice branch, which reads
            // noticeParts[1] as the heading.
            String[] noticeParts = message.split(":");


            // Titles are tested in this order and the first phrase found wins, so a title holding
            // two phrases goes to the earlier branch.
            if (title.contains("New Match")) {

                // The first word of the body is "#<userId>"
                try {
                    // replace removes every occurrence of the first word, not only the leading
                    // one. Example: the body "#12 You have a new match" gives the message "You
                    // have a new match" and the id "12".
                    message = message.replace(splits[0],"").trim();
                    id = splits[0].replace("#","").trim();
                } catch (Exception x) {

                }

                try {
                    Intent resultIntent = new Intent(this, MainActivity.class);
                    resultIntent.putExtra(ConstantValues.NOTIFICATION_INTENT,ConstantValues.MATCHES_INTENT);
                    if (id != null) {
                        resultIntent.putExtra(SqlDatabaseHelper.USER_ID,id);
                    }
                    // CLEAR_TOP closes any activities above an existing MainActivity in the task,
                    // so the tap lands on it.
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Every branch uses the notification's id as its request code, so each
                    // notification keeps its own intent. FLAG_ONE_SHOT lets it be sent only once.
                    resultPendingIntent = PendingIntent.getActivity(this, count, resultIntent, PendingIntent.FLAG_ONE_SHOT);
                    try {
                        // Refreshes matches in the background. A failure to start it is ignored,
                        // so the notification is still posted.
                        startService(new Intent(this, getMatchesService.class));
                    } catch (Exception x) {}

                } catch (Exception n) {
                    // Any other failure while building the intent logs and returns, so this
                    // message shows no notification.
                    Log.d("FCM_ERROR", n.getMessage());
                    return;
                }
            }
            else if (title.contains("Contact Request")) {

                try {
                    message = message.replace(splits[0],"").trim();
                    id = splits[0].replace("#","").trim();
                } catch (Exception x) {

                }

                // Opens MainActivity with both the notification extra and the MATCHES_INTENT extra
                // set to MATCHES_INTENT.
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.putExtra(ConstantValues.NOTIFICATION_INTENT,ConstantValues.MATCHES_INTENT);
                resultIntent.putExtra(ConstantValues.MATCHES_INTENT,ConstantValues.MATCHES_INTENT);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultPendingIntent = PendingIntent.getActivity(this, count, resultIntent, PendingIntent.FLAG_ONE_SHOT);

            }
            else if (title.contains("Contact Request Accepted")) {

                try {
                    message = message.replace(splits[0],"").trim();
                    id = splits[0].replace("#","").trim();
                } catch (Exception x) {

                }

                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.putExtra(ConstantValues.NOTIFICATION_INTENT,ConstantValues.MATCHES_INTENT);
                resultIntent.putExtra(ConstantValues.MATCHES_INTENT,ConstantValues.MATCHES_INTENT);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultPendingIntent = PendingIntent.getActivity(this, count, resultIntent, PendingIntent.FLAG_ONE_SHOT);

            }
            else if (title.contains("You have received a Gift")) {
                // Gift, credit and SuperLike titles keep the body text unchanged and only choose
                // the target screen and its extra.
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.putExtra(ConstantValues.NOTIFICATION_INTENT, ConstantValues.GIFTS_INTENT);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultPendingIntent = PendingIntent.getActivity(this, count, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            else if (title.contains("Credits Purchased")) {
                Intent resultIntent = new Intent(this, CreditHistory.class);
                resultIntent.putExtra(ConstantValues.NOTIFICATION_INTENT, ConstantValues.CREDITS_INTENT);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultPendingIntent = PendingIntent.getActivity(this, count, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            else if (title.contains("You have received a SuperLike")) {
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.putExtra(ConstantValues.NOTIFICATION_INTENT, ConstantValues.SUPER_LIKE_INTENT);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultPendingIntent = PendingIntent.getActivity(this, count, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            else if (title.contains("Notice")) {
                try {
                    message = message.replace(splits[0],"").trim();
                    id = splits[0].replace("#","").trim();
                    // Example: "#7 x:Heading:Text" leaves the message "Text" and the id "7", and
                    // noticeParts[1] gives "Heading". With fewer than two colons, the message keeps
                    // its full text.
                    message =    message.split(":")[2];
                } catch (Exception x) {

                }
                // ViewNotification receives the id, the text after the second colon and the
                // heading between the first two colons.
                Intent resultIntent = new Intent(this, ViewNotification.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultIntent.putExtra(ConstantValues.NOTIFICATION_INTENT,id);
                resultIntent.putExtra(ConstantValues.NOTIFICATION_MESSAGE,message);
                // This indexing sits outside the inner try, so a body with no colon throws here
                // and the outer catch drops the notification.
                resultIntent.putExtra(ConstantValues.NOTIFICATION_TITLE,noticeParts[1]);

                resultPendingIntent = PendingIntent.getActivity(this, count, resultIntent, PendingIntent.FLAG_ONE_SHOT);
            }
            else {

                // Any other title opens MainActivity with no extras.
                Intent resultIntent = new Intent(this, MainActivity.class);
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                resultPendingIntent = PendingIntent.getActivity(this, count, resultIntent, PendingIntent.FLAG_ONE_SHOT);

            }


            // A new builder is made for each message. Its channel id is set only on Android 8.0
            // and later, below.
            mBuilder = new NotificationCompat.Builder(this);

            mBuilder.setSmallIcon(R.drawable.ic_logo);
            // Auto-cancel removes the notification once tapped, which matches the one-shot intent.
            mBuilder.setContentTitle(title)
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setContentIntent(resultPendingIntent);

            mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // From Android 8.0 a notification needs a channel. Creating a channel again with an
            // existing id is allowed and does not override settings the user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.enableVibration(true);
                // The values are milliseconds, alternating off and on, and start with the delay
                // before the first vibration.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                mNotificationManager.createNotificationChannel(notificationChannel);
            }

            // Posting before incrementing keeps the notification id equal to its intent's request
            // code. For example, the first message uses 0 for both and leaves count at 1.
            mNotificationManager.notify(count, mBuilder.build());
            count++;

        } catch (Exception x) {
            Log.d("FCM_ERROR", x.getMessage());
        }
    }


}
