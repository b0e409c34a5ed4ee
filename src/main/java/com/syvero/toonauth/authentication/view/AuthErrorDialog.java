/*
 * Builds an AlertDialog from a Builder. The private constructor reads the Builder's context,
 * optional message and bank flag. The message is the given text or, when none is given, one of two
 * string resources picked by the bank flag. The single OK button calls the listener when one is
 * set.
 */
package com.syvero.toonauth.authentication.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.syvero.toonauth.R;

/**
 * Says that no attempt of a step is left (face check, or bank card with setBankAuth).
 */
public class AuthErrorDialog extends AlertDialog {

    public interface OnDialogClickListener {
        void doOk();
    }

    private AuthErrorDialog(final Builder builder) {
        // setContext must be called before build: the context serves the dialog itself, its
        // resources and the button label.
        super(builder.mContext);
        // Example: setTitleStr left unset and setBankAuth(true) shows auth_error_bank, while with
        // the flag false it shows auth_error_disable; any non-null text overrides both.
        setMessage(builder.mTitleStr != null ? builder.mTitleStr
                : builder.mContext.getString(builder.mBankAuth ? R.string.auth_error_bank : R.string.auth_error_disable));
        setButton(BUTTON_POSITIVE, builder.mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener is optional; without it the button only closes the dialog.
                if (builder.mListener != null) {
                    builder.mListener.doOk();
                }
            }
        });
    }

    public static class Builder {
        private Context mContext;
        private String mTitleStr;
        private boolean mBankAuth;
        private OnDialogClickListener mListener;

        public Builder setContext(Context context) {
            mContext = context;
            return this;
        }

        public Builder setTitleStr(String titleStr) {
            mTitleStr = titleStr;
            return this;
        }

        public Builder setBankAuth(boolean bankAuth) {
            mBankAuth = bankAuth;
            return this;
        }

        public Builder setOnClickListener(OnDialogClickListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The message is fixed at build time, but the OK button reads the builder's listener when
         * clicked, so a later setOnClickListener changes what already-built dialogs call.
         */
        public AuthErrorDialog build() {
            return new AuthErrorDialog(this);
        }
    }
}
