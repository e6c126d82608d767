/*
 * Turns incoming Firebase data messages into one system notification that opens SplashActivity
 * when tapped. onMessageReceived logs the data payload and passes any non-empty map to
 * showNotification. showNotification needs a "message" entry. It reads the optional message_id,
 * user_id and type entries, attaches the id and type to the launch intent as extras, and posts the
 * notification. onNewToken only defers to the superclass.
 */
package site.obteno.ui;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

public class MyFcmListenerService extends FirebaseMessagingService {
    private static final String TAG = MyFcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> dataMap;
        dataMap = message.getData();
        Logger.debugTagged(TAG + "onMessageReceived.data", dataMap.toString());

        // A message with no data entries produces no notification.
        if (dataMap.size() > 0) {
            showNotification(dataMap);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    private void showNotification(Map<String, String> dataMap) {
        // Without a "message" entry there is no text to show, so nothing is posted.
        if (!dataMap.containsKey("message")) {
            return;
        }
        long messageId = 0;
        int userId = 0;

        Intent intent = new Intent(this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (dataMap.containsKey("message_id")) {
            String message_id = dataMap.get("message_id");
            // A non-numeric value throws NumberFormatException, and a key mapped to null throws
            // NullPointerException, so the notification is not posted.
            messageId = Long.parseLong(Objects.requireNonNull(message_id));
        }
        if (dataMap.containsKey("user_id")) {
            String user_id = dataMap.get("user_id");
            userId = Integer.parseInt(Objects.requireNonNull(user_id));
        }
        // Messages addressed to a user without a message id are not shown
        if (messageId > 0 && dataMap.containsKey("type")) {
            // Worked cases: message_id "42" with type "3" puts extras messageId 42L and type 3.
            // message_id absent with user_id "7" returns before posting. Neither id present posts
            // a notification whose intent has no extras.
            intent.putExtra("messageId", messageId);
            String type = dataMap.get("type");
            intent.putExtra("type", (Integer.valueOf(Objects.requireNonNull(type))));
        } else if (userId > 0) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // FLAG_IMMUTABLE is only added from API 23. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing pending intent with request code 0, so a tap delivers the newest message's id
        // and type.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT);
        // On Android 8.0 and later the notification only appears if a channel with id "channel1"
        // has been created.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel1");
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_foreground);
        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setContentTitle(getString(R.string.app_name));
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(dataMap.get("message")));
        notificationBuilder.setContentText(dataMap.get("message"));
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        // The fixed id 1 makes each new notification replace the previous one.
        notificationManager.notify(1, notificationBuilder.build());
    }
}
