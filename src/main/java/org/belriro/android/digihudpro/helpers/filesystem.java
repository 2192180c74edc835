/*
 * File cleanup for scratch folders inside the app's private storage.
 */
package org.belriro.android.digihudpro.helpers;

import android.content.Context;

import java.io.File;

public class filesystem {

    /**
     * Deletes the files in the given folder of the app's files directory.
     */
    public static void deleteTempFiles(Context context, String folder) {
        final File[] files = new File(context.getFilesDir(), folder).listFiles();
        // A missing folder lists as null and nothing is deleted; subfolders and their contents are
        // left in place.
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
