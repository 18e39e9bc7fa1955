/*
 * Shows one of two pages in the layout's WebView, chosen by the launching intent's action:
 * "show_privacy_policy" loads a remote page and "show_user_guide" loads the bundled user guide
 * asset. Both get JavaScript, cache-first loading and a JavaScript bridge named "Android" whose
 * back() closes the activity, as do the back key and the exit button.
 */
package org.elvilio.oneclickvd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

public class Activity_Briefings extends AppCompatActivity {
    public class WebAppInterface {
        private Context context;

        public WebAppInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void back() {
            // Uses the enclosing activity rather than the stored context, because finish belongs
            // to the Activity.
            Activity_Briefings.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Closes directly without calling super, so the WebView's own history is never stepped
        // back through.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_briefings);

        ImageButton exit_btn = findViewById(R.id.exit_btn);
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Activity_Briefings.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Intent intent = getIntent();

        // getAction is null when the activity is started without an action; any other action
        // leaves the WebView empty.
        if (intent.getAction() != null) {
            if (intent.getAction().equals("show_privacy_policy")) {
                System.out.println("PRIVACY POLICY INTENT ALINDI");
                WebView briefing = findViewById(R.id.briefing);
                briefing.getSettings().setJavaScriptEnabled(true);
                // A cached copy is used whenever one exists, even if expired, and the network is
                // tried only otherwise.
                briefing.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                // The bridge is added before loadUrl so the page's scripts can find Android.back()
                // once loaded.
                briefing.addJavascriptInterface(new WebAppInterface(getBaseContext()), "Android");
                briefing.loadUrl("https://briefings.example/privacy-policy");
            } else if (intent.getAction().equals("show_user_guide")) {
                System.out.println("USER GUIDE INTENT ALINDI");
                WebView briefing = findViewById(R.id.briefing);
                briefing.getSettings().setJavaScriptEnabled(true);
                briefing.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                briefing.addJavascriptInterface(new WebAppInterface(getBaseContext()), "Android");
                briefing.loadUrl("file:///android_asset/ug/index.html");
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("ACTIVITY_BRIEFINGS", "ONDESTROY");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
