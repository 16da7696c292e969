/*
 * Names the JSON keys of a file entry and the values its file_type key can hold. FileAdp matches
 * file_type against filter, theme and audio to choose each row's card.
 */
package com.jalrinix.video.editor.dto;

public class FileDto {
    public static final String file_id = "file_id";
    public static final String file_name = "file_name";
    public static final String file_type = "file_type";
    public static final String file_download_url = "file_download_url";
    public static final String file_size = "file_size";

    public static final String audio = "audio";
    public static final String video = "video";
    public static final String filter = "filter";
    public static final String theme = "theme";

}
