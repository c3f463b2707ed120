package com.tencent.moka.utils;

/**
 * 用来格式化文件大小
 * 
 */
public class FileSizeFormatter {

    /**
     * Binary units with one truncated decimal, e.g. 1536 -> "1.5K", 1023 -> "1023.0B", 1100 ->
     * "1.0K". Only an exact zero drops the ".0" ("0B").
     */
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

        String[] s = String.valueOf(tran).split("\\.");
        if (s.length == 0) {
            return "0" + sUnit;
        }

        String num1 = s[0]; // 整数部分
        if (1 == s.length) { // 整数部分
            return num1 + ".0" + sUnit;
        }

        String num2 = s[1]; // 小数部分
        if ("0".equals(num1) && "0".equals(num2)) {
            return "0" + sUnit;
        }

        return num1 + "." + num2.charAt(0) + sUnit;
    }
}
