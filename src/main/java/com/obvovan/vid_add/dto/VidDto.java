/*
 * Key constants, each equal to its name, for a video record's id, banner, owner, time, views and
 * files.
 */
package com.obvovan.vid_add.dto;

public class VidDto {
    public static final String video_id = "video_id",video_banner = "video_banner", vid_user_id = "vid_user_id",
            vid_dtatetime = "vid_dtatetime",views = "views",video_file = "video_file";
    public static String video_file1 = "video_file1";

}
