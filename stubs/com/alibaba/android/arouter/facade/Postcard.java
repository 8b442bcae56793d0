// Stand-in for ARouter's Postcard (see launcher/ARouter.java): a route request that starts the
// activity registered under its path.
package com.alibaba.android.arouter.facade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;

public final class Postcard {
    private final String path;
    private final Intent extras = new Intent();
    private int enterAnim = -1;
    private int exitAnim = -1;

    public Postcard(String path, Uri uri) {
        this.path = path;
        if (uri != null) {
            extras.putExtra(ARouter.RAW_URI, uri.toString());
            for (String key : uri.getQueryParameterNames()) {
                extras.putExtra(key, uri.getQueryParameter(key));
            }
        }
    }

    public String getPath() {
        return path;
    }

    public Postcard withString(String key, String value) {
        extras.putExtra(key, value);
        return this;
    }

    public Postcard withLong(String key, long value) {
        extras.putExtra(key, value);
        return this;
    }

    public Postcard withFlags(int flags) {
        extras.setFlags(flags);
        return this;
    }

    public Postcard withTransition(int enterAnim, int exitAnim) {
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
        return this;
    }

    public Object navigation() {
        return navigation(null);
    }

    /** Starts the route's activity from context (the app when null); a path with no route shows a toast. */
    public Object navigation(Context context) {
        Context from = context == null ? ARouter.application() : context;
        // Every route is taken as an activity and no interceptors run; ARouter also resolves
        // fragment routes, which navigation then returns, and runs its interceptors first.
        Class<?> target = ARouter.routeOf(path);
        if (target == null) {
            Log.w("ARouter::", "There is no route match the path [" + path + "]");
            // The toast is shown every time here; ARouter shows it only in debug mode.
            Toast.makeText(from, "There's no route matched!\n Path = [" + path + "]", Toast.LENGTH_LONG).show();
            return null;
        }
        Intent intent = new Intent(from, target).putExtras(extras).addFlags(extras.getFlags());
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
        if (from instanceof Activity && enterAnim != -1 && exitAnim != -1) {
            ((Activity) from).overridePendingTransition(enterAnim, exitAnim);
        }
        return null;
    }
}
