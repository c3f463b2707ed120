package com.tencent.moka.onaview.model;

/**
 * Base data model for view
 */

public class ViewModel {
    // view type of this model
    protected int viewType;

    // data for this model
    private Object data;

    // thread id for this model
    private long threadId;

    protected ViewModel() {

    }

    /**
     * The model is created with null data.
     */
    public static ViewModel create(int viewType) {
        return createWithData(viewType, null);
    }

    public static ViewModel createWithData(int viewType, Object data) {
        ViewModel vm = new ViewModel();
        vm.viewType = viewType;
        vm.data = data;
        // Records the thread that created the model.
        vm.threadId = Thread.currentThread().getId();
        return vm;
    }

    public int getViewType() {
        return viewType;
    }

    public Object getData() {
        return data;
    }
}
