/*
 * Shows one line of text, built from a string resource and the toon number passed in the starting
 * Intent, under a header whose back button finishes the screen.
 */
package com.syvero.toonauth.authentication.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toonauth.R;

/**
 * Tells an authenticated user that the face check of their toon number passed.
 */
public class AuthCheckFaceSuccessActivity extends BaseTitleActivity {
    /**
     * One key shared by the starter and onCreateContentView, so writing and reading the extra stay
     * in step.
     */
    private static final String EXTRA_TOON_NUMBER = "toonNumber";

    public static void startActivityForToonNumber(Activity activity, String toonNumber, String from, String type) {
        activity.startActivity(new Intent(activity, AuthCheckFaceSuccessActivity.class)
                .putExtra(EXTRA_TOON_NUMBER, toonNumber));
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(R.string.facecheck_success).build();
    }

    @Override
    protected View onCreateContentView() {
        TextView text = new TextView(this);
        // The toon number fills the resource's format argument; the content is a bare TextView
        // with no layout file.
        text.setText(getString(R.string.facecheck_success_toon_number, getIntent().getStringExtra(EXTRA_TOON_NUMBER)));
        return text;
    }
}
