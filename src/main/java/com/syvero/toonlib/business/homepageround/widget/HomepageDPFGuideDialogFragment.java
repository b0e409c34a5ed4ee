package com.syvero.toonlib.business.homepageround.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import com.syvero.toonlib.R;

/**
 * Shown once: the home page of the disabled persons' federation is on, and where to switch back.
 */
public class HomepageDPFGuideDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.homepage_dpf_guide)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
