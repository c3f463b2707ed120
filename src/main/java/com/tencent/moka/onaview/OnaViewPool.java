/*
 * Hands out pooled views by ONA view type, taking them from the shared ObjectPool. The single
 * instance is created on first use with double-checked locking. Keys are "ONA_VIEW" followed by
 * the view type; for example, 12 gives "ONA_VIEW12".
 */
package com.tencent.moka.onaview;

import com.tencent.moka.data.structure.ObjectPool;

public class OnaViewPool {
    private static OnaViewPool instance;
    private ObjectPool pool;

    private OnaViewPool(){
        pool = ObjectPool.getInstance();
    }

    public static OnaViewPool getInstance(){
        if(instance == null){
            synchronized (OnaViewPool.class){
                if(instance == null){
                    instance = new OnaViewPool();
                }
            }
        }
        return instance;
    }

    public static String buildViewKey(int viewType){
        StringBuilder builder = new StringBuilder("ONA_VIEW");
        builder.append(viewType);
        return builder.toString();
    }

    /**
     * Keeps taking entries under the key and drops any that are not a ConfigurableView. It stops
     * at the first one that is, or returns null once the pool returns null.
     */
    public ConfigurableView obtainView(int viewType){
        ConfigurableView view = null;
        Object object = pool.obtain(ObjectPool.Type.View, buildViewKey(viewType));
        if(object != null)
        {
            while (object != null){
                if (object instanceof ConfigurableView) {
                    view = (ConfigurableView) object;
                    break;
                }
                else
                {
                    object = pool.obtain(ObjectPool.Type.View, buildViewKey(viewType));
                }
            }
        }
        return view;
    }
}
