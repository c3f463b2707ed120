/*
 * A TextView subclass that does its own ellipsizing when AppContext.supportsCustomEllipsize allows
 * it. While needsEllipsize is set, each draw takes fullText, adds explicit line breaks, cuts it to
 * getMaxLines() with a trailing "...", and shows the result through setText. isSettingText stops
 * that internal setText from being taken as new full text. fullText is then restored so the next
 * pass starts from the uncut string. Gravity follows the resulting line count, listeners hear when
 * the truncated state flips, and every measurement goes through buildLayout.
 */
package com.tencent.moka.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;

import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

public class ExpandableEllipsizeText extends TXTextView {
    private String fullText;

    /**
     * Set by setMaxLines and by outside text changes; applyEllipsize clears it once a pass has
     * run.
     */
    private boolean needsEllipsize;
    private boolean isSettingText;

    /**
     * Holds whether the last pass truncated the text; resetBackground also uses it to force left
     * gravity for single-line text.
     */
    private boolean expanded;
    private boolean forceCenter;

    private final List<ExpandListener> listeners = new ArrayList<ExpandListener>();
    private float lineSpacingMultiplier = 1.0f;
    private float lineSpacingExtra = 0.0f;
    /**
     * Mirrors the value given to setMaxLines for platforms where AppContext says
     * super.getMaxLines() is not available.
     */
    private int maxLinesLimit = Integer.MAX_VALUE;
    private float screenWidth;
    private int oneLineGravity = Gravity.LEFT;
    private boolean centerVertically = true;

    public ExpandableEllipsizeText(final Context context) {
        super(context);
        readAttributes(context, null);
    }

    public ExpandableEllipsizeText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ExpandableEllipsizeText(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, null);
    }

    /**
     * The gravity present at construction becomes the default for the non-left-aligned case in
     * resetBackground.
     */
    private void readAttributes(final Context context, final AttributeSet attrs) {
        screenWidth = AppUtils.getDensity();
        oneLineGravity = getGravity();
    }

    @Override
    public void setEllipsize(final TextUtils.TruncateAt where) {
        // Ellipsize settings are not respected
    }

    @Override
    public void setMaxLines(final int maxLines) {
        super.setMaxLines(maxLines);
        // Any max-lines change re-runs the ellipsize pass on the next draw.
        needsEllipsize = true;
        maxLinesLimit = maxLines;
    }

    @Override
    public int getMaxLines() {
        return AppContext.supportsGetMaxLines() ? super.getMaxLines() : maxLinesLimit;
    }

    @Override
    public void setSingleLine(final boolean singleLine) {
        super.setSingleLine(singleLine);
        // Goes through setMaxLines so single-line changes also mark the text for a new pass.
        if (singleLine) {
            setMaxLines(1);
        } else {
            setMaxLines(Integer.MAX_VALUE);
        }
    }

    public void setForceCenterGravitiy(final boolean forceCenter) {
        this.forceCenter = forceCenter;
    }

    @Override
    public void setLineSpacing(final float add, final float mult) {
        // Kept so buildLayout measures with the same spacing the view draws with.
        this.lineSpacingExtra = add;
        this.lineSpacingMultiplier = mult;
        super.setLineSpacing(add, mult);
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        // Only outside changes are recorded; when custom ellipsizing is unsupported, fullText is
        // not updated.
        if (AppContext.supportsCustomEllipsize() && !isSettingText) {
            fullText = text.toString();
            needsEllipsize = true;
        }
    }

    private void resetBackground() {
        final String text = getText().toString();
        if (text != null) {
            final int lineCount = buildLayout(text).getLineCount();
            // Left and vertically centred for multi-line text unless forceCenter is set, or for
            // one truncated line; otherwise oneLineGravity, e.g. one untruncated line gets
            // oneLineGravity | CENTER_VERTICAL.
            if ((lineCount > 1 && !forceCenter) || (lineCount == 1 && expanded)) {
                setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                int gravity = oneLineGravity;
                if (centerVertically) {
                    gravity = gravity | Gravity.CENTER_VERTICAL;
                }
                setGravity(gravity);
            }
        }
    }

    public void setOneLineHGravity(int gravity) {
        oneLineGravity = gravity;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (AppContext.supportsCustomEllipsize()) {
            if (needsEllipsize) {
                // Framework ellipsizing is turned off so it does not add its own ellipsis on top
                // of the custom one.
                super.setEllipsize(null);
                applyEllipsize();
            } else {
                resetBackground();
            }
        }
        super.onDraw(canvas);
    }

    private void insertLineBreaks() {
        Layout layout = buildLayout(fullText);
        if (layout.getLineCount() > 1) {
            final int maxLine = getMaxLines();
            // Limit is min(maxLine, current line count).
            int lines = maxLine <= layout.getLineCount() ? maxLine : layout.getLineCount();
            for (int i = 0; i < lines && i + 1 < layout.getLineCount(); i++) {
                int firstLineEND;
                if (i - 1 < 0) {
                    firstLineEND = 0;
                } else {
                    firstLineEND = layout.getLineEnd(i - 1);
                }
                int cur = layout.getLineEnd(i);
                int next = layout.getLineEnd(i + 1);
                if (next - cur < cur - firstLineEND) {//next - cur：下一行还没有占满一行的子串的长度 ；cur - firstLineEND ：第一行的长度
                    continue;//不占满一行的子串的长度要 大于等 第一行的长度
                }

                if (next - cur == cur - firstLineEND && buildLayout(fullText.substring(0, cur + 1).trim()).getLineCount() > i + 1) {//consider word at the edge
                    continue;
                }

                int tmp = (next - firstLineEND) / 2;
                int index = firstLineEND + tmp;
                Layout tmpLayout = buildLayout(fullText.substring(0, index).trim());
                // Halves the offset from the line start until the prefix fits in i + 1 lines.
                while (tmpLayout.getLineCount() > i + 1) {
                    tmp = tmp / 2;
                    index = firstLineEND + tmp;
                    tmpLayout = buildLayout(fullText.substring(0, index).trim());
                }
                // Then steps forward one character until it no longer fits; the step back after
                // this loop gives the longest fitting prefix.
                while (tmpLayout.getLineCount() <= i + 1) {
                    index = index + 1;
                    tmpLayout = buildLayout(fullText.substring(0, index).trim());
                }

                index = index - 1;

                // Both sides are trimmed, so whitespace at the break point is dropped.
                fullText = fullText.substring(0, index).trim() + "\n" + fullText.substring(index, fullText.length()).trim();

                // Rebuilt because the inserted break shifts every later line end.
                layout = buildLayout(fullText);
                lines = maxLine <= layout.getLineCount() ? maxLine : layout.getLineCount();
            }
        }
    }

    private boolean truncateToMaxLines() {
        boolean truncateOccured;
        final Layout layout = buildLayout(fullText);
        final int maxLine = getMaxLines();
        String subString;
        if (layout.getLineCount() > maxLine) {
            //maxLine从1开始计数
            subString = fullText.substring(0, layout.getLineEnd(maxLine - 1) - 1).trim();
            Layout substringLayout = buildLayout(subString + "...");
            while (substringLayout.getLineCount() > maxLine) {
                subString = fullText.substring(0, subString.length() - 1).trim();
                substringLayout = buildLayout(subString + "...");
            }
            fullText = subString + "...";
            truncateOccured = true;
        } else {
            truncateOccured = false;
        }
        return truncateOccured;
    }


    private void applyEllipsize() {
        boolean truncateOccured = false;
        final String originalText = fullText;

        final int maxLine = getMaxLines();
        // A max of 0 or below uses the text's own line count.
        final int linesTemp = maxLine <= 0 ? buildLayout(fullText).getLineCount() : maxLine;
        try {
            if (linesTemp >= 1) {
                insertLineBreaks();
            }
            if (linesTemp > 0) {
                truncateOccured = truncateToMaxLines();
            } else {
                truncateOccured = false;
            }
        } catch (Exception ex) {
            fullText = getText().toString();
            return;
        } finally {
            if (!fullText.equals(getText())) {
                // Raised around setText so onTextChanged does not replace fullText with the
                // processed string.
                isSettingText = true;
                try {
                    setText(fullText);
                } finally {
                    isSettingText = false;
                }
            }
            // Puts back the untruncated text so a later pass, such as after a max-lines change,
            // works from the full string.
            fullText = originalText;
            resetBackground();
            needsEllipsize = false;
            // Listeners are told only when the truncated state actually flips.
            if (truncateOccured != expanded) {
                expanded = truncateOccured;
                for (final ExpandListener listener : listeners)
                    listener.onExpandChanged(truncateOccured);
            }
        }
    }

    private Layout buildLayout(String text) {

        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before layout getWidth() is 0, so any horizontal padding makes the width negative and
        // the screen width is used instead.
        if (width < 0) {
            width = AppUtils.getScreenWidth() - getPaddingLeft() - getPaddingRight();//layout width是大于0才生效的
        }
        return new StaticLayout(text, getPaint(), width,
                Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
    }

    public interface ExpandListener {
        void onExpandChanged(boolean expanded);
    }
}
