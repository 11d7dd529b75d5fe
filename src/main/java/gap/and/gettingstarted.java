package gap.and;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import cyb.satheesh.gpa.cgpa.r13.R;

/**
 * Intro screen that shows a bundled HTML page and closes when the OK button is pressed.
 */
public class gettingstarted extends Activity
{
    protected void onCreate(Bundle savedInstanceState)
    {
        /* Get the activity from the layout xml */
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gettingstarted);
        /* Get the views */
        Button ok = (Button) findViewById(R.id.ok);
        /* For the webview */
        WebView webview = (WebView) findViewById(R.id.webview);
        // The page is read from the app's assets folder, so no network access is involved.
        webview.loadUrl("file:///android_asset/gettingstarted.html");
        ok.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The button closes the screen; the system then calls onDestroy once.
                finish();
            }
        });
    }

    protected void onDestroy()
    {
        super.onDestroy();
        finish();
    }

}
