/*
 * Header.Builder builds straight into the given RelativeLayout. Its constructor pads the layout
 * and adds the centred title, and each setter adds one more TextView placed by a layout rule.
 * Calling setBackButton or setRightButton twice therefore adds a second view. build() passes only
 * the right button to Header, so that is the one part a screen can enable or disable later.
 */
package com.syvero.toon.common.ui.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The title bar of a screen: back button on the left, title in the middle, an optional button on
 * the right. Built into the header layout of the screen by Header.Builder.
 */
public class Header {

    /**
     * Null when the builder's setRightButton was never called, which is why setRightBtnEnable
     * checks for null.
     */
    private final TextView mRightButton;

    private Header(Builder builder) {
        mRightButton = builder.mRightButton;
    }

    public TextView getRightButton() {
        return mRightButton;
    }

    public void setRightBtnEnable(boolean enable) {
        if (mRightButton != null) {
            mRightButton.setEnabled(enable);
        }
    }

    public static class Builder {
        private final Context mContext;
        private final RelativeLayout mLayout;
        private final TextView mTitle;
        private TextView mRightButton;

        public Builder(Context context, RelativeLayout layout) {
            mContext = context;
            mLayout = layout;
            // This is 12 dp in pixels: at density 2.0 it gives 24 px on each side.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            mTitle = add(RelativeLayout.CENTER_IN_PARENT);
            mTitle.setTextSize(18);
        }

        /**
         * Every view made here is also centred vertically, so the left, middle and right views
         * line up on the layout's vertical centre.
         */
        private TextView add(int rule) {
            TextView view = new TextView(mContext);
            view.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(rule);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mLayout.addView(view, params);
            return view;
        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            return this;
        }

        public Builder setTitle(int resId) {
            return setTitle(mContext.getString(resId));
        }

        public Builder setBackButton(View.OnClickListener listener) {
            return setBackButton("<", listener);
        }

        public Builder setBackButton(String text, View.OnClickListener listener) {
            TextView back = add(RelativeLayout.ALIGN_PARENT_LEFT);
            // An empty text falls back to "<". The text must not be null, because isEmpty is
            // called on it.
            back.setText(text.isEmpty() ? "<" : text);
            back.setOnClickListener(listener);
            return this;
        }

        public Builder setRightButton(int resId, View.OnClickListener listener) {
            // Replaces the stored right button reference, but an earlier right button view stays
            // in the layout.
            mRightButton = add(RelativeLayout.ALIGN_PARENT_RIGHT);
            mRightButton.setText(resId);
            mRightButton.setOnClickListener(listener);
            return this;
        }

        /**
         * Call this after all setters, because the Header keeps only the right button reference
         * that exists at this moment.
         */
        public Header build() {
            return new Header(this);
        }
    }
}
