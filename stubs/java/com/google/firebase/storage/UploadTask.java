// Stand-in for the Firebase Storage SDK: an upload with progress, success and failure listeners, called on the main thread.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class UploadTask {

    private final StorageReference reference;
    private final long total;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super TaskSnapshot>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super TaskSnapshot>> progressListeners = new ArrayList<>();

    public class TaskSnapshot {

        private final long transferred;

        TaskSnapshot(long transferred) {
            this.transferred = transferred;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }
    }

    UploadTask(StorageReference reference, long total) {
        this.reference = reference;
        this.total = total;
    }

    void run(byte[] bytes, String contentType) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(reference.url()).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(bytes.length);
            if (contentType != null) {
                c.setRequestProperty("Content-Type", contentType);
            }
            try (OutputStream out = c.getOutputStream()) {
                for (int done = 0; done < bytes.length; ) {
                    int n = Math.min(64 * 1024, bytes.length - done);
                    out.write(bytes, done, n);
                    done += n;
                    progress(new TaskSnapshot(done));
                }
            }
            int code = c.getResponseCode();
            c.disconnect();
            if (code / 100 != 2) {
                throw new IOException("Upload of " + reference.path + " refused: HTTP " + code);
            }
            finish(new TaskSnapshot(bytes.length), null);
        } catch (Exception e) {
            // Listeners get the raw exception here, unlike the SDK, which reports upload failures
            // as a StorageException.
            finish(null, e);
        }
    }

    private void progress(TaskSnapshot snapshot) {
        main.post(() -> {
            for (OnProgressListener<? super TaskSnapshot> l : progressListeners) {
                l.onProgress(snapshot);
            }
        });
    }

    private void finish(TaskSnapshot snapshot, Exception e) {
        // A listener added after this post has run is never called, unlike the SDK, whose task
        // calls a late listener with the result it already has.
        main.post(() -> {
            if (e == null) {
                for (OnSuccessListener<? super TaskSnapshot> l : successListeners) {
                    l.onSuccess(snapshot);
                }
            } else {
                for (OnFailureListener l : failureListeners) {
                    l.onFailure(e);
                }
            }
        });
    }

    /** Listeners are added on the main thread, where the caller starts the upload, before any result is posted there. */
    public UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        return this;
    }

    public UploadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        return this;
    }

    public UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }
}
