/*
 * Draws 27 labels in equal rows down the view's height and maps the y position of each touch to a
 * row. The listener hears a label only when the touched row changes. Lifting or cancelling the
 * touch resets the choice, so touching the same letter again reports it again.
 */
package com.syvero.toon.common.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z (and #) index beside a list: touching a letter reports it and its place.
 */
public class MyLetterListView extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s, int position);
    }

    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    /**
     * Index of the last reported row, or -1 when no touch is in progress.
     */
    private int mChosen = -1;

    public MyLetterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Row height: a 540 px tall view gives 540 / 27 = 20 px per letter.
        float each = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // The baseline sits at the bottom of row i, raised by the paint's descent, so each
            // letter is drawn inside its own row.
            canvas.drawText(LETTERS[i], getWidth() / 2f, each * (i + 1) - mPaint.descent(), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: y = 250 in a 540 px view gives 250 / 540 * 27 = 12.5, truncated to 12, which is
        // "M". A drag below the view gives 27 or more, and the range check skips it.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            mChosen = -1;
        } else if (index != mChosen && index >= 0 && index < LETTERS.length) {
            mChosen = index;
            if (mListener != null) {
                mListener.onTouchingLetterChanged(LETTERS[index], index);
            }
        }
        // Consumes every touch, so the view keeps receiving the move and up events of the gesture.
        return true;
    }
}
