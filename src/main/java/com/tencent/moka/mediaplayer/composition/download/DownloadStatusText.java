/*
 * Maps integer task status codes to fixed display strings, and in the transfer variant shows
 * status 3 as a transcoding label when transferType is 1. Any code without a branch falls back to
 * an empty string.
 */
package com.tencent.moka.mediaplayer.composition.download;

public class DownloadStatusText {

    public static String getStatusName(int status) {
        if( status == 0 ) {
            return "INIT";
        } else if( status == 1 ) {
            return "CGING";
        } else if( status == 2 ) {
            return "CGIED" ;
        } else if( status == 3 ) {
            return "DOWNLOADING";
        } else if( status == 4 ) {
            return "COMPLETED";
        } else if( status == 5 ) {
            return "CANCELLED" ;
        } else if( status == 6 ) {
            return "FAILED";
        }
        return "";
    }

    // transferType: 0 为普通下载, 1 为转码下载
    public static String getTransferStatusName(int transferType, int status) {
        if( status == 0 ) {
            return "INIT";
        } else if( status == 1 ) {
            return "CGING";
        } else if( status == 2 ) {
            return "CGIED" ;
        } else if( status == 3
                && transferType == 0 ) {
            return "DOWNLOADING";
        } else if( status == 3
                && transferType == 1 ) {
            return "TRANSOCODING";
        }else if( status == 4 ) {
            return "COMPLETED";
        } else if( status == 5 ) {
            return "CANCELLED" ;
        } else if( status == 6 ) {
            return "FAILED";
        }
        // Also reached when status is 3 but transferType is neither 0 nor 1, so (2, 3) returns an
        // empty string.
        return "";
    }
}
