/*
 * Looks up the library's file name in each directory of the path in turn and loads the first file
 * that exists, reporting success as the return value.
 */
package com.yy.platform.baseservice.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * Loads a native library found on java.library.path (read when called). An absent or unloadable
 * library is logged and the caller goes on; its native methods then fail when called.
 */
public class LibLoader {
    public static boolean loadLibrary(Context context, String name) {
        // mapLibraryName adds the platform's prefix and suffix; on Android, for example, "foo"
        // becomes "libfoo.so".
        String file = System.mapLibraryName(name);
        for (String dir : System.getProperty("java.library.path", "").split(File.pathSeparator)) {
            File lib = new File(dir, file);
            // Only the first directory that holds the file counts: if loading it fails, later
            // directories are not tried.
            if (lib.isFile()) {
                try {
                    System.load(lib.getAbsolutePath());
                    return true;
                } catch (UnsatisfiedLinkError e) {
                    Log.e("LibLoader", "cannot load " + lib + ": " + e.getMessage());
                    return false;
                }
            }
        }
        Log.w("LibLoader", "native library " + name + " not found");
        return false;
    }
}
