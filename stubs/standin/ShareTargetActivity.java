// Stand-in for the WeChat and QQ apps' share screen: takes what the app shares (to the app the
// intent's package names, and its target: friends, moments, QZone), writes it to the log and
// answers that it was shared.
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShareTargetActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent shared = getIntent();
        System.err.println("[share-target] " + shared.getPackage() + " " + shared.getStringExtra("target") + ": title \""
                + shared.getStringExtra("title") + "\", text \"" + shared.getStringExtra("text") + "\", link "
                + shared.getStringExtra("url") + ", image " + shared.getStringExtra("imageUrl"));
        // Always answers RESULT_OK at once; the real apps let the user cancel first.
        setResult(RESULT_OK);
        finish();
    }
}
