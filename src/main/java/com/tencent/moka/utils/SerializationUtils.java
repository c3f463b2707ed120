/*
 * Converts Serializable objects to and from byte arrays using standard Java object serialization.
 * Both directions work in memory and log any failure through MokaLog. They return null instead of
 * throwing, so callers have to check the result for null.
 */
package com.tencent.moka.utils;

import android.support.annotation.NonNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializationUtils {

    public static byte[] toBytes(@NonNull Serializable obj) {
        ByteArrayOutputStream byteOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        byte[] ret = null;
        try {
            byteOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteOutputStream);
            objectOutputStream.writeObject(obj);
            // Flushing pushes data still buffered inside the ObjectOutputStream into the byte
            // stream. Without it, toByteArray could return an incomplete stream.
            objectOutputStream.flush();

            ret = byteOutputStream.toByteArray();
        } catch (Exception e) {
            // On failure ret stays null, and the object's toString output goes into the log
            // message.
            MokaLog.logError("SerializationUtils", "toBytes, obj = " + obj.toString(), e);
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (byteOutputStream != null) {
                    byteOutputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T fromBytes(byte[] bytes) {
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        T ret = null;

        try {
            // A null array makes the ByteArrayInputStream constructor throw, and malformed bytes
            // make the ObjectInputStream constructor or readObject throw. Either way the exception
            // is logged and null is returned.
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            ret = AppUtils.cast(objectInputStream.readObject());
        } catch (Exception e) {
            MokaLog.logError("SerializationUtils", "fromBytes", e);
        } finally {
            try {
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            } catch (Exception e) {
                MokaLog.logError("SerializationUtils", "fromBytes finally", e);
            }
        }

        return ret;
    }
}
