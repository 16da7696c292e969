/*
 * Key constants, each equal to its name, for a transaction's time, user, ad type and points.
 */
package com.obvovan.vid_add.dto;

public class TranDto {

    public static final String tran_dtatetime = "tran_dtatetime", tuser_id = "tuser_id",
            tad_type = "tad_type", tpoints = "tpoints";
}
