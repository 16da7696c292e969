// Stand-in for the Firebase Storage SDK: objects are kept by the backend stand-in at {vidadd.server}storage/{path}.
package com.google.firebase.storage;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    /** A gs://bucket/path URL names path; the backend keeps a single bucket. */
    public StorageReference getReferenceFromUrl(String url) {
        String path = url.startsWith("gs://") ? url.substring(5) : "";
        int slash = path.indexOf('/');
        return new StorageReference(slash < 0 ? "" : path.substring(slash + 1));
    }

    static String server() {
        return System.getProperty("vidadd.server", "http://127.0.0.1:8085/");
    }
}
