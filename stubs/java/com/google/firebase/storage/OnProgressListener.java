// Stand-in for the Firebase Storage SDK: the progress callback of an upload.
package com.google.firebase.storage;

public interface OnProgressListener<T> {

    void onProgress(T snapshot);
}
