/*
 * Shows a web page whose address comes in the "Url" extra, as the settings screen does for its
 * privacy and terms pages, and swaps in a page bundled in the app's assets when loading fails.
 */
package teldevia.com.conver.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import teldevia.com.conver.R;

public class WebviewActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebView web = (WebView) findViewById(R.id.activity_terms_privacy);
        web.loadUrl(getIntent().getStringExtra("Url"));
        web.setWebViewClient(new WebViewClient() {
            @Override
            public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Loading into the same view keeps the user on this screen with the local page in
                // place of the failed one.
                view.loadUrl("file:///android_asset/myerrorpage.html");
            }
        });
    }
}
