/*
 * Shows the web app in a WebView with JavaScript enabled, loading its start address only when
 * DetectConnection reports a connection and otherwise showing a long toast without loading
 * anything.
 */
package ir.tellezo.app.twa;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain a WebView with id webview, since the lookup below depends on it.
        setContentView(R.layout.activity_main);

        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // links open inside the WebView, not in a browser
        webView.setWebViewClient(new WebViewClient());

        if (DetectConnection.checkInternetConnection(this)) {
            webView.loadUrl("https://backend.example/");
        } else {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
        }
    }
}
