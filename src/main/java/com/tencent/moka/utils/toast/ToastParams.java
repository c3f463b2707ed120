/*
 * A value object describing a toast request: text, duration, gravity, margins, y offset and tag.
 * It has a builder and value equality, so two requests with the same settings compare equal and
 * hash alike, which lets them serve as map or set keys. IconKey and TextKey are smaller keys. An
 * IconKey matches on resId alone, and a TextKey matches on text and count.
 */
package com.tencent.moka.utils.toast;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;

import com.tencent.moka.R;
import com.tencent.moka.base.MokaApplication;

class ToastParams {

    /**
     * Defaults are empty text, zero margins, centered gravity and the shared default y offset.
     */
    private CharSequence text = "";
    private int duration;
    private int horizontalMargin = 0;
    private int gravity = Gravity.CENTER;
    private int verticalMargin = 0;
    /**
     * Reads the static field, which is set when the class loads, before any instance exists.
     */
    private int yOffset = defaultYOffset;
    private Object tag = null;

    /**
     * Read from the application's resources when the class loads, so MokaApplication.getInstance()
     * must already return an instance by then.
     */
    static final int defaultYOffset = MokaApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.toast_y_offset);

    static final Drawable placeholderIcon = null;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public int getHorizontalMargin() {
        return horizontalMargin;
    }

    public void setHorizontalMargin(int horizontalMargin) {
        this.horizontalMargin = horizontalMargin;
    }

    public int getGravity() {
        return gravity;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getVerticalMargin() {
        return verticalMargin;
    }

    public void setVerticalMargin(int verticalMargin) {
        this.verticalMargin = verticalMargin;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ToastParams) {
            if (o == this)
                return true;

            ToastParams other = (ToastParams) o;
            // TextUtils.equals compares characters, so a plain String and a styled CharSequence
            // with the same characters count as equal.
            return other.getDuration() == duration
                    && TextUtils.equals(other.getText(), text)
                    && other.getHorizontalMargin() == horizontalMargin
                    && other.getGravity() == gravity
                    && other.getVerticalMargin() == verticalMargin
                    && other.getYOffset() == yOffset
                    && objectsEqual(other.getTag(), tag);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = duration;
        // Hashing text.toString() ignores styling, which keeps hashCode consistent with the
        // character-based text comparison in equals.
        result = 31 * result + (text == null ? 0 : text.toString().hashCode());
        result = 31 * result + horizontalMargin;
        result = 31 * result + gravity;
        result = 31 * result + verticalMargin;
        result = 31 * result + yOffset;
        // Every field that equals compares also feeds the hash. Changing a params object after it
        // is placed in a hash set or map breaks later lookups.
        result = 31 * result + (tag == null ? 0 : tag.hashCode());
        return result;
    }

    private boolean objectsEqual(Object a, Object b) {
        // Null-safe equality: two null tags are equal, and a null tag never equals a non-null one.
        return a == null ? b == null : a.equals(b);
    }

    static class ToastParamsBuilder {
        /**
         * build returns this same instance each time, so setters called after build still change
         * the returned object.
         */
        private ToastParams params = new ToastParams();

        ToastParams build() {
            return params;
        }

        ToastParamsBuilder setDuration(int duration) {
            params.setDuration(duration);
            return this;
        }

        ToastParamsBuilder setText(CharSequence text) {
            params.setText(text);
            return this;
        }

        ToastParamsBuilder setGravity(int gravity) {
            params.setGravity(gravity);
            return this;
        }

        ToastParamsBuilder setHorizontalMargin(int horizontalMargin) {
            params.setHorizontalMargin(horizontalMargin);
            return this;
        }

        ToastParamsBuilder setVerticalMargin(int verticalMargin) {
            params.setVerticalMargin(verticalMargin);
            return this;
        }

        ToastParamsBuilder setYOffset(int yOffset) {
            params.setYOffset(yOffset);
            return this;
        }

        ToastParamsBuilder setTag(Object tag) {
            params.setTag(tag);
            return this;
        }
    }

    static class IconKey {
        /**
         * icon plays no part in equals or hashCode. Two keys with the same resId but different
         * drawables count as the same key.
         */
        Drawable icon;

        int resId;

        @Override
        public boolean equals(Object o) {
            if (o instanceof IconKey) {
                if (o == this)
                    return true;

                IconKey other = (IconKey) o;
                return other.resId == resId;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // resId alone is the hash, matching equals.
            return resId;
        }
    }

    static class TextKey {
        String text;
        int count;

        @Override
        public boolean equals(Object o) {
            if (o instanceof TextKey) {
                if (o == this)
                    return true;

                TextKey other = (TextKey) o;
                return TextUtils.equals(other.text, text) && other.count == count;
            }
            return false;
        }

        @Override
        public int hashCode() {
            // For example, a null text with count 3 hashes to 3, and "a" with count 0 hashes to 31
            // * 97 = 3007.
            return 31 * (text == null ? 0 : text.hashCode()) + count;
        }
    }
}
