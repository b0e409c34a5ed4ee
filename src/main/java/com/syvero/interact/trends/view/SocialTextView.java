package com.syvero.interact.trends.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text of the feed; its CenterImageSpan puts a badge in a line of text.
 */
public class SocialTextView extends TextView {

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A picture centred on its line, with offset pixels of space after it. */
    public static class CenterImageSpan extends ImageSpan {
        private final int mOffset;

        public CenterImageSpan(Context context, int resourceId, int offset) {
            super(context, resourceId);
            mOffset = offset;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            return super.getSize(paint, text, start, end, fm) + mOffset;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                         Paint paint) {
            Drawable drawable = getDrawable();
            canvas.save();
            canvas.translate(x, top + (bottom - top - drawable.getBounds().height()) / 2f);
            drawable.draw(canvas);
            canvas.restore();
        }
    }
}
