/*
 * Shows an icon with an unread-message badge and gets the count from a NewMessageInfoModel that it
 * creates and listens to. requestMessage passes a version string to the model. When a
 * MCGetNewMsgInfoResponse arrives in onResult, the badge is set from msgCount and the response's
 * version is stored under "message_center_version_remote". The shorter constructors chain to the
 * three-argument one, so inflation and listener registration happen once per instance.
 */
package com.tencent.moka.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.model.NewMessageInfoModel;
import com.tencent.moka.protocol.jce.MCGetNewMsgInfoResponse;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.data.DataLoader;

public class MessageEntryView extends LinearLayout implements DataLoader.LoadListener {

    private NewMessageInfoModel presenter;
    private ImageView imageView;
    private TextView textView;

    public MessageEntryView(Context context) {
        this(context, null);
    }

    public MessageEntryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MessageEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initPresenter();
    }

    private void initPresenter() {
        presenter = new NewMessageInfoModel();
        presenter.addListener(this);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_message_entry, this);
        imageView = (ImageView) findViewById(R.id.image_message_entry);
        textView = (TextView) findViewById(R.id.text_message_entry);
    }

    public void setIcon(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * A count of zero or less hides the badge. For example, 7 shows "7" on the unit background, 42
     * shows "42" on the tens background, and 150 or any larger count shows "99+".
     */
    public void setMessageCount(int count) {
        if (count <= 0) {
            textView.setVisibility(GONE);
        } else {
            textView.setVisibility(VISIBLE);
            if (count < 10) {
                textView.setBackgroundResource(R.drawable.bg_message_unit);
                textView.setText(String.valueOf(count));
            } else if (count < 100) {
                textView.setBackgroundResource(R.drawable.bg_message_tens);
                textView.setText(String.valueOf(count));
            } else {
                textView.setBackgroundResource(R.drawable.bg_message_99plus);
                textView.setText("99+");
            }
        }

    }

    public void requestMessage(String version) {
        presenter.fetchNewMsgInfo(version);
    }

    @Override
    public void onResult(DataLoader dataLoader, int requestId, boolean isSuccess, Object result) {
        // Only the type of the result is checked. A null or differently typed result leaves both
        // the badge and the stored version unchanged.
        if (result instanceof MCGetNewMsgInfoResponse) {
            setMessageCount(((MCGetNewMsgInfoResponse) result).msgCount);
            AppUtils.putString("message_center_version_remote", ((MCGetNewMsgInfoResponse) result).version);
        }
    }
}
