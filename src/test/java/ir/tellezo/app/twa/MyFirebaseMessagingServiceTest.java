/*
 * Tests MyFirebaseMessagingService through AppRunner.deliver, with a MockWebServer standing in
 * both for image hosts and for the token endpoint. Data messages must become notifications on
 * fcm_default_channel. A tap opens click_action as a view intent, or MainActivity when there is
 * none, and a large icon appears only when the image downloads. An empty message posts nothing,
 * and a new token is posted as JSON and posted again after a 503.
 */
package ir.tellezo.app.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * JUnit creates a new instance for each test method, so responses queued in one test never
     * reach another.
     */
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppRunner.startApp();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clearing the property keeps the mock server's address from leaking into later tests.
        System.clearProperty("api.base.url");
    }

    /**
     * Arguments are key, value pairs read two at a time, so the count must be even.
     */
    private static Intent message(String... pairs) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        return intent;
    }

    /**
     * Returns the first posted notification with exactly this title, or null when none matches.
     */
    private static Notification titled(String title) {
        for (Notification notification : notifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    @Test
    public void dataMessagesBecomeNotifications() throws Exception {
        // A real PNG is served so that the image decodes. The relative path is resolved against
        // the directory the tests run from.
        server.enqueue(new MockResponse().setBody(new Buffer()
                .write(Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png")))));
        AppRunner.deliver(message("title", "Sale", "body", "Half price",
                "click_action", "https://backend.example/sale",
                "image", server.url("/sale.png").toString()));
        // Responses are served in queue order, so this 404 answers the second message's image
        // request and must leave that notification without a large icon.
        server.enqueue(new MockResponse().setResponseCode(404));
        AppRunner.deliver(message("title", "News", "body", "Read it",
                "image", server.url("/missing.png").toString()));

        // Two notifications, rather than one, show the second did not replace the first, which
        // relies on each delivery getting its own id.
        assertEquals(2, notifications().size());
        Notification withLink = titled("Sale");
        assertEquals("Half price", withLink.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(withLink.getLargeIcon());
        Intent opens = shadowOf(withLink.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, opens.getAction());
        assertEquals("https://backend.example/sale", opens.getDataString());

        Notification withoutLink = titled("News");
        assertNull(withoutLink.getLargeIcon());
        assertEquals(MainActivity.class.getName(),
                shadowOf(withoutLink.contentIntent).getSavedIntent().getComponent().getClassName());
        assertNotNull(notificationManager().getNotificationChannel("fcm_default_channel"));
    }

    @Test
    public void emptyMessagePostsNothing() throws Exception {
        AppRunner.deliver(message());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newTokenIsPostedToTheBackendAgainAfterAServerError() throws Exception {
        // Set before delivery so the service posts the token to the mock server.
        System.setProperty("api.base.url", server.url("/").toString());
        server.enqueue(new MockResponse().setResponseCode(503));
        AppRunner.deliver(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                .putExtra("token", "abc123"));
        // Waits up to ten seconds because the token may be posted after deliver has returned.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("POST", request.getMethod());
        assertEquals("/update-user-fcm-token", request.getPath());
        assertEquals("{\"token\":\"abc123\"}", request.getBody().readUtf8());

        RecordedRequest retry = null;
        // Each pass moves the main looper's clock 30 seconds, firing any retry that has come due,
        // then waits briefly for the request. 100 passes cover 50 simulated minutes before the
        // test gives up.
        for (int i = 0; i < 100 && retry == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            retry = server.takeRequest(100, TimeUnit.MILLISECONDS);
        }
        assertNotNull(retry);
        assertEquals("{\"token\":\"abc123\"}", retry.getBody().readUtf8());
    }
}
