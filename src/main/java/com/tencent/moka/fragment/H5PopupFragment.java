/*
 * Shows a web page in a popup with a title bar. The URL travels in the arguments under web_url, is
 * loaded into the H5View when the view is created, and the page title shown comes from the
 * page-load-started callback; the other loading callbacks do nothing.
 */
package com.tencent.moka.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.jsapi.view.H5BaseView;
import com.tencent.moka.jsapi.view.H5View;

public class H5PopupFragment extends CommonFragment implements H5BaseView.HtmlLoadingListener {

    H5View webView;
    TextView titleView;

    String url;

    /**
     * Putting the URL in the arguments rather than a field keeps it when the system recreates the
     * fragment.
     */
    public static H5PopupFragment newInstance(String url) {
        H5PopupFragment fragment = new H5PopupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_popup_h5_view, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.h5_title);
        webView = (H5View) view.findViewById(R.id.h5_view);

        webView.setHtmlLoadingListener(this);
        if (getArguments() != null) {
            url = (String) getArguments().get("web_url");
            // A null or empty URL skips loading, leaving the web view blank.
            if (!TextUtils.isEmpty(url)) {
                webView.loadUrl(url);
            }
        }
    }

    @Override
    public void onRetry(Message message) {

    }

    @Override
    public void onPageFinished(Message message, boolean success) {

    }

    @Override
    public void onPageLoadStarted(Message message) {
        // message.obj is cast to String, so that callback has to carry a String or null there.
        titleView.setText((String) message.obj);
    }

    @Override
    public void onPageLoadSuccess(Message message) {

    }

    @Override
    public void onPageLoadError(Message message) {

    }

    @Override
    public void onProgressChanged(Message message) {

    }

    @Override
    public void onPageLoadFinished(Message message) {

    }

    @Override
    public void onMessageReceived(Message message) {

    }
}
