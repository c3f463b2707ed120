/*
 * Reads a JCE struct from a file and writes one to a file, each returning whether it worked.
 * Reading loads the whole file into memory and decodes it with UTF-8 strings. Writing encodes the
 * struct with ProtocolPackage.jceStructToUTF8Byte and hands the bytes to FileUtil.
 */
package com.tencent.moka.helper;

import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.moka.utils.FileUtil;
import com.tencent.moka.utils.MokaLog;
import com.tencent.qqlive.route.ProtocolPackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 协议包与文件之间的读写.
 */
public class ProtocolPackageHelper {
    /**
     * Returns false for a null struct, an empty path, an unreadable or empty file, or a decode
     * error, which is logged.
     */
    public static boolean readStructFromFile(JceStruct struct, String filePath) {
        boolean success = false;
        if (struct != null && !TextUtils.isEmpty(filePath)) {
            ByteArrayOutputStream streamReader = new ByteArrayOutputStream();
            if (FileUtil.readFileToStream(filePath, streamReader) && streamReader.size() > 0) {
                try {
                    JceInputStream in = new JceInputStream(streamReader.toByteArray());
                    in.setServerEncoding("utf-8");
                    struct.readFrom(in);
                    success = true;
                } catch (Exception e) {
                    MokaLog.logException("ProtocolPackageHelper", e);
                } finally {
                    try {
                        streamReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Returns false without writing when the struct is null, the path is empty, or encoding yields
     * no bytes; exceptions are logged and also give false.
     */
    public static boolean writeStructToFile(JceStruct struct, String filePath) {
        boolean success = false;
        if (struct != null && !TextUtils.isEmpty(filePath)) {
            try {
                byte[] bytes = ProtocolPackage.jceStructToUTF8Byte(struct);
                if (bytes != null && bytes.length > 0) {
                    success = FileUtil.writeBytesToFile(bytes, filePath);
                }
            } catch (Exception e) {
                MokaLog.logException("ProtocolPackageHelper", e);
            }
        }
        return success;
    }
}
