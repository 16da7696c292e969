/*
 * Key constants, each equal to its name, for a page's id, type, title and description.
 */
package com.obvovan.vid_add.dto;

public class PageDto {
    public static String page_id = "page_id", page_type = "page_type",
            title = "title", desc = "desc";
}
