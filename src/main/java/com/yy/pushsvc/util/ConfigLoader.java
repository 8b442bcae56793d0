/*
 * Reads the whole push_config file from the app's files directory as UTF-8 and trims it. A missing
 * file gives null, and a read error is logged through PushLog and also gives null; an empty file
 * gives an empty string.
 */
package com.yy.pushsvc.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import tv.athena.util.AppContext;

/**
 * The push SDK's test configuration: the push server's address in the file push_config of the
 * app's files, or null when there is none.
 */
public class ConfigLoader {
    public static String readConfig() {
        File file = new File(AppContext.INSTANCE.get().getFilesDir(), "push_config");
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim() : null;
        } catch (IOException e) {
            PushLog.inst().log("ConfigLoader.readConfig " + e);
            return null;
        }
    }
}
