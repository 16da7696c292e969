/*
 * Holds one file for a multipart upload: its name, its raw bytes, and a MIME type fixed once in
 * the constructor. All three fields are final.
 */
package com.jalrinix.video.editor.dto;

import java.net.URLConnection;

/**
 * One file part of a multipart/form-data request; its type follows the file name.
 */
public class DataPart {
    private final String fileName;
    private final byte[] content;
    private final String type;

    public DataPart(String fileName, byte[] content) {
        this.fileName = fileName;
        this.content = content;
        // The guess goes by the name's extension, e.g. "a.jpg" gives image/jpeg; an unknown or
        // missing extension gives null, which is why the fallback type is needed.
        String guess = URLConnection.guessContentTypeFromName(fileName);
        this.type = guess != null ? guess : "application/octet-stream";
    }

    public String getFileName() {
        return fileName;
    }

    public byte[] getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
