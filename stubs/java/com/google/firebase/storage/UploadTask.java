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
    private TaskSnapshot result;
    private Exception failure;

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
            finish(null, e);
        }
    }

    private void progress(TaskSnapshot snapshot) {
        main.post(() -> {
            List<OnProgressListener<? super TaskSnapshot>> listeners;
            synchronized (this) {
                listeners = new ArrayList<>(progressListeners);
            }
            for (OnProgressListener<? super TaskSnapshot> l : listeners) {
                l.onProgress(snapshot);
            }
        });
    }

    private void finish(TaskSnapshot snapshot, Exception e) {
        main.post(() -> {
            List<OnSuccessListener<? super TaskSnapshot>> succeeded;
            List<OnFailureListener> failed;
            synchronized (this) {
                result = snapshot;
                failure = e;
                succeeded = new ArrayList<>(successListeners);
                failed = new ArrayList<>(failureListeners);
            }
            if (e == null) {
                for (OnSuccessListener<? super TaskSnapshot> l : succeeded) {
                    l.onSuccess(snapshot);
                }
            } else {
                for (OnFailureListener l : failed) {
                    l.onFailure(e);
                }
            }
        });
    }

    /** A listener added after the upload ended is called at once, as with a finished task. */
    public synchronized UploadTask addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        successListeners.add(listener);
        if (result != null) {
            TaskSnapshot r = result;
            main.post(() -> listener.onSuccess(r));
        }
        return this;
    }

    public synchronized UploadTask addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (failure != null) {
            Exception e = failure;
            main.post(() -> listener.onFailure(e));
        }
        return this;
    }

    public synchronized UploadTask addOnProgressListener(OnProgressListener<? super TaskSnapshot> listener) {
        progressListeners.add(listener);
        return this;
    }
}
