package ir.beldatro.mostazafin_tv;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows a stream's description: the downloaded HTML file named by the extra stream_html.
 */
public class DescActivity extends EnhancedActivity {

    WebView webview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desc);
        webview = (WebView) findViewById(R.id.webview);

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("stream_html")) {
            webview.loadUrl("file://" + extras.getString("stream_html"));
        }
    }
}
