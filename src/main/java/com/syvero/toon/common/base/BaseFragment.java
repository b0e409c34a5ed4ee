/*
 * Base of the app's fragments: onCreateView stacks the header from onCreateHeader over the content
 * from onCreateContentView in a vertical layout. onShow is called whenever the page becomes
 * visible, either from onResume when it is not hidden or from onHiddenChanged when it is resumed.
 * Requests made with requestPermissions come back through onRequestPermissionsResult.
 * PermissionActivity.dispatchPermissions splits them, and they end in onPermissionGranted and
 * onPermissionDenied. The fragment also keeps one reusable loading dialog.
 */
package com.syvero.toon.common.base;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvero.toon.common.ui.view.Header;

import java.util.List;

/**
 * A page with a title bar over its content, the permission helpers and onShow, run whenever the
 * page comes into sight.
 */
public abstract class BaseFragment extends Fragment implements IBaseView {

    /**
     * Compared in onRequestPermissionsResult, so only requests made through
     * requestPermissions(String...) here are dispatched.
     */
    private static final int REQUEST_PERMISSIONS = 0x7f;

    protected Header mHeader;
    private ProgressDialog mLoadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout headerLayout = new RelativeLayout(getActivity());
        root.addView(headerLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The header is built before the content, so onCreateContentView may already use mHeader.
        mHeader = onCreateHeader(headerLayout);
        View content = onCreateContentView();
        if (content != null) {
            // Height 0 with weight 1 gives the content all the space left under the header; a null
            // content leaves only the header.
            root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        }
        return root;
    }

    protected abstract Header onCreateHeader(RelativeLayout headerLayout);

    protected abstract View onCreateContentView();

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs for hidden fragments; this check limits onShow to visible ones.
        if (!isHidden()) {
            onShow();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment that is not resumed waits for onResume to call onShow, so onShow is
        // not called twice.
        if (!hidden && isResumed()) {
            onShow();
        }
    }

    protected void onShow() {
    }

    public boolean hasPermission(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions(String... permissions) {
        // With an array and an int, this resolves to the platform Fragment.requestPermissions, not
        // to this method.
        requestPermissions(permissions, REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS) {
            // Results with other codes are ignored here.
            PermissionActivity.dispatchPermissions(this, permissions, grantResults);
        }
    }

    public void onPermissionGranted(List<String> permissions) {
    }

    public void onPermissionDenied(List<String> permissions) {
    }

    public void showLoadingDialog(boolean canCancel) {
        // One dialog is created on first use and reused, so repeated calls show the same dialog
        // with the latest cancelable flag.
        if (mLoadingDialog == null) {
            mLoadingDialog = new ProgressDialog(getActivity());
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
