/*
 * Builds and parses the binary frame exchanged with the route server. encodeRequest wraps the
 * packed request in an inner frame (wrapBody), compresses it and puts a fixed 89-byte big-endian
 * header in front; the header's length field is filled in last. decodeResponse checks the outer
 * header, skips its variable parts and passes the body to inflateBody, which decompresses it when
 * the mode flags say so and strips the inner frame. Decoding failures return null and leave a code
 * in retstatus[0] for only some of them, which NetworkTask turns into its own error code.
 */
package com.tencent.qqlive.route;

import com.tencent.qqlive.route.jce.RequestCommand;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

class PacketCodec {

    public static byte[] encodeRequest(RequestCommand command, long requestId) {

        byte terminator = 0x03;
        byte[] payload = ProtocolPackage.buildPostData(command);
        if (payload == null) {
            return null;
        }

        byte[] body = wrapBody(payload);
        // Only an initial capacity; the compressed body can be larger or smaller than body.length,
        // and the stream grows as needed.
        int length = body.length + 50;

        ByteArrayOutputStream bo = new ByteArrayOutputStream(length);
        DataOutputStream os = new DataOutputStream(bo);
        try {
            os.writeByte((byte) 0x13);
            // Placeholder for the total length, overwritten once the whole packet is built.
            os.writeInt(0);
            os.writeShort((short) 1);
            // (short) 65281 writes the bytes 0xFF01, the value decodeResponse requires at the same
            // position of a reply.
            os.writeShort((short) 65281);
            os.writeShort((short) command.head.cmdId);
            os.writeShort((short) 0);

            os.writeLong(requestId);
            os.writeInt(531);
            os.writeInt(RouteManager.getAppId());
            os.writeLong(RouteManager.getSessionId());
            // The guid is cut or zero-padded to exactly 32 bytes so the fields after it stay at
            // fixed offsets.
            writeFixedString(os, command.head.guid, 32);

            os.writeByte(RouteManager.getPlatformId());
            os.writeInt(RouteManager.getRetryCount());
            writeFixedString(os, null, 6);
            os.writeByte(0);
            os.writeShort(0);
            os.writeShort(0);
            // Uncompressed inner-frame length; it matches the orgLen field that inflateBody
            // compares with the decompressed size of a reply.
            os.writeInt(body.length);

            byte[] result = com.tencent.qqlive.utils.CompressUtils.compress(body);
            if (result == null) {
                return null;
            }

            os.write(result);
            os.writeByte(terminator);
            os.close();

            // patch the total packet length after the leading tag byte
            byte[] encodedData = bo.toByteArray();
            ByteBuffer buffer = ByteBuffer.wrap(encodedData);
            // Offset 1 skips the tag byte. The value covers header, compressed body and
            // terminator, so a 40-byte compressed body gives 89 + 40 + 1 = 130.
            buffer.putInt(1, encodedData.length);
            return buffer.array();
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Writes exactly len bytes: the UTF-8 bytes of str cut to len, or padded with zeros up to len;
     * a null or empty str writes len zeros, and len <= 0 writes nothing.
     */
    private static void writeFixedString(OutputStream out, String str, int len) throws IOException {
        if (len > 0) {
            byte[] data = null;
            int dataLen = 0;

            if (str != null) {
                data = str.getBytes("UTF-8");
                dataLen = data.length;
            }
            if (dataLen >= len) {
                out.write(data, 0, len);
            } else {
                if (dataLen > 0) {
                    out.write(data, 0, dataLen);
                }
                for (int i = dataLen; i < len; i++) {
                    out.write(0);
                }
            }
        }
    }

    private static byte[] wrapBody(byte[] body) {
        final byte startTag = 0x26;
        final byte endTag = 0x28;

        // Tag, 4-byte length, version, 10 reserved bytes and end tag add 17 bytes, so a 100-byte
        // payload gives a 117-byte frame whose length field also reads 117.
        int len = body.length + 1 + 4 + 1 + 10 + 1;
        ByteBuffer bs = ByteBuffer.allocate(len);
        bs.put(startTag);
        bs.putInt(len);
        byte ver = 1;
        bs.put(ver);
        ((Buffer) bs).position(bs.position() + 10);
        bs.put(body);
        bs.put(endTag);
        return bs.array();
    }

    public static byte[] decodeResponse(byte[] data, int[] retstatus) {
        if (data == null || data.length == 0) {
            return null;
        }

        ByteBuffer bb = ByteBuffer.wrap(data);
        byte head = bb.get();
        if (head != 0x13) {
            return null;
        }

        // The declared length must equal the whole received array; otherwise null is returned with
        // no code set.
        int contentLength = bb.getInt();
        if (contentLength != data.length) {
            return null;
        }

        int protocalVersion = bb.getShort() & 0xffff;
        int optcode = bb.getShort() & 0xffff;

        if (optcode != 0xFF01) {
            return null;
        }
        bb.getShort();

        // A non-zero server return code is the only failure in the outer header that passes its
        // own value through retstatus.
        int ret = bb.getShort() & 0xffff;

        if (ret != 0)//服务器返回错误码
        {
            retstatus[0] = ret;
            return null;
        }

        bb.getLong();
        int mode = bb.getInt();
        boolean isCompressed = false;
        // Bit 0x0002 marks the body as compressed only when bit 0x0010 is set too; 0x0002 alone
        // fails with -867, and without 0x0002 the body is taken as uncompressed.
        if ((mode & 0x0002) > 0) {
            if ((mode & 0x0010) > 0) {
                isCompressed = true;
            } else {
                retstatus[0] = -867;
                return null;
            }
        }

        int version = bb.getInt();
        // Must equal RouteManager.getAppId(), which encodeRequest writes at the same offset of a
        // request.
        if (version != RouteManager.getAppId()) {
            return null;
        }

        bb.getLong();

        ((Buffer) bb).position(bb.position() + 32);   //跳过guid

        int reservedAttribute = bb.get(); //保留字段, 不读
        ((Buffer) bb).position(bb.position() + 10);
        int reservedKey = bb.get() & 0xff; //保留字段

        int keyLen = bb.getShort() & 0xffff;//key
        ((Buffer) bb).position(bb.position() + keyLen); //跳过

        int userdataLen = bb.getShort() & 0xffff;
        ((Buffer) bb).position(bb.position() + userdataLen); //userdata

        int orgLen = bb.getInt();

        // The 83 fixed bytes run up to and including the key length; after them come the key, the
        // 2-byte user-data length, the user data and the 4-byte orgLen. An 8-byte key with no user
        // data puts the body at offset 97.
        int headerLen = 83 + keyLen + 4 + 2 + userdataLen;

        // The terminator is the last byte of the whole packet and lies outside the body copied
        // below.
        byte endByte = bb.get(data.length - 1);
        if (endByte != 0x03) {
            retstatus[0] = -869;
            return null;
        }

        int bodyLen = data.length - headerLen - 1; //header_len + 结束符(1)
        if (bodyLen <= 0) {
            retstatus[0] = -868;
            return null;
        }
        byte[] body = new byte[bodyLen];
        System.arraycopy(data, headerLen, body, 0, bodyLen);
        return inflateBody(body, isCompressed, orgLen, retstatus);
    }

    private static byte[] inflateBody(byte[] data, boolean isCompressed, int orgDataLen, int[] retstatus) {

        if (data == null) {
            retstatus[0] = -871;
            return null;
        }

        byte[] realData;
        if (isCompressed) {
            //解压缩
            realData = com.tencent.qqlive.utils.CompressUtils.decompress(data);
            // The decompressed size must match the orgLen from the outer header, otherwise -871.
            if (realData == null || realData.length != orgDataLen) {
                retstatus[0] = -871;
                return null;
            }
        } else {
            realData = data;
        }

        ByteBuffer bb = ByteBuffer.wrap(realData);
        // 16 bytes of header: tag(1) + length(4) + version(1) + reserved(10)
        int headerLen = bb.position() + 16;
        byte head = bb.get();
        if (head != 0x26) {
            retstatus[0] = -869;
            return null;
        }
        byte endByte = bb.get(realData.length - 1);
        if (endByte != 0x28) {
            retstatus[0] = -869;
            return null;
        }
        // The inner tag, length, version and reserved bytes plus the end tag leave length minus
        // 17, so 117 bytes give back the 100-byte payload; every inner-frame failure reports -869.
        int bodyLen = realData.length - headerLen - 1; //header_len + 结束符(1)
        if (bodyLen <= 0) {
            retstatus[0] = -869;
            return null;
        }

        //除去包头和结束符后的包体
        byte[] body = new byte[bodyLen];
        System.arraycopy(realData, headerLen, body, 0, bodyLen);
        return body;
    }
}
