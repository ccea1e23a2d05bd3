/*
 * Turns incoming Firebase data messages into system notifications and sends each newly issued
 * messaging token to a backend. onMessageReceived picks the tap target from click_action or falls
 * back to MainActivity, optionally downloads an image for a big-picture style, makes sure the
 * channel exists on Android O and later, then posts. onNewToken builds a Retrofit client, posts
 * the token through ApiService and reschedules failed attempts on the main looper with growing
 * delays.
 */
package ir.tellezo.app.twa;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The low 32 bits of the clock serve as the notification id, so messages arriving in
        // different milliseconds get separate ids and do not replace each other; the value may be
        // negative.
        int notificationNumber = (int) System.currentTimeMillis();

        // Only the data payload drives a notification; a message whose data map is empty posts
        // nothing.
        if (remoteMessage.getData().size() > 0) {

            Map<String, String> data = remoteMessage.getData();
            Intent intent;

            // open the address given in "click_action", if any
            if (data.containsKey("click_action")) {
                String clickAction = data.get("click_action");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickAction));
            } else {
                // default
                intent = new Intent(this, MainActivity.class);
            }

            // If MainActivity is already in the task, activities above it are cleared rather than
            // a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 is shared by all messages; intents that differ in their data URI
            // still yield distinct PendingIntents. FLAG_IMMUTABLE is required on Android 12 and
            // later.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_IMMUTABLE);

            // Must match the id of the channel created below, or the notification is not shown on
            // Android O and later.
            String channelId = "fcm_default_channel";
            //sound (ringtone) of notification
            Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            //title and body are read from the data payload
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(data.get("title"))
                            .setContentText(data.get("body"))
                            .setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL)
                            .setSound(defaultSoundUri)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setContentIntent(pendingIntent)
                            .setVibrate(new long[]{0, 1000, 1000, 1000})
                            .setLights(Color.GREEN, 3000, 3000);

             // optional large image from the data payload
            String imageUrl = data.get("image");

            if (imageUrl != null && !imageUrl.isEmpty()) {
                try {

                    // Picasso's get() downloads synchronously, so posting waits for the image; a
                    // failed download lands in the catch and the notification goes out as text
                    // only.
                    Bitmap bitmap = Picasso.get().load(imageUrl).get();

                    notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                    notificationBuilder.setLargeIcon(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist only from API 26. Creating one with an existing id on each message is
            // allowed and keeps the importance it was first given.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);

                notificationManager.createNotificationChannel(channel);
            }

            notificationManager.notify( notificationNumber, notificationBuilder.build());
        }

    }
    @Override
    public void onNewToken(String token) {


        // When a new token is generated, send it to the server; the system property
        // api.base.url points it at another backend
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", "https://api.backend.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        Map<String, String> tokenMap = new HashMap<>();
        // Gson serializes this map to a JSON body of the form {"token": value}.
        tokenMap.put("token", token);


        Call<Void> call = apiService.updateToken(tokenMap);
        // The request runs asynchronously. A failure or server error is retried a few times, each
        // after a longer wait, so that the server does not keep a stale token.
        call.enqueue(new Callback<Void>() {
            // The counter lives in this one callback instance, which every cloned retry reuses, so
            // it counts attempts across all of them.
            private int retries = 0;

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only 5xx responses are handled as failures; 2xx and 4xx responses end the
                // exchange with no retry.
                if (response.code() >= 500) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // The delay doubles per attempt: retries 0 to 4 give 30, 60, 120, 240 and 480
                // seconds, so there are at most five retries after the first try.
                if (retries < 5) {
                    Callback<Void> callback = this;
                    // A Retrofit Call can be executed only once, so each retry enqueues a fresh
                    // clone of the same request.
                    new Handler(Looper.getMainLooper()).postDelayed(
                            () -> call.clone().enqueue(callback), 30_000L << retries++);
                }
            }
        });
    }
}
