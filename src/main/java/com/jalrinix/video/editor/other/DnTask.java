/*
 * Finds files inside a subdirectory of the external storage root, and tries to create that
 * directory when it is missing. getFile1 returns the file, or null when it does not exist. getFile
 * also shows a not-found message through the activity. Both return null after any exception.
 */
package com.jalrinix.video.editor.other;

import android.app.Activity;
import android.os.Environment;

import com.jalrinix.video.editor.R;

import java.io.File;

public class DnTask {

    public static File getFile1(String name, String subDir) {
        File myfile = null;
        try {
            File dir = getMyDir(subDir);
            File file = new File(dir, name);
            if (file.exists()) {
                myfile = file;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myfile;
    }

    public static File getFile(Activity act, String name, String subDir) {
        File myfile = null;
        try {
            File dir = getMyDir(subDir);
            File file = new File(dir, name);
            if (file.exists()) {
                myfile = file;
            } else {
                Const.showMsg(act,act.getString(R.string.file_not_found));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myfile;
    }

    public static File getMyDir(String subDir) {
        String PATH = Environment.getExternalStorageDirectory().toString();
        // subDir is joined by plain string concatenation, so it needs a leading separator:
        // "/Clips" gives "<root>/Clips".
        File file = new File(PATH + subDir);
        if (!file.exists())
            file.mkdirs();
        return file;
    }
}
