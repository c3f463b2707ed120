/*
 * Runs the login screen: it reads the requested action, the screen to open and the login source
 * from the launching intent, builds the clickable agreement text and starts a WeChat or QQ login
 * through the shared LoginManager when a button is tapped. The activity registers itself as a
 * login-state listener in onCreate and removes itself in onDestroy, and a successful login with
 * error code 0 finishes it. Failed and cancelled logins leave the screen open, and back presses go
 * to LaunchInitManager rather than finishing the activity.
 */
package com.tencent.moka.component.login.ui;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.CommonActivity;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.component.login.LoginSource;
import com.tencent.moka.helper.ImageViewHelper;
import com.tencent.moka.init.LaunchInitManager;
import com.tencent.moka.utils.toast.ToastUtils;

/**
 * QQ/WX 登录界面
 */

public class LoginActivity extends CommonActivity implements View.OnClickListener, LoginManager.LoginStateListener {

    /**
     * Action code from the intent; 0 when the extra is missing, and only the value 1 makes
     * readIntent read openActivity.
     */
    private int loginAction;
    /**
     * Stays null unless loginAction is 1.
     */
    private String openActivity;
    /**
     * Login source code passed to LoginSource.fromCode on each button tap; defaults to the
     * USER_CENTER code when the intent has no such extra.
     */
    private int loginFrom;

    private View wxLoginButton;
    private View qqLoginButton;
    private TextView legalText;

    /**
     * Both links are built once as editor action URLs that open the address in an H5Page, and
     * PrivacySpan hands them to ActionManager.openUrl.
     */
    private static final String privacyUrl =
            ActionManager.buildEditorUrlVarargs("H5Page",
                    new String[]{"url", "https://m.app.example/privacy.html"});
    private static final String userAgreementUrl =
            ActionManager.buildEditorUrlVarargs("H5Page",
                    new String[]{"url", "http://www.company.example/privacy.htm"});


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the animation setting is in place before the base activity
        // sets itself up.
        disableAnimation();
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        readIntent();

        initViews();

        // Registered last, after the views exist; the only callback that acts is onLoginFinish,
        // which finishes the activity.
        registerLoginListener();
    }

    /**
     * The empty override means the inherited exit animation does not run for this screen.
     */
    @Override
    protected void overrideExitAnimation() {
    }

    @Override
    protected void onDestroy() {
        // Removing the listener here keeps the LoginManager singleton from calling back into a
        // destroyed activity.
        unregisterLoginListener();
        super.onDestroy();
    }

    private void readIntent() {
        Intent intent = getIntent();
        // With no intent every field keeps its Java default, so loginFrom is 0 rather than the
        // USER_CENTER code.
        if (intent != null) {
            loginAction = intent.getIntExtra("login_action_key", 0);
            if (loginAction == 1) {
                openActivity = intent.getStringExtra("open_activity_key");
            }

            loginFrom = intent.getIntExtra("login_from_key", LoginSource.USER_CENTER.getCode());
        }
    }

    protected int getLayoutId() {
        return R.layout.ona_activity_login;
    }

    private void initLegalText() {
        String prefix = getString(R.string.legal_prefix);
        String agreement1 = getString(R.string.service_agreement);
        String agreement2 = getString(R.string.privacy_agreement);
        String and = getString(R.string.and);

        int color = getResources().getColor(R.color.c2);

        // The span offsets below follow from this concatenation order, so a change to the order or
        // to one piece must be matched in the offsets.
        String legalContent = prefix + agreement1 + and + agreement2;
        SpannableString msp = new SpannableString(legalContent);

        // Example: a 5-char prefix, 4-char first agreement, 1-char joiner and 4-char second
        // agreement give spans [5,9) and [10,14); the joiner between them stays plain text.
        int startPos1 = prefix.length();
        int stopPos1 = startPos1 + agreement1.length();
        // SPAN_INCLUSIVE_EXCLUSIVE extends the span to text inserted at its start but not at its
        // end.
        msp.setSpan(new PrivacySpan(privacyUrl, color), startPos1, stopPos1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        int startPos2 = stopPos1 + and.length();
        int stopPos2 = startPos2 + agreement2.length();
        msp.setSpan(new PrivacySpan(userAgreementUrl, color), startPos2, stopPos2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        legalText.setText(msp);
        // Without LinkMovementMethod the TextView does not pass taps to the spans, so
        // PrivacySpan.onClick would never run.
        legalText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    protected void initViews() {
        legalText = findViewById(R.id.legal_text);
        initLegalText();

        wxLoginButton = findViewById(R.id.login_wx);
        wxLoginButton.setOnClickListener(this);

        qqLoginButton = findViewById(R.id.login_qq);
        qqLoginButton.setOnClickListener(this);

        // 延迟一秒再启动动画
        final ImageView logoView = findViewById(R.id.login_logo_view);
        MokaApplication.postDelayed(new Runnable() {
            @Override
            public void run() {
                // activity 可能已经结束，这里重新判断一下当前状态
                if (!isFinishing()) {
                    Drawable drawable = logoView.getDrawable();
                    // Only an AnimationDrawable is animated; setOneShot(false) makes it loop
                    // rather than stop after one pass.
                    if (drawable instanceof AnimationDrawable) {
                        ((AnimationDrawable) drawable).setOneShot(false);
                        ((AnimationDrawable) drawable).start();
                    }
                }
            }
        }, 1000);


        // This load starts at once, well before the one-second runnable, so the runnable checks
        // whatever drawable the view holds by then.
        ImageViewHelper.loadImage(logoView);
    }


    private void registerLoginListener() {
        LoginManager.getInstance().addListener(this);
    }

    private void unregisterLoginListener() {
        LoginManager.getInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each branch cancels any visible toast first, then starts the login with this screen's
        // source; the true flag differs from the false that LoginDialogs passes when re-logging
        // after token expiry.
        switch (view.getId()) {
            case R.id.login_wx:
                ToastUtils.cancel();
                LoginManager.getInstance().loginByWX(this, LoginSource.fromCode(loginFrom), true);

                break;
            case R.id.login_qq:
                ToastUtils.cancel();
                LoginManager.getInstance().loginByQQ(this, LoginSource.fromCode(loginFrom), true);
                break;
            default:
                break;
        }
    }

    private void finishLogin() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not close this screen on its own;
        // LaunchInitManager decides what happens.
        LaunchInitManager.onBackPressed();
    }

    @Override
    public void onLoginFinish(boolean success, int type, int error, String errorMsg) {
        // Both conditions are needed: a call with success true but a nonzero error code leaves the
        // screen open.
        if (success && error == 0) {
            finishLogin();
        }
    }

    @Override
    public void onLogoutFinish(boolean b, int type, int error) {
    }

    @Override
    public void onLoginCancel(boolean b, int type) {
    }

    /**
     * Link span drawn in the given color, bold and without underline, whose click opens the URL
     * through ActionManager using the application context rather than the view's context.
     */
    private static class PrivacySpan extends URLSpan {

        int color;

        public PrivacySpan(String url, int color) {
            super(url);

            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            // Replaces URLSpan's default link color and underline with the color passed in.
            tp.setColor(color);
            tp.setUnderlineText(false);
            tp.setFakeBoldText(true);
        }

        @Override
        public void onClick(View view) {
            ActionManager.openUrl(getURL(), MokaApplication.getInstance());
        }
    }
}
