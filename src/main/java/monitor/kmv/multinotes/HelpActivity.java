/*
 * Shows a help page in a WebView, loading from the app's assets the file named by the HELP_FILE
 * extra, prefixed by the help_prefix string resource; a missing extra appends the text "null" to
 * the path.
 */
package monitor.kmv.multinotes;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class HelpActivity extends AppCompatActivity {

    private WebView mWebView;

    public static final String HELP_FILE = "help_file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fileName = getIntent().getStringExtra(HELP_FILE);
        setContentView(R.layout.activity_sync_help);
        mWebView = findViewById(R.id.help_body);
        mWebView.loadUrl("file:///android_asset/" + getString(R.string.help_prefix) + fileName);
    }
}
