/*
 * Encodes the push request as an optional type map under tag 0 and an optional list of shown ids
 * under tag 1.
 */
package com.tencent.tmassistantsdk.notification.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for a push: the push types wanted (type to 1) and the ids already shown.
 */
public final class GetPushRequest extends JceStruct {
    /**
     * Static templates whose single sample entry tells the decoder the map's Integer key and value
     * types and the list's Long element type.
     */
    static Map<Integer, Integer> cache_typeMap = new HashMap<>();
    static ArrayList<Long> cache_idList = new ArrayList<>();

    static {
        cache_typeMap.put(0, 0);
        cache_idList.add(0L);
    }

    public Map<Integer, Integer> typeMap = null;
    public ArrayList<Long> idList = null;

    public GetPushRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // Null collections are skipped, so a request without shown ids sends only tag 0.
        if (this.typeMap != null) {
            _os.write(this.typeMap, 0);
        }
        if (this.idList != null) {
            _os.write(this.idList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.typeMap = (Map<Integer, Integer>) _is.read(cache_typeMap, 0, false);
        this.idList = (ArrayList<Long>) _is.read(cache_idList, 1, false);
    }
}
