/*
 * Contract for MVP views that have a presenter, loading and no-data states. The dialogs are
 * default methods built on AlertDialog, using getContext or the context passed in. The two-button
 * dialogs cannot be cancelled, so their promise is resolved only by a button press.
 */
package com.syvero.toon.common.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.solbeto.router.operators.CPromise;
import com.syvero.toon.common.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A view with loading and no-data states and the notice dialogs. The two-button dialogs return a
 * promise resolved when a button is pressed: 1 for the right (confirm) button, 2 for the left.
 */
public interface IBaseExtraView<P> extends IBaseView {

    void setPresenter(P presenter);

    void showLoadingDialog(boolean canCancel);

    void dismissLoadingDialog();

    void showNoDataView(int imgId, String des, int offsetX, int offsetY);

    void dismissNoDataView();

    default void showToast(String msg) {
        ToastUtil.showTextViewPrompt(msg);
    }

    default void showOneButtonNoticeDialog(String title, String message) {
        new AlertDialog.Builder(getContext()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    default CPromise showTwoButtonNoticeDialog(String message, String left, String right) {
        final CPromise promise = new CPromise();
        // The left (negative) button resolves 2 and the right (positive) button resolves 1; either
        // one dismisses the dialog.
        new AlertDialog.Builder(getContext()).setMessage(message).setCancelable(false)
                .setNegativeButton(left, (d, w) -> promise.resolve(2))
                .setPositiveButton(right, (d, w) -> promise.resolve(1)).show();
        return promise;
    }

    /** Resolves a map: "values" the button (Integer, as above), "text" what was typed. */
    default CPromise showTwoButtonHaveEtDialog(Context context, String title, String message, String hint,
                                               String left, String right) {
        final CPromise promise = new CPromise();
        final EditText edit = new EditText(context);
        edit.setHint(hint);
        // Text input with the password variation, so typed characters are masked.
        edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        DialogInterface.OnClickListener listener = (d, which) -> {
            Map<String, Object> result = new HashMap<>();
            // One listener serves both buttons and tells them apart by which: BUTTON_POSITIVE
            // gives 1, the other gives 2; the typed text is returned for either button.
            result.put("values", which == DialogInterface.BUTTON_POSITIVE ? 1 : 2);
            result.put("text", edit.getText().toString());
            promise.resolve(result);
        };
        new AlertDialog.Builder(context).setTitle(title).setMessage(message).setView(edit)
                .setCancelable(false).setNegativeButton(left, listener).setPositiveButton(right, listener).show();
        return promise;
    }
}
