/*
 * Builds a no-title dialog pinned to the bottom of the window, full width, holding three stacked
 * text rows for camera, album and cancel. builder() must run first: setCancelable,
 * setCanceledOnTouchOutside, show and dismiss use the dialog it creates, and the three getters
 * return null until then. The sheet adds no click handlers; callers attach them to the rows from
 * the getters.
 */
package com.syvero.toongine.nativeapi.common.photoPick;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvero.toon.R;

/**
 * A sheet at the bottom of the screen offering camera, album or cancel.
 */
public class TNBGetSinglePictureView {
    private final Context mContext;
    private Dialog mDialog;
    private TextView mCameraView;
    private TextView mAlbumView;
    private TextView mCancelView;

    public TNBGetSinglePictureView(Context context) {
        mContext = context;
    }

    /**
     * Each call makes new rows and a new dialog, replacing the earlier ones.
     */
    public TNBGetSinglePictureView builder() {
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        mCameraView = addItem(layout, R.string.photo_take);
        mAlbumView = addItem(layout, R.string.photo_album);
        mCancelView = addItem(layout, R.string.cancel);
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(layout);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Full width and as tall as the three rows; with BOTTOM gravity the sheet sits at the foot
        // of the screen.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    private TextView addItem(LinearLayout layout, int text) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        // 14dp in pixels, truncated: at density 3.0 that is 42px on every side, with a gap of 42/4
        // = 10px under each row.
        int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
        item.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, padding / 4);
        layout.addView(item, params);
        return item;
    }

    public TNBGetSinglePictureView setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
        return this;
    }

    public TNBGetSinglePictureView setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public TextView getCameraView() {
        return mCameraView;
    }

    public TextView getAlbumView() {
        return mAlbumView;
    }

    public TextView getCanvelView() {
        return mCancelView;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
