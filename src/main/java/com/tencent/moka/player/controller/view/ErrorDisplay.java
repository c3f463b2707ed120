/*
 * Contract for a view that shows a player error with its codes and reports retry requests.
 */
package com.tencent.moka.player.controller.view;

public interface ErrorDisplay {

    void showError(String msg, int errorType, int subType);

    void setErrorListener(ErrorListener listener);

    void setVisibility(boolean visible);

    interface ErrorListener {
        void onRetry();
    }

}
