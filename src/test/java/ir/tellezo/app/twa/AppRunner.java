/*
 * Drives the app by hand under Robolectric. startApp builds the content provider Android would
 * create, setupActivity runs MainActivity's onCreate, and deliver feeds intents to
 * MyFirebaseMessagingService. The start test prints what the activity loaded. Then, only when the
 * token or message.title system properties are set, it delivers a new-token or data message and
 * prints every notification posted. MyFirebaseMessagingServiceTest reuses startApp and deliver, so
 * their ordering and clock handling are shared by both.
 */
package ir.tellezo.app.twa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android would, with Robolectric as the host, and plays Play services' part
 * when asked: {@code mvn -q test -Dtest=AppRunner [-Dtoken=...] [-Dmessage.title=...]}.
 * Surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void start() throws Exception {
        // startApp runs first so that Picasso's provider exists before any activity or service is
        // built, as it would on a real start.
        startApp();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        WebView webView = activity.findViewById(R.id.webview);
        // A null URL means onCreate took the offline branch, so the toast text is printed instead.
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println(url != null ? "WebView loaded " + url
                : "Toast: " + ShadowToast.getTextOfLatestToast());

        String token = System.getProperty("token");
        if (token != null) {
            deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", token));
            Thread.sleep(2000); // the service posts the token asynchronously
            System.out.println("Token delivered: " + token);
        }
        // Only message.title decides whether a message is sent. The other keys are copied only
        // when set, so a message may carry just a title.
        if (System.getProperty("message.title") != null) {
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
            for (String key : new String[] {"title", "body", "click_action", "image"}) {
                String value = System.getProperty("message." + key);
                if (value != null) {
                    message.putExtra(key, value);
                }
            }
            deliver(message);
            for (Notification n : shadowOf((NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                // The tap target is read back from the notification's PendingIntent. A link shows
                // as the intent's data; otherwise the target component's class name is printed.
                Intent opens = shadowOf(n.contentIntent).getSavedIntent();
                System.out.println("Notification: " + n.extras.get(Notification.EXTRA_TITLE)
                        + " | " + n.extras.get(Notification.EXTRA_TEXT)
                        + " | picture: " + (n.getLargeIcon() != null)
                        + " | opens: " + (opens.getData() != null ? opens.getData()
                        : opens.getComponent().getClassName()));
            }
        }
    }

    /** Creates what Android creates at the app's start: the manifest's content provider. */
    static void startApp() {
        Robolectric.setupContentProvider(PicassoProvider.class,
                "ir.tellezo.app.twa.com.squareup.picasso");
    }

    /**
     * Hands an intent to the messaging service on a background thread, as the library's own
     * receiver and executor do, and moves the clock on so that each message gets its own id.
     */
    static void deliver(Intent intent) throws InterruptedException {
        // A fresh service instance is built for every delivery, so nothing held in the instance
        // carries over between intents.
        MyFirebaseMessagingService service =
                Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // join waits for handleIntent to finish, so the clock is moved only after the service has
        // done its work.
        Thread thread = new Thread(() -> service.handleIntent(intent));
        thread.start();
        thread.join();
        // Running the main looper also executes anything handleIntent posted to the main thread
        // before the caller inspects notifications.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
