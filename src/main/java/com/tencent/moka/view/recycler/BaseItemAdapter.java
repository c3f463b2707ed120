/*
 * Abstract RecyclerAdapter base that gives subclasses a shared, initially empty list of
 * ObjectSupplier items.
 */
package com.tencent.moka.view.recycler;

import com.tencent.qqlive.callback.ObjectSupplier;
import com.tencent.qqlive.recyclerview.RecyclerAdapter;

import java.util.ArrayList;

public abstract class BaseItemAdapter extends RecyclerAdapter {

    protected ArrayList<ObjectSupplier> items = new ArrayList<>();

}
