// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): media object holding a file (its bytes or its path).
package com.tencent.mm.opensdk.modelmsg;

public class WXFileObject implements WXMediaMessage.IMediaObject {
    public byte[] fileData;
    public String filePath;
    private int contentLengthLimit = 10 * 1024 * 1024;

    public void setContentLengthLimit(int limit) {
        this.contentLengthLimit = limit;
    }

    /** WeChat refuses a file it can't read or one above the length limit. */
    public boolean checkArgs() {
        long length = fileData != null ? fileData.length
                : (filePath != null ? new java.io.File(filePath).length() : -1);
        return length > 0 && length <= contentLengthLimit;
    }
}
