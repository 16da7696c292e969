package com.obvovan.vid_add.other;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

public class MediaOperations {

    /**
     * Opens a local chat file in a player app: type 0 a video, 1 an audio file. The file is
     * shared through the app's FileProvider with a read grant.
     */
    public static void showVideo(Activity activity, Uri uri, int type) {
        Uri shared = FileProvider.getUriForFile(activity, activity.getPackageName() + ".com.obvovan.vid_add.provider", new File(uri.getPath()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(shared, type == 0 ? "video/*" : "audio/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "Choose Option"));
    }
}
