/*
 * Turns a byte count into a short size string with a B, K, M or G suffix. It picks the largest
 * 1024-based unit the value reaches and keeps at most one decimal digit.
 */
package com.tencent.moka.utils;

/**
 * 用来格式化文件大小
 * 
 */
public class FileSizeFormatter {

    public static String formatFileSize(long fileSize) {
    	
        String sUnit = "";
        long   unit  = 0;
        double tran  = 0;
        
        if (fileSize < 1024) {
            unit = 1;
            sUnit = "B";
        } else if (fileSize < 1024 * 1024) {
            unit = 1024;
            sUnit = "K";
        } else if (fileSize < 1024 * 1024 * 1024) {
            unit = 1024 * 1024;
            sUnit = "M";
        } else {
            unit = 1024 * 1024 * 1024;
            sUnit = "G";
        }

        tran = (double) (fileSize) / (double) (unit);

        // The digits are cut at one decimal, not rounded. For example, 1600 bytes is 1.5625 K and
        // prints as "1.5K", and 100 bytes prints as "100.0B".
        String[] s = String.valueOf(tran).split("\\.");
        if (s.length == 0) {
            return "0" + sUnit;
        }

        String intPart = s[0]; // 整数部分
        if (1 == s.length) { // 整数部分
            return intPart + ".0" + sUnit;
        }

        String fracPart = s[1]; // 小数部分
        // A zero size becomes 0.0, which is printed as "0B" rather than "0.0B".
        if ("0".equals(intPart) && "0".equals(fracPart)) {
            return "0" + sUnit;
        }

        return intPart + "." + fracPart.charAt(0) + sUnit;
    }
}
