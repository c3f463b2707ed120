/*
 * Shows every item of a BaseListAdapter as a direct child of a vertical LinearLayout, so the list
 * has no scrolling of its own and grows inside whatever layout holds it. setAdapter moves the
 * DataSetObserver from the old adapter to the new one and rebuilds. Each later data change reruns
 * refreshChildren, which trims extra children, hands existing children back to the adapter for
 * rebinding and appends new ones. Clicks on the children go to the listener from
 * setOnItemClickListener, which is read at click time, so it can be set before or after the
 * adapter.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.moka.adapter.BaseListAdapter;

/**
 * 类似ListView，但在外部无二级滚动条，全部单元项纳入外部布局的View。
 */
public class UnRollListView extends LinearLayout{

    private BaseListAdapter adapter;
    private ViewGroup containerView;
    /**
     * This observer is the only path from adapter changes to the children; without it the rows
     * would be built just once, in setAdapter.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshChildren();
        }
    };
    private OnItemClickListener itemClickListener = null;

    public UnRollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UnRollListView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context){
        containerView = this;
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Example: with 5 children and 3 items, children 4 and 3 are removed and 0–2 are rebound. With
     * 3 children and 5 items, 0–2 are rebound and items 3 and 4 are created with a null
     * convertView and added. A null adapter clears all children.
     */
    private void refreshChildren(){
        if(adapter==null){
            super.removeAllViews();
            return;
        }
        int childCount = containerView.getChildCount();
        int dataCount = adapter.getCount();
        if(dataCount<childCount){
            // Removes from the highest index down, so removing a child never shifts the indices
            // still to be removed.
            for(int i=childCount-1; i>=dataCount; i--){
                super.removeViewAt(i);
            }
            childCount = containerView.getChildCount();
        }
        for(int i=0; i<dataCount; i++){
            if(i<childCount){
                final View childView = containerView.getChildAt(i);
                // Only the passed child stays in the layout; whatever getView returns is not
                // added.
                adapter.getView(i, childView, this);
                final int index = i;
                // The click listener is replaced on every refresh to capture the current index;
                // the item id is looked up at click time.
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(itemClickListener!=null){
                            itemClickListener.onItemClick(containerView, childView, index, adapter.getItemId(index));
                        }
                    }
                });
            }
            else{
                final View childView = adapter.getView(i, null, this);

                super.addView(childView, i);
                final int index = i;
                childView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(itemClickListener!=null){
                            itemClickListener.onItemClick(containerView, childView, index, adapter.getItemId(index));
                        }
                    }
                });
            }
        }
    }

    /**
     * The old adapter is unregistered first so it stops refreshing this view; null is accepted and
     * clears the children.
     */
    public void setAdapter(BaseListAdapter adapter){
        if(this.adapter!=null){
            this.adapter.unregisterObserver(dataObserver);
        }
        this.adapter = adapter;
        if(this.adapter!=null){
            this.adapter.registerObserver(dataObserver);
        }
        refreshChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        itemClickListener = listener;
    }


    public interface OnItemClickListener{
        void onItemClick(ViewGroup parent, View view, int position, long id);
    }
}
