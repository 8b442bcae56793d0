// Stand-in for ARouter's runtime (the real one finds its route tables by scanning the APK's dex,
// which Robolectric has not). Routes are read from the @Route annotations (class retention, so
// from the class files) of the activities that the manifest declares.
package com.alibaba.android.arouter.launcher;

import android.app.Application;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.template.ISyringe;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ARouter {
    static final String TAG = "ARouter::";
    /** The extra that keeps the raw URI of a route built from one. */
    public static final String RAW_URI = "NTeRQWvye18AkPd6G";
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static final ARouter instance = new ARouter();
    private static Application app;
    private static final Map<String, Class<?>> routes = new HashMap<>();

    /**
     * Each call clears and reloads the routes, while ARouter's init does nothing once it has run.
     */
    public static void init(Application application) {
        app = application;
        routes.clear();
        try {
            ActivityInfo[] activities = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            for (ActivityInfo info : activities == null ? new ActivityInfo[0] : activities) {
                Class<?> cls = Class.forName(info.name);
                String path = routePath(cls);
                if (path != null) {
                    routes.put(path, cls);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "init failed", e);
        }
        Log.i(TAG, "init, routes " + routes.keySet());
    }

    /**
     * Gives the instance even before init has run, where ARouter throws an InitException until
     * init has run.
     */
    public static ARouter getInstance() {
        return instance;
    }

    /** The stand-in's own lookups, for Postcard. */
    public static Application application() {
        return app;
    }

    public static Class<?> routeOf(String path) {
        return routes.get(path);
    }

    /**
     * Any path, even null or empty, gives a Postcard here, while ARouter throws a HandlerException
     * for an empty one.
     */
    public Postcard build(String path) {
        return new Postcard(path, null);
    }

    public Postcard build(Uri uri) {
        return new Postcard(uri.getPath(), uri);
    }

    /** Fills the target's @Autowired fields through its generated X$$ARouter$$Autowired class. */
    public void inject(Object target) {
        try {
            ((ISyringe) Class.forName(target.getClass().getName() + "$$ARouter$$Autowired").newInstance()).inject(target);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "no autowired class for " + target.getClass().getName(), e);
        }
    }

    /** A provider looked up by its class; the app registers none. */
    public <T> T navigation(Class<? extends T> service) {
        return null;
    }

    /** The path of the class's @Route, read from its RuntimeInvisibleAnnotations attribute. */
    static String routePath(Class<?> cls) throws IOException {
        InputStream in = cls.getClassLoader().getResourceAsStream(cls.getName().replace('.', '/') + ".class");
        if (in == null) {
            return null;
        }
        try (DataInputStream data = new DataInputStream(in)) {
            data.skipBytes(8);
            int count = data.readUnsignedShort();
            Object[] pool = new Object[count];
            for (int i = 1; i < count; i++) {
                int tag = data.readUnsignedByte();
                if (tag == 1) {
                    pool[i] = data.readUTF();
                } else if (tag == 5 || tag == 6) {
                    data.skipBytes(8);
                    i++;
                } else {
                    data.skipBytes(tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20 ? 2 : tag == 15 ? 3 : 4);
                }
            }
            data.skipBytes(6);
            data.skipBytes(2 * data.readUnsignedShort());
            for (int member = 0; member < 2; member++) {
                for (int n = data.readUnsignedShort(); n > 0; n--) {
                    data.skipBytes(6);
                    skipAttributes(data);
                }
            }
            for (int n = data.readUnsignedShort(); n > 0; n--) {
                String name = (String) pool[data.readUnsignedShort()];
                int length = data.readInt();
                if (!"RuntimeInvisibleAnnotations".equals(name)) {
                    data.skipBytes(length);
                    continue;
                }
                for (int a = data.readUnsignedShort(); a > 0; a--) {
                    boolean route = ROUTE.equals(pool[data.readUnsignedShort()]);
                    for (int e = data.readUnsignedShort(); e > 0; e--) {
                        String element = (String) pool[data.readUnsignedShort()];
                        int tag = data.readUnsignedByte();
                        if (route && tag == 's' && element.equals("path")) {
                            return (String) pool[data.readUnsignedShort()];
                        }
                        skipValue(data, tag);
                    }
                }
            }
        }
        return null;
    }

    /** Skips an annotation's element value of that tag: an enum, a nested annotation, an array or a constant. */
    private static void skipValue(DataInputStream data, int tag) throws IOException {
        if (tag == '@') {
            data.skipBytes(2);
            for (int e = data.readUnsignedShort(); e > 0; e--) {
                data.skipBytes(2);
                skipValue(data, data.readUnsignedByte());
            }
        } else if (tag == '[') {
            for (int v = data.readUnsignedShort(); v > 0; v--) {
                skipValue(data, data.readUnsignedByte());
            }
        } else {
            data.skipBytes(tag == 'e' ? 4 : 2);
        }
    }

    private static void skipAttributes(DataInputStream data) throws IOException {
        for (int n = data.readUnsignedShort(); n > 0; n--) {
            data.skipBytes(2);
            data.skipBytes(data.readInt());
        }
    }
}
