/*
 * Builds an AlertDialog whose buttons forward to one listener: OK calls doOk, and cancel calls
 * doCancle. The cancel button is added only when singleButton is false. The OK colour is applied
 * in onCreate, once the button views exist.
 */
package com.syvero.toonauth.authentication.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.syvero.toonauth.R;

/**
 * A title, a text and an OK button (coloured when a colour is given), with a cancel button
 * unless singleButton.
 */
public class AuthenticationResponseDialog extends AlertDialog {
    /**
     * A colour int for the OK text; 0 means keep the theme's colour.
     */
    private final int mOkColor;

    public interface OnDialogClickListener {
        void doOk();

        void doCancle();
    }

    public AuthenticationResponseDialog(Context context, boolean singleButton, String title, String content,
                                        String okText, OnDialogClickListener listener) {
        // Delegates with okColor 0, so the OK button keeps its default colour.
        this(context, singleButton, title, content, okText, listener, 0);
    }

    public AuthenticationResponseDialog(Context context, boolean singleButton, String title, String content,
                                        String okText, final OnDialogClickListener listener, int okColor) {
        super(context);
        mOkColor = okColor;
        setTitle(title);
        setMessage(content);
        setButton(BUTTON_POSITIVE, okText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // listener must not be null, since both buttons call it without a check.
                listener.doOk();
            }
        });
        if (!singleButton) {
            setButton(BUTTON_NEGATIVE, context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.doCancle();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getButton returns the view only after super.onCreate has built the layout, hence this
        // order.
        if (mOkColor != 0) {
            getButton(BUTTON_POSITIVE).setTextColor(mOkColor);
        }
    }
}
