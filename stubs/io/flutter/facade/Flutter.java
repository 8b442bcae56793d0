// Stand-in for the Flutter v1 embedding (the engine cannot run here): Flutter.createView, which
// returns a plain view that shows the route it would have opened.
package io.flutter.facade;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import io.flutter.view.FlutterView;

public final class Flutter {
    private Flutter() {
    }

    /**
     * The lifecycle is ignored here, while Flutter's createView ties the view to it.
     */
    public static FlutterView createView(Activity activity, Lifecycle lifecycle, String initialRoute) {
        return new FlutterView(activity, initialRoute);
    }
}
