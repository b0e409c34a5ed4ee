// Stand-in for the CloudWalk face SDK's progress indicator (cn.cloudwalk.libproject.progressHUD.
// CwProgressHUD): a plain spinner dialog with the settings the app makes.
package cn.cloudwalk.libproject.progressHUD;

import android.app.ProgressDialog;
import android.content.Context;

public class CwProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    private final ProgressDialog mDialog;

    private CwProgressHUD(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setIndeterminate(true);
    }

    public static CwProgressHUD create(Context context) {
        return new CwProgressHUD(context);
    }

    /**
     * Ignores the style, unlike the SDK's HUD, which applies it; this stub always shows a plain
     * indeterminate spinner.
     */
    public CwProgressHUD setStyle(Style style) {
        return this;
    }

    public CwProgressHUD setCancellable(boolean cancellable) {
        mDialog.setCancelable(cancellable);
        return this;
    }

    public CwProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public CwProgressHUD setDimAmount(float dimAmount) {
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setDimAmount(dimAmount);
        }
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
