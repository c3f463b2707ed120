/*
 * Builds and runs a custom alert dialog inside a given Window. AlertParams collects the caller's
 * settings: texts, colors, typefaces, images, listeners and paddings. Its apply copies them into
 * an AlertController, whose own apply() then inflates the layout, sizes the window and binds the
 * title, message, images, custom view and buttons, in that order. Buttons and clickable images
 * share one click listener. It sends a copy of the stored Message for that view, then always posts
 * a dismiss request to ButtonHandler, so each such click closes the dialog. Setters must run
 * before apply(), because setup reads the fields only once.
 */
package com.tencent.moka.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.view.ExpandableEllipsizeText;
import com.tencent.moka.view.TXSimpleImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * AlertDialog的默认定义
 */
public class AlertController implements AdaptiveConfigchageLinnearLayout.ConfigurationChangeListener {
    /**
     * Last orientation seen. It is set in apply() and refreshed in onConfigurationChanged2, so the
     * window is resized only when the orientation really changes.
     */
    private int orientation;
    /**
     * When true, a landscape display keeps the 300dp window width instead of widening it to 350dp.
     */
    private boolean wideLandscape;

    /**
     * Dialog that ButtonHandler reports to listeners and that dismiss messages carry.
     */
    private ShowableDialog dialog;
    /**
     * Holds the application context taken in the constructor; it is used for resources and display
     * metrics.
     */
    private Context context;
    private final Window window;
    /**
     * The customPadding* values reach the custom view only when this is true.
     */
    private boolean hasCustomPadding = false;

    private CharSequence title;
    private CharSequence message;
    private CharSequence messageOneText;
    /**
     * Color resource id; it is applied only when greater than 0.
     */
    private int messageColor;
    /**
     * Text size in dip; it is applied only when greater than 0.
     */
    private int messageTextSize;
    /**
     * Text appearance style resource; it is applied only when greater than 0.
     */
    private int messageTextAppearance;
    /**
     * Typeface style passed to setTypeface; -1 leaves the layout's typeface in place.
     */
    private int messageTypeface = -1;

    private CharSequence subtitleText;

    private TextView titleView;
    private TextView subtitleView;
    private TextView singleMessageView;
    private ExpandableEllipsizeText messageView;
    /**
     * Only the button set for the active buttonLayoutMode is looked up during setup; the other set
     * stays null.
     */
    private Button horPositiveButton;
    private Button horNegativeButton;
    private Button horNeutralButton;
    private Button verPositiveButton;
    private Button verNegativeButton;
    private Button verNeutralButton;
    private FrameLayout customPanel;

    /**
     * An empty text hides the matching button in either layout.
     */
    private CharSequence button1Text;
    private CharSequence button2Text;
    private CharSequence button3Text;
    /**
     * Color resource ids, applied only when greater than 0.
     */
    private int button1Color;
    private int button2Color;
    private int button3Color;
    /**
     * Typeface styles, applied only when 0 or more. AlertParams.apply overwrites them with its
     * default of -1.
     */
    private int button1Typeface;
    private int button2Typeface;
    private int button3Typeface;
    /**
     * A value of 1 selects the horizontal button row; any other value selects the vertical column.
     */
    private int buttonLayoutMode = 1;
    private View customView;
    private int customPaddingLeft;
    private int customPaddingTop;
    private int customPaddingRight;
    private int customPaddingBottom;
    /**
     * Template messages. Each click sends a Message.obtain copy, so the stored original stays
     * usable for later clicks.
     */
    private Message button1Message;
    private Message button2Message;
    private Message button3Message;
    private ButtonHandler buttonHandler;
    /**
     * Filled from AlertParams.cancelable. While it is true, handleBackKey returns false.
     */
    private boolean keyBackBlocked;
    private TXSimpleImageView iconView;
    /**
     * Icon sources. setupImage uses the resource id first, then the drawable, then the URL.
     */
    private int iconResId;
    private Drawable iconDrawable;
    private String iconUrl;
    private TXSimpleImageView.DisplayOptions iconCallback;
    private TXSimpleImageView topImageView;
    private TXSimpleImageView leftImageView;
    private TXSimpleImageView rightImageView;
    private TXSimpleImageView bottomImageView;
    private int topImageResId;
    private int rightImageResId;
    private int leftImageResId;
    private int bottomImageResId;
    private Drawable topImageDrawable;
    private Drawable leftImageDrawable;
    private Drawable rightImageDrawable;
    private Drawable bottomImageDrawable;
    private String topImageUrl;
    private String leftImageUrl;
    private String rightImageUrl;
    private String bottomImageUrl;

    private TXSimpleImageView.DisplayOptions topImageCallback;
    private TXSimpleImageView.DisplayOptions leftImageCallback;
    private TXSimpleImageView.DisplayOptions rightImageCallback;
    private TXSimpleImageView.DisplayOptions bottomImageCallback;
    private Message leftImageMessage;
    private Message topImageMessage;
    private Message rightImageMessage;
    private Message bottomImageMessage;
    /**
     * Written into each image view's layout params. A value of -1 equals
     * ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private int leftImageWidth;
    private int leftImageHeight;
    private int topImageWidth;
    private int topImageHeight;
    private int rightImageWidth;
    private int rightImageHeight;
    private int bottomImageWidth;
    private int bottomImageHeight;
    /**
     * AlertParams.defaultPadding in any of these selects the default for that side in
     * setupMessage.
     */
    private int messagePaddingLeft;
    private int messagePaddingTop;
    private int messagePaddingRight;
    private int messagePaddingBottom;
    /**
     * Horizontal message padding used when left or right padding is left at the default; it is
     * resolved once, when the class loads.
     */
    private static final int defaultMessagePadding = AppUIUtils.getDimensionPixelSizeRes(R.dimen.w32);
    /**
     * Extra line spacing in pixels, added to each line. It is applied only when it differs from
     * AlertParams.defaultLineSpacing.
     */
    private int lineSpacing;

    /**
     * Shared by every button and clickable image. It maps the clicked view's id to that view's
     * stored template message.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Message message = null;

            // The horizontal and vertical ids of a button map to the same message, so the listener
            // does not depend on the layout mode.
            switch (v.getId()) {
                case R.id.top_image: {
                    if (null != topImageMessage) {
                        message = Message.obtain(topImageMessage);
                    }
                    break;
                }
                case R.id.left_image: {
                    if (null != leftImageMessage) {
                        message = Message.obtain(leftImageMessage);
                    }
                    break;
                }
                case R.id.right_image: {
                    if (null != rightImageMessage) {
                        message = Message.obtain(rightImageMessage);
                    }
                    break;
                }
                case R.id.bottom_image: {
                    if (null != bottomImageMessage) {
                        message = Message.obtain(bottomImageMessage);
                    }
                    break;
                }
                case R.id.button1:
                case R.id.button1_ver: {
                    if (null != button1Message) {
                        message = Message.obtain(button1Message);
                    }
                    break;
                }
                case R.id.button2:
                case R.id.button2_ver: {
                    if (null != button2Message) {
                        message = Message.obtain(button2Message);
                    }
                    break;
                }
                case R.id.button3:
                case R.id.button3_ver: {
                    if (null != button3Message) {
                        message = Message.obtain(button3Message);
                    }
                    break;
                }
                default:
                    break;
            }

            // A copy with no target Handler is skipped. Messages that setButton or setImage build
            // from a listener always target buttonHandler.
            if (message != null && message.getTarget() != null) {
                message.sendToTarget();
            }

            // Posted after the listener message. When both target buttonHandler, they run in this
            // order on its queue, so the listener is called before the dismissal. A button that
            // has text but no listener or message only dismisses.
            buttonHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG, dialog).sendToTarget();
        }
    };
    /**
     * Stored here and returned by the getter; setupContent does not read it.
     */
    private boolean closeOnTouchOutside;

    /**
     * Must run on a thread with a Looper. ButtonHandler uses Handler's no-argument constructor,
     * which binds to the calling thread's Looper and throws without one.
     */
    public AlertController(Context context, ShowableDialog di, Window window) {
        this.context = context.getApplicationContext();
        this.dialog = di;
        this.window = window;

        buttonHandler = new ButtonHandler(this.dialog);
    }

    /**
     * Call once, after every setter and AlertParams.apply. The content view is set first so that
     * the findViewById calls in setupContent can find the inflated views.
     */
    public void apply() {
        // Passing the flag as both value and mask turns it on without changing other window flags.
        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Inflated with a null root, so the root's XML layout_ attributes are ignored;
        // updateWindow sets the window size instead.
        AdaptiveConfigchageLinnearLayout contentView = (AdaptiveConfigchageLinnearLayout) LayoutInflater.from(
                MokaApplication.getInstance()).inflate(R.layout.tencent_live_dialog_layout, null);
        // Registering here is what later delivers onConfigurationChanged2 on rotation.
        contentView.setConfigurationChangeListener(this);

        window.setContentView(contentView);

        window.getAttributes().windowAnimations = R.style.DialogAnimation;
        // Baseline that onConfigurationChanged2 compares against.
        orientation = context.getResources().getConfiguration().orientation;
        // 根据当前屏幕方向设置窗口宽度，横竖屏切换时会重新设置
        updateWindow();

        setupContent();
    }

    /**
     * 更新窗口
     */
    private void updateWindow() {
        // Edits the window's current LayoutParams and writes them back at the end.
        WindowManager.LayoutParams lp = window.getAttributes();

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Density is read before the metrics are refilled from the display below.
        float density = metrics.density;

        // The default width is 300dp in pixels. For example, at density 3.0 this is 900px.
        int widthInPixel = (int) (300 * density);
        lp.width = widthInPixel;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        WindowManager windowManager = window.getWindowManager();

        if (null != windowManager && null != windowManager.getDefaultDisplay()) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // Landscape is judged from the display's real pixel width and height, not from the
            // configuration. For example, a 2400x1080 display at density 3.0 gives 350*3 = 1050px,
            // unless wideLandscape is true.
            if (metrics.widthPixels > metrics.heightPixels && !wideLandscape) {
                widthInPixel = (int) (350 * density);
                lp.width = widthInPixel;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            }
        }

        lp.gravity = Gravity.CENTER;

        window.setAttributes(lp);
    }

    /**
     * 设置窗口布局
     */
    private void setupContent() {
        // Sets up the title, then the message (which also binds the images), then the custom
        // panel, then the buttons. Each step finds its views in the content set by apply().
        RelativeLayout title = (RelativeLayout) window.findViewById(R.id.title_panel);
        setupTitle(title);

        LinearLayout contentLayout = (LinearLayout) window.findViewById(R.id.message_layout);
        contentLayout.setVisibility(View.VISIBLE);

        customPanel = (FrameLayout) window.findViewById(R.id.custom_panel);

        setupMessage();
        setupCustomPanel();

        boolean hasButtons = setupButtons();

        // With no visible buttons, the window is asked to close on an outside touch. Otherwise the
        // dialog could not be dismissed by a click.
        if (!hasButtons) {

            try {
                // getMethod finds only public methods, looked up here by name. If the method is
                // absent or the call fails, the exception is printed and the dialog keeps its
                // default behavior.
                Method method = window.getClass().getMethod("setCloseOnTouchOutsideIfNotSet", new Class[]{boolean.class});

                try {
                    method.invoke(window, true);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置自定义Panel
     */
    private void setupCustomPanel() {
        // A custom view with no layout params gets full width and wrapped height. addView throws
        // if the view already has a parent, so this must not run twice for the same view.
        if (customView != null) {

            if (customView.getLayoutParams() == null) {
                customPanel.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                customPanel.addView(customView);
            }

            // Padding is replaced only when AlertParams marked it as custom; otherwise the view
            // keeps its own padding.
            if (hasCustomPadding) {
                customView.setPadding(customPaddingLeft, customPaddingTop, customPaddingRight, customPaddingBottom);
            }

            customPanel.setVisibility(View.VISIBLE);
        } else {
            customPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up only the layout chosen by buttonLayoutMode and hides the other one. Since hasButtons
     * starts false, the |= acts as a plain assignment.
     */
    private boolean setupButtons() {
        boolean hasButtons = false;

        LinearLayout hbuttons = (LinearLayout) window.findViewById(R.id.hor_button_layout);
        LinearLayout vbuttons = (LinearLayout) window.findViewById(R.id.ver_button_layout);

        if (buttonLayoutMode == 1) {
            hasButtons |= setupHorButtons(hbuttons);
            vbuttons.setVisibility(View.GONE);
        } else {
            hasButtons |= setupVerButtons(vbuttons);
            hbuttons.setVisibility(View.GONE);
        }

        return hasButtons;
    }

    /**
     * Each shown button sets one bit. For example, positive plus neutral gives 1|4 = 5, which is
     * non-zero, so the column stays visible and true is returned.
     */
    private boolean setupVerButtons(LinearLayout buttonLayout) {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;

        verPositiveButton = (Button) buttonLayout.findViewById(R.id.button1_ver);
        verNegativeButton = (Button) buttonLayout.findViewById(R.id.button2_ver);
        verNeutralButton = (Button) buttonLayout.findViewById(R.id.button3_ver);

        // An empty text hides the button and attaches no listener.
        if (!TextUtils.isEmpty(button1Text)) {
            verPositiveButton.setText(button1Text);
            if (this.button1Color > 0) {
                verPositiveButton.setTextColor(context.getResources().getColor(this.button1Color));
            }
            if (this.button1Typeface >= 0) {
                // A null Typeface with a style picks the default family in that style, such as
                // Typeface.BOLD.
                verPositiveButton.setTypeface(null, this.button1Typeface);
            }
            verPositiveButton.setVisibility(View.VISIBLE);
            verPositiveButton.setOnClickListener(buttonClickListener);
            whichButtons |= BIT_BUTTON_POSITIVE;
        } else {
            verPositiveButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(button2Text)) {
            whichButtons |= BIT_BUTTON_NEGATIVE;
            verNegativeButton.setText(button2Text);
            if (this.button2Color > 0) {
                verNegativeButton.setTextColor(context.getResources().getColor(this.button2Color));
            }

            if (this.button2Typeface >= 0) {
                verNegativeButton.setTypeface(null, this.button2Typeface);
            }

            verNegativeButton.setVisibility(View.VISIBLE);
            verNegativeButton.setOnClickListener(buttonClickListener);
        } else {
            verNegativeButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(button3Text)) {
            whichButtons |= BIT_BUTTON_NEUTRAL;
            verNeutralButton.setText(button3Text);
            if (this.button3Color > 0) {
                verNeutralButton.setTextColor(context.getResources().getColor(this.button3Color));
            }

            if (this.button3Typeface >= 0) {
                verNeutralButton.setTypeface(null, this.button3Typeface);
            }

            verNeutralButton.setVisibility(View.VISIBLE);
            verNeutralButton.setOnClickListener(buttonClickListener);
        } else {
            verNeutralButton.setVisibility(View.GONE);
        }

        // The whole column is hidden when no button has text.
        if (whichButtons != 0) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        return whichButtons == 0 ? false : true;
    }

    /**
     * Same steps as setupVerButtons, applied to the horizontal ids; changes to one should be
     * matched in the other.
     */
    private boolean setupHorButtons(LinearLayout buttonLayout) {
        int BIT_BUTTON_POSITIVE = 1;
        int BIT_BUTTON_NEGATIVE = 2;
        int BIT_BUTTON_NEUTRAL = 4;
        int whichButtons = 0;

        horPositiveButton = (Button) buttonLayout.findViewById(R.id.button1);
        horNegativeButton = (Button) buttonLayout.findViewById(R.id.button2);
        horNeutralButton = (Button) buttonLayout.findViewById(R.id.button3);

        if (!TextUtils.isEmpty(button1Text)) {
            horPositiveButton.setText(button1Text);
            horPositiveButton.setVisibility(View.VISIBLE);

            if (this.button1Color > 0) {
                horPositiveButton.setTextColor(context.getResources().getColor(this.button1Color));
            }

            if (this.button1Typeface >= 0) {
                horPositiveButton.setTypeface(null, this.button1Typeface);
            }

            horPositiveButton.setOnClickListener(buttonClickListener);
            whichButtons |= BIT_BUTTON_POSITIVE;
        } else {
            horPositiveButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(button2Text)) {
            whichButtons |= BIT_BUTTON_NEGATIVE;
            horNegativeButton.setText(button2Text);
            if (this.button2Color > 0) {
                horNegativeButton.setTextColor(context.getResources().getColor(this.button2Color));
            }

            if (this.button2Typeface >= 0) {
                horNegativeButton.setTypeface(null, this.button2Typeface);
            }

            horNegativeButton.setVisibility(View.VISIBLE);
            horNegativeButton.setOnClickListener(buttonClickListener);
        } else {
            horNegativeButton.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(button3Text)) {
            whichButtons |= BIT_BUTTON_NEUTRAL;
            horNeutralButton.setText(button3Text);
            if (this.button3Color > 0) {
                horNeutralButton.setTextColor(context.getResources().getColor(this.button3Color));
            }

            if (this.button3Typeface >= 0) {
                horNeutralButton.setTypeface(null, this.button3Typeface);
            }

            horNeutralButton.setVisibility(View.VISIBLE);
            horNeutralButton.setOnClickListener(buttonClickListener);
        } else {
            horNeutralButton.setVisibility(View.GONE);
        }

        if (whichButtons != 0) {
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            buttonLayout.setVisibility(View.GONE);
        }

        return whichButtons == 0 ? false : true;
    }

    /**
     * Finds all message and image views first, because setupImages at the end relies on the image
     * fields set here.
     */
    private void setupMessage() {
        messageView = (ExpandableEllipsizeText) window.findViewById(R.id.message);
        singleMessageView = (TextView) window.findViewById(R.id.message_one);
        subtitleView = (TextView) window.findViewById(R.id.message_title);
        topImageView = (TXSimpleImageView) window.findViewById(R.id.top_image);
        leftImageView = (TXSimpleImageView) window.findViewById(R.id.left_image);
        rightImageView = (TXSimpleImageView) window.findViewById(R.id.right_image);
        bottomImageView = (TXSimpleImageView) window.findViewById(R.id.bottom_image);


        // With no message text, the multi-line view is hidden and its styling fields are ignored.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
            if (messageColor > 0) {
                messageView.setTextColor(context.getResources().getColor(messageColor));
            }

            if (messageTextSize > 0) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageTextSize);
            }

            if (messageTextAppearance > 0) {
                // This runs after the color and size steps. Color and size defined in the style
                // therefore override those set above.
                messageView.setTextAppearance(MokaApplication.getInstance(), messageTextAppearance);
            }

            if (messageTypeface != -1) {
                messageView.setTypeface(null, messageTypeface);
            }

            messageView.setVisibility(View.VISIBLE);
            messageView.setOneLineHGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);

            // With every side left at the -1 default, left and right get defaultMessagePadding and
            // top and bottom get 0. An explicit value such as 10 is used as is on that side.
            int padLeft = messagePaddingLeft == AlertParams.defaultPadding ? defaultMessagePadding : messagePaddingLeft;

            int padTop = messagePaddingTop == AlertParams.defaultPadding ? 0 : messagePaddingTop;

            int padRight = messagePaddingRight == AlertParams.defaultPadding ? defaultMessagePadding : messagePaddingRight;

            int padBottom = messagePaddingBottom == AlertParams.defaultPadding ? 0 : messagePaddingBottom;
            messageView.setPadding(padLeft, padTop, padRight, padBottom);

            // setLineSpacing adds lineSpacing pixels and keeps the multiplier at 1.0.
            if (lineSpacing != AlertParams.defaultLineSpacing) {
                messageView.setLineSpacing(lineSpacing, 1.0f);
            }
        } else {
            messageView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(messageOneText)) {
            singleMessageView.setText(messageOneText);
            singleMessageView.setVisibility(View.VISIBLE);
            // Without a title, the single-line text gets a minimum height of 80dp.
            if (TextUtils.isEmpty(title)) {
                singleMessageView.setMinHeight(AppUtils.dpToPx(80.0F));
            } else {
                messageView.setPadding(AppUtils.dpToPx(20.0F), 0, AppUtils.dpToPx(20.0F), AppUtils.dpToPx(20.0F));
            }
        } else {
            singleMessageView.setVisibility(View.GONE);
        }

        // The subtitle is shown only when text was set before apply().
        if (!TextUtils.isEmpty(subtitleText)) {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitleText);
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        setupImages();
    }

    /**
     * Each of the four slots is set up independently; their return values are not used.
     */
    private void setupImages() {
        setupImage(topImageView, topImageResId, topImageDrawable, topImageUrl, topImageCallback,
                topImageMessage, topImageWidth, topImageHeight);

        setupImage(leftImageView, leftImageResId, leftImageDrawable, leftImageUrl, leftImageCallback,
                leftImageMessage, leftImageWidth, leftImageHeight
        );

        setupImage(rightImageView, rightImageResId, rightImageDrawable, rightImageUrl, rightImageCallback,
                rightImageMessage, rightImageWidth, rightImageHeight);

        setupImage(bottomImageView, bottomImageResId, bottomImageDrawable, bottomImageUrl, bottomImageCallback,
                bottomImageMessage, bottomImageWidth, bottomImageHeight);
    }

    /**
     * 设置显示图像
     */
    private boolean setupImage(TXSimpleImageView imageView, int resId, Drawable drawable, String url,
                               TXSimpleImageView.DisplayOptions callback, Message message, int iamgeWidth, int imageHeight) {
        // Precedence is resource id, then drawable, then URL. For example, resId 0 with a drawable
        // set shows the drawable and ignores the URL. Only the URL path uses the display options.
        // Returns true when the view was made visible.
        boolean anyImage = false;

        if (resId > 0 || drawable != null || !TextUtils.isEmpty(url)) {
            if (resId > 0) {
                imageView.setImageResource(resId);
            } else if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else if (!TextUtils.isEmpty(url)) {
                imageView.setImageUrl(url, callback);
            }

            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            // Sizes are applied only when the inflated view already has layout params. For
            // example, a width of -1 means MATCH_PARENT.
            if (lp != null) {
                lp.width = iamgeWidth;
                lp.height = imageHeight;
                imageView.setLayoutParams(lp);
            }

            imageView.setVisibility(View.VISIBLE);
            // A view without a message gets no click listener, so clicking it neither notifies
            // anyone nor dismisses the dialog.
            if (null != message) {
                imageView.setOnClickListener(buttonClickListener);
            }
            anyImage = true;
        } else {
            imageView.setVisibility(View.GONE);
        }

        return anyImage;
    }

    /**
     * 设置标题
     */
    private boolean setupTitle(RelativeLayout titleLayout) {
        // Returns whether a title was shown. The icon is configured only when a title exists.
        boolean hasTitle = false;

        if (!TextUtils.isEmpty(title)) {
            hasTitle = true;
        }

        iconView = (TXSimpleImageView) this.window.findViewById(R.id.icon);
        if (hasTitle) {
            titleView = (TextView) this.window.findViewById(R.id.title);
            titleView.setText(title);

            // The icon is a 15dp square and is never clickable, because null is passed as its
            // message.
            int iconSize = AppUIUtils.dpToPx(15.0F);

            if (setupImage(iconView, iconResId, iconDrawable, iconUrl, iconCallback, null,
                    iconSize, iconSize)) {
                // When the icon shows, the title text gets equal padding of one icon width on both
                // sides.
                this.titleView.setPadding(iconSize, 0, iconSize, 0);
            } else {
                this.titleView.setPadding(0, 0, 0, 0);
            }

            this.titleView.setTypeface(null, Typeface.BOLD);

            titleLayout.setVisibility(View.VISIBLE);
        } else {
            // Hide the title template
            titleLayout.setVisibility(View.GONE);
            hasTitle = false;
        }

        return hasTitle;
    }

    /**
     * After apply() this only updates the text when the title was non-empty at setup. Otherwise
     * titleView is still null and only the field changes.
     */
    public void setTitle(CharSequence title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(this.title);
        }
    }

    /**
     * After apply() this changes the text but not the visibility. A message that was empty at
     * setup stays hidden.
     */
    public void setMessage(CharSequence message) {
        this.message = message;
        if (null != this.messageView) {
            messageView.setText(this.message);
        }
    }

    /**
     * This and the next three setters only store values; setupMessage reads them once during
     * apply().
     */
    public void setMessageColor(int messageColor) {
        this.messageColor = messageColor;
    }

    public void setMessageTextSize(int messageTextSize) {
        this.messageTextSize = messageTextSize;
    }

    public void setMessageTextAppearance(int messageTextAppearance) {
        this.messageTextAppearance = messageTextAppearance;
    }

    public void setMessageTypeface(int messageTypeface) {
        this.messageTypeface = messageTypeface;
    }

    public void setMessageOne(CharSequence message) {
        this.messageOneText = message;
        if (null != singleMessageView) {
            singleMessageView.setText(this.messageOneText);
        }
    }

    /**
     * When bound, an empty value hides the subtitle view and a non-empty value shows it with the
     * new text.
     */
    public void setSubtitle(CharSequence subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            if (subtitleView != null) {
                subtitleView.setVisibility(View.GONE);
            }
        } else {
            this.subtitleText = subtitle;

            if (subtitleView != null) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(this.subtitleText);
            }
        }

    }

    /**
     * When no message is given but a listener is, a message is built on buttonHandler with what
     * set to the button id and obj set to the listener; handleMessage turns it back into a
     * callback. The DialogInterface constants are -1 for positive, -2 for negative and -3 for
     * neutral. Any other id throws.
     */
    public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener, Message msg) {
        if (msg == null && listener != null) {
            msg = buttonHandler.obtainMessage(whichButton, listener);
        }

        switch (whichButton) {

            case DialogInterface.BUTTON_POSITIVE:
                button1Text = text;
                button1Message = msg;
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                button2Text = text;
                button2Message = msg;
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                button3Text = text;
                button3Message = msg;
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Image slots use -4 to -7, directly after the button ids -1 to -3, so one switch in
     * ButtonHandler dispatches both. Unknown slots are silently ignored here, unlike in
     * setImageSize.
     */
    public void setImage(int whichImage, int resId, Drawable drawable, String url,
                         TXSimpleImageView.DisplayOptions callback, DialogInterface.OnClickListener listener, Message msg) {
        if (msg == null && listener != null) {
            msg = buttonHandler.obtainMessage(whichImage, listener);
        }

        switch (whichImage) {

            case -4: // top image
                topImageResId = resId;
                topImageDrawable = drawable;
                topImageCallback = callback;
                topImageUrl = url;
                topImageMessage = msg;
                break;

            case -5: // left image
                leftImageResId = resId;
                leftImageDrawable = drawable;
                this.leftImageCallback = callback;
                leftImageUrl = url;
                leftImageMessage = msg;
                break;

            case -6: // right image
                rightImageResId = resId;
                rightImageDrawable = drawable;
                this.rightImageCallback = callback;
                this.rightImageUrl = url;
                rightImageMessage = msg;
                break;

            case -7: // bottom image
                bottomImageResId = resId;
                bottomImageDrawable = drawable;
                bottomImageCallback = callback;
                bottomImageUrl = url;
                bottomImageMessage = msg;
                break;

            default:
                break;
        }
    }

    public void setIcon(int resId, Drawable drawable, String url, TXSimpleImageView.DisplayOptions callback) {
        iconResId = resId;
        iconDrawable = drawable;
        iconUrl = url;
        iconCallback = callback;
    }

    /**
     * Returns true only for KEYCODE_BACK while keyBackBlocked is false. For example, with
     * AlertParams.cancelable set to true, every key returns false.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (!keyBackBlocked) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                handled = true;
            }
        }

        return handled;
    }

    public boolean getCloseOnTouchOutside() {
        return closeOnTouchOutside;
    }

    public void setCloseOnTouchOutside(boolean closeOnTouchOutside) {
        this.closeOnTouchOutside = closeOnTouchOutside;
    }

    public void setKeyBackBlocked(boolean keyBackBlocked) {
        this.keyBackBlocked = keyBackBlocked;
    }

    public void setWideLandscape(boolean wideLandscape) {
        this.wideLandscape = wideLandscape;
    }

    /**
     * Returns the button from the layout chosen by buttonLayoutMode. It returns null before
     * apply() and for unknown ids.
     */
    public Button getButton(int whichButton) {
        Button b = null;

        if (buttonLayoutMode == 1) {
            switch (whichButton) {

                case DialogInterface.BUTTON_POSITIVE:
                    b = horPositiveButton;
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    b = horNegativeButton;
                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    b = horNeutralButton;
                    break;

                default:
                    break;
            }
        } else {
            switch (whichButton) {

                case DialogInterface.BUTTON_POSITIVE:
                    b = verPositiveButton;
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    b = verNegativeButton;

                    break;

                case DialogInterface.BUTTON_NEUTRAL:
                    b = verNeutralButton;
                    break;

                default:
                    break;
            }
        }

        return b;
    }

    /**
     * Holds the dialog through a WeakReference, so queued messages do not keep it alive. After
     * collection, listeners receive null as the dialog.
     */
    private static final class ButtonHandler extends Handler {
        /**
         * Positive so that it cannot clash with the negative button and image ids.
         */
        private static final int MSG_DISMISS_DIALOG = 1;
        private WeakReference<ShowableDialog> dialogRef;

        public ButtonHandler(ShowableDialog dialog) {
            dialogRef = new WeakReference<ShowableDialog>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            // For listener messages obj is the OnClickListener; for MSG_DISMISS_DIALOG obj is the
            // dialog to dismiss.
            switch (msg.what) {

                case -7: // bottom image
                case -6: // right image
                case -5: // left image
                case -4: // top image
                case DialogInterface.BUTTON_NEUTRAL:
                case DialogInterface.BUTTON_NEGATIVE:
                case DialogInterface.BUTTON_POSITIVE: {
                    ((DialogInterface.OnClickListener) msg.obj).onClick(dialogRef.get(), msg.what);
                    break;
                }
                case MSG_DISMISS_DIALOG: {
                    ((DialogInterface) msg.obj).dismiss();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 设置图像大小
     */
    public void setImageSize(int whichImage, int width, int height) {
        // Unknown slots throw, unlike in setImage, which ignores them.
        switch (whichImage) {

            case -4: // top image
                topImageWidth = width;
                topImageHeight = height;
                break;

            case -5: // left image
                leftImageWidth = width;
                leftImageHeight = height;
                break;

            case -6: // right image
                rightImageWidth = width;
                rightImageHeight = height;
                break;

            case -7: // bottom image
                bottomImageWidth = width;
                bottomImageHeight = height;
                break;
            default:
                throw new IllegalArgumentException("iamge not exist");
        }
    }

    /**
     * Caller-side settings builder; apply copies its fields into a controller before that
     * controller's apply().
     */
    public static class AlertParams {
        /**
         * Mutable shared sentinels. Changing them changes what counts as a default for every
         * dialog.
         */
        public static int defaultPadding = -1;
        public static int defaultLineSpacing = -1;
        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public int messageColor;
        public int messageTextSize;
        public int messageTextAppearance;
        public int messageTypeface = -1;

        public CharSequence messageOneText;
        /**
         * Shown as the subtitle through setSubtitle.
         */
        public CharSequence titleText;
        public CharSequence button1Text;
        public CharSequence button2Text;
        public CharSequence button3Text;
        public int button1Color;
        public int button2Color;
        public int button3Color;
        public int button1Typeface = -1;
        public int button2Typeface = -1;
        public int button3Typeface = -1;
        public boolean autoDismiss;
        public int buttonLayoutMode = 1;

        public int spare = 0;
        public DialogInterface.OnClickListener topImageListener;
        public DialogInterface.OnClickListener leftImageListener;
        public DialogInterface.OnClickListener rightImageListener;
        public DialogInterface.OnClickListener bottomImageListener;
        public DialogInterface.OnClickListener button1Listener;
        public DialogInterface.OnClickListener button2Listener;
        public DialogInterface.OnClickListener button3Listener;
        public boolean hasCustomPadding = false;
        /**
         * Copied into the controller's keyBackBlocked, not into any cancel setting.
         */
        public boolean cancelable = false;
        public DialogInterface.OnDismissListener dismissListener;
        public DialogInterface.OnCancelListener cancelListener;
        public DialogInterface.OnKeyListener keyListener;

        public View customView;
        public int customPaddingLeft;
        public int customPaddingTop;
        public int customPaddingRight;
        public int customPaddingBottom;
        public boolean closeOnTouchOutside;

        public boolean wideLandscape = false;
        public ShowableDialog.OnShowCallback dialogCallback;

        public int iconResId;
        public Drawable iconDrawable;
        public String iconUrl;
        public TXSimpleImageView.DisplayOptions iconCallback;

        public int topImageResId;
        public int leftImageResId;
        public int rightImageResId;
        public int bottomImageResId;
        public Drawable topImageDrawable;
        public Drawable leftImageDrawable;
        public Drawable rightImageDrawable;
        public Drawable bottomImageDrawable;
        public String topImageUrl;
        public String leftImageUrl;
        public String rightImageUrl;
        public String bottomImageUrl;
        public TXSimpleImageView.DisplayOptions topImageCallback;
        public TXSimpleImageView.DisplayOptions leftImageCallback;
        public TXSimpleImageView.DisplayOptions rightImageCallback;
        public TXSimpleImageView.DisplayOptions bottomImageCallback;
        public int leftImageWidth;
        public int leftImageHeight;
        public int topImageWidth;
        public int topImageHeight;
        public int rightImageWidth;
        public int rightImageHeight;
        public int bottomImageWidth;
        public int bottomImageHeight;
        public int messagePaddingLeft;
        public int messagePaddingTop;
        public int messagePaddingRight;
        public int messagePaddingBottom;
        public int lineSpacing;

        /**
         * Images default to 85dp high. Top and bottom widths are -1 (MATCH_PARENT), and left and
         * right widths are 70dp. For example, at density 2.0 this gives 170px high and 140px wide
         * side images.
         */
        public AlertParams(Context c) {
            this.context = c;
            int defultWidth = AppUIUtils.dpToPx(85.0F);

            rightImageHeight = defultWidth;
            leftImageHeight = defultWidth;
            bottomImageHeight = defultWidth;
            topImageHeight = defultWidth;
            bottomImageWidth = -1;
            topImageWidth = -1;
            leftImageWidth = rightImageWidth = AppUIUtils.dpToPx(70.0F);

            // Starts all four message paddings at the sentinel, so unset sides get setupMessage's
            // defaults.
            messagePaddingBottom = messagePaddingRight = messagePaddingTop = messagePaddingLeft = AlertParams.defaultPadding;
            lineSpacing = defaultLineSpacing;
        }

        /**
         * Empty texts are skipped, so the controller keeps its earlier values for them. Fields
         * without setters are written directly, which the enclosing class allows.
         */
        public void apply(AlertController dialog) {
            if (!TextUtils.isEmpty(title)) {
                dialog.setTitle(title);
            }

            dialog.setIcon(iconResId, iconDrawable, iconUrl, iconCallback);
            if (!TextUtils.isEmpty(message)) {
                dialog.setMessage(message);
                // Passed on unconditionally whenever a message exists; a value of 0 is then
                // ignored by setupMessage.
                dialog.setMessageColor(messageColor);

                if (messageTextSize > 0) {
                    dialog.setMessageTextSize(messageTextSize);
                }

                if (messageTextAppearance > 0) {
                    dialog.setMessageTextAppearance(messageTextAppearance);
                }

                if (messageTypeface != -1) {
                    dialog.setMessageTypeface(messageTypeface);
                }
            }

            if (!TextUtils.isEmpty(messageOneText)) {
                dialog.setMessageOne(messageOneText);
            }

            if (!TextUtils.isEmpty(titleText)) {
                dialog.setSubtitle(titleText);
            }

            if (!TextUtils.isEmpty(button1Text)) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, button1Text, button1Listener, null);
            }

            if (!TextUtils.isEmpty(button2Text)) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, button2Text, button2Listener, null);
            }

            if (!TextUtils.isEmpty(button3Text)) {
                dialog.setButton(DialogInterface.BUTTON_NEUTRAL, button3Text, button3Listener, null);
            }

            // Sizes are stored before the image sources below; neither depends on the other until
            // setup.
            applyImages(dialog);

            dialog.customView = customView;
            dialog.hasCustomPadding = hasCustomPadding;
            dialog.customPaddingLeft = customPaddingLeft;
            dialog.customPaddingRight = customPaddingRight;
            dialog.customPaddingTop = customPaddingTop;
            dialog.customPaddingBottom = customPaddingBottom;
            dialog.buttonLayoutMode = buttonLayoutMode;
            dialog.button3Color = button3Color;
            dialog.button1Color = button1Color;
            dialog.button2Color = button2Color;
            dialog.button3Typeface = button3Typeface;
            dialog.button2Typeface = button2Typeface;
            dialog.button1Typeface = button1Typeface;

            dialog.setCloseOnTouchOutside(closeOnTouchOutside);
            dialog.setKeyBackBlocked(cancelable);
            dialog.setWideLandscape(wideLandscape);

            // A listener here becomes a message on buttonHandler, which is what makes the image
            // clickable.
            dialog.setImage(-4, topImageResId, topImageDrawable, topImageUrl, topImageCallback, topImageListener, null);
            dialog.setImage(-7, bottomImageResId, bottomImageDrawable, bottomImageUrl, bottomImageCallback, bottomImageListener, null);
            dialog.setImage(-5, leftImageResId, leftImageDrawable, this.leftImageUrl, leftImageCallback, leftImageListener, null);
            dialog.setImage(-6, rightImageResId, rightImageDrawable, rightImageUrl, rightImageCallback, rightImageListener, null);

            dialog.messagePaddingLeft = messagePaddingLeft;
            dialog.messagePaddingTop = messagePaddingTop;
            dialog.messagePaddingRight = messagePaddingRight;
            dialog.messagePaddingBottom = messagePaddingBottom;

            dialog.lineSpacing = lineSpacing;
        }

        /**
         * Pushes all four slot sizes, including the constructor defaults when the caller set none.
         */
        private void applyImages(AlertController dialog) {
            dialog.setImageSize(-4, topImageWidth, topImageHeight);
            dialog.setImageSize(-5, leftImageWidth, leftImageHeight);
            dialog.setImageSize(-6, rightImageWidth, rightImageHeight);
            dialog.setImageSize(-7, bottomImageWidth, bottomImageHeight);
        }
    }

    @Override
    public void onConfigurationChanged2(Configuration newConfig) {
        // Resizes only when the orientation differs from the stored one, then stores the new
        // value.
        if (orientation != newConfig.orientation) {
            updateWindow();

            orientation = newConfig.orientation;
        }
    }
}
