package com.obvovan.vid_add.other;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import java.io.File;

/**
 * The editor's file lookups plus the download of chat files.
 */
public class DnTask extends com.jalrinix.video.editor.other.DnTask {

    /**
     * Queues the chat file with DownloadManager into its type's folder under its own name; the
     * chat screen refreshes on ACTION_DOWNLOAD_COMPLETE.
     */
    public static void downFile(final Activity activity, final String fileName, String msgType) {
        final File out = new File(getMyDir(Const.getSubPath(msgType)), fileName);
        Const.getFileRef(activity, fileName).getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setTitle(fileName);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationUri(Uri.fromFile(out));
                ((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
            }
        });
    }
}
