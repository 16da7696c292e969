// Stand-in for the Firebase Storage SDK: an object path; its bytes go to the backend stand-in over HTTP.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class StorageReference {

    final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : (this.path + "/" + path).split("/")) {
            if (!s.isEmpty()) {
                sb.append(sb.length() > 0 ? "/" : "").append(s);
            }
        }
        return new StorageReference(sb.toString());
    }

    /** Uploads on a background thread; the task's listeners are called on the main thread. */
    public UploadTask putBytes(byte[] bytes, StorageMetadata metadata) {
        UploadTask task = new UploadTask(this, bytes.length);
        new Thread(() -> task.run(bytes, metadata.contentType), "storage-upload").start();
        return task;
    }

    /** The http URL the object is served at; fails when no such object was stored. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url()).openConnection();
                c.setRequestMethod("HEAD");
                int code = c.getResponseCode();
                c.disconnect();
                if (code == HttpURLConnection.HTTP_OK) {
                    source.setResult(Uri.parse(url()));
                } else {
                    source.setException(new FileNotFoundException("No object at " + path + " (HTTP " + code + ")"));
                }
            } catch (Exception e) {
                source.setException(e);
            }
        }, "storage-url").start();
        return source.getTask();
    }

    String url() throws java.io.UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder(FirebaseStorage.server()).append("storage");
        for (String s : path.split("/")) {
            sb.append('/').append(URLEncoder.encode(s, "UTF-8").replace("+", "%20"));
        }
        return sb.toString();
    }
}
