/*
 * Base activity whose onCreate works in a fixed order: initDataFromFront, then the header from
 * onCreateHeader stacked over the content from onCreateContentView, then setContentView,
 * setViewListener and last initDataForActivity. Data prepared in the first hook is there when the
 * views are built, and initDataForActivity runs only once all views and listeners exist. The
 * activity also keeps one reusable loading dialog.
 */
package com.syvero.toon.common.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvero.toon.common.ui.view.Header;

/**
 * A screen with a title bar over its content. On create: initDataFromFront, onCreateHeader,
 * onCreateContentView, setViewListener, initDataForActivity.
 */
public abstract class BaseTitleActivity extends BaseActivity {

    protected Header mHeader;
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDataFromFront();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout headerLayout = new RelativeLayout(this);
        root.addView(headerLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mHeader = onCreateHeader(headerLayout);
        View content = onCreateContentView();
        if (content != null) {
            // Height 0 with weight 1 fills the space under the header; a null content leaves only
            // the header.
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);
        setViewListener();
        initDataForActivity();
    }

    protected abstract Header onCreateHeader(RelativeLayout headerLayout);

    protected abstract View onCreateContentView();

    protected void initDataFromFront() {
    }

    protected void setViewListener() {
    }

    protected void initDataForActivity() {
    }

    public Context getContext() {
        return this;
    }

    public void showLoadingDialog(boolean canCancel) {
        // One dialog is created on first use and reused, so repeated calls show the same dialog.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(this);
        }
        mLoadingDialog.setCancelable(canCancel);
        mLoadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing if no dialog was ever shown.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
