// Stand-in for the WeChat and QQ apps' sign-in: answers a sign-in request with a token for this
// device's user of the app it stands for (the intent's package).
package standin;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class SignInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String app = getIntent().getPackage();
        SharedPreferences users = getSharedPreferences("signin-standin", MODE_PRIVATE);
        String user = users.getString(app, null);
        if (user == null) {
            user = UUID.randomUUID().toString();
            users.edit().putString(app, user).apply();
        }
        // Grants at once without asking, unlike the real apps, which first ask the user to
        // approve.
        setResult(RESULT_OK, new Intent().putExtra("token", app + ":" + user));
        finish();
    }
}
