/*
 * Builds a prompt dialog from two flags kept in its arguments. needL3 picks the L3 or L2 message.
 * isPrimaryAuthed sets both the positive button's label and where it leads: the level page when
 * true, the introduction when false. Cancel only closes the dialog.
 */
package com.syvero.toonauth.authentication.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.syvero.toonauth.R;

/**
 * Tells that a service needs a higher real-name level and offers to go and get it: the level page
 * for a primary (L2) user, the introduction otherwise.
 */
public class AuthPromptDialog extends DialogFragment {
    private static final String NEED_L3 = "needL3";
    private static final String PRIMARY_AUTHED = "isPrimaryAuthed";

    /**
     * The flags go into the argument Bundle, not fields, because the framework re-creates a
     * DialogFragment with only its arguments, so dialogs must be made through this method.
     */
    public static AuthPromptDialog newInstance(boolean needL3, boolean isPrimaryAuthed) {
        Bundle args = new Bundle();
        args.putBoolean(NEED_L3, needL3);
        args.putBoolean(PRIMARY_AUTHED, isPrimaryAuthed);
        AuthPromptDialog dialog = new AuthPromptDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        boolean needL3 = getArguments().getBoolean(NEED_L3);
        // This flag is final because the click listener below reads it; needL3 only shapes the
        // message.
        final boolean primaryAuthed = getArguments().getBoolean(PRIMARY_AUTHED);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.prompt)
                .setMessage(needL3 ? R.string.auth_prompt_need_l3 : R.string.auth_prompt_need_l2)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(primaryAuthed ? R.string.auth_prompt_upgrade : R.string.auth_prompt_go,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The target screen is started from the hosting activity as it is
                                // at click time, with mode 0 in both branches.
                                if (primaryAuthed) {
                                    AuthLevelActivity.startActivity(getActivity(), 0);
                                } else {
                                    AuthenticationIntroduceActivity.startActivity(getActivity(), 0);
                                }
                            }
                        })
                .create();
    }
}
