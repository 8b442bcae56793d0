// Stand-in for the Flutter v1 embedding (the engine cannot run here): a SurfaceView that draws
// "Flutter page: <route>" instead of running Dart, with the calls the app makes. Once shown, the page
// listens to its event channels and shows the last event it got.
package io.flutter.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.SurfaceView;
import io.flutter.app.FlutterPluginRegistry;
import io.flutter.plugin.common.EventChannel;

public class FlutterView extends SurfaceView {
    private static final String TAG = "FlutterView";
    private final String label;
    private final FlutterPluginRegistry pluginRegistry = new FlutterPluginRegistry();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FlutterView(Context context, String initialRoute) {
        super(context);
        label = "Flutter page: " + initialRoute;
        setContentDescription(label);
        setWillNotDraw(false);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
    }

    public FlutterPluginRegistry getPluginRegistry() {
        return pluginRegistry;
    }

    /** Only the initial route is there: popping it leaves the page, as Flutter's navigator does. */
    public void popRoute() {
        Log.i(TAG, "popRoute: leaving " + label);
        // Flutter's popRoute only sends a message to the Dart navigator, while here the Activity
        // finishes at once, and a view whose context is not an Activity stays.
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        pluginRegistry.registrarFor(TAG).messenger().listenAll(new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                Log.i(TAG, "event to " + label + ": " + event);
                post(() -> setContentDescription(label + ", last event: " + event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                Log.i(TAG, "error event to " + label + ": " + errorCode + " " + errorMessage);
            }

            @Override
            public void endOfStream() {
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawText(label, paint.getTextSize(), paint.getTextSize() * 2, paint);
    }
}
