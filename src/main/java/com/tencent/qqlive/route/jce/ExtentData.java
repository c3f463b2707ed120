package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * bucketInfo is never null after construction: RouteConfigurator fills it in place.
 */
public final class ExtentData extends JceStruct {
    static BucketConfig cache_bucketInfo = new BucketConfig();

    public BucketConfig bucketInfo = new BucketConfig();

    public ExtentData() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        BucketConfig read = (BucketConfig) _is.read(cache_bucketInfo, 0, false);
        if (read != null) {
            this.bucketInfo = read;
        }
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.bucketInfo != null) {
            _os.write(this.bucketInfo, 0);
        }
    }
}
