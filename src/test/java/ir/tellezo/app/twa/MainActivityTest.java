/*
 * Checks both branches of MainActivity's onCreate. With Robolectric's default connectivity it
 * loads the web app's address; with no active network it loads nothing and shows the offline
 * toast.
 */
package ir.tellezo.app.twa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each call builds a new activity and so a new onCreate. A null result means nothing was
     * loaded.
     */
    private static String loadedUrl() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void onlineLoadsTheWebApp() {
        assertEquals("https://backend.example/", loadedUrl());
    }

    @Test
    public void offlineLoadsNothingAndSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // This must happen before loadedUrl builds the activity, because the connection is checked
        // only once, in onCreate.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNull(loadedUrl());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }
}
