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
 * What real-name authentication is and the levels it gives, for a user not yet authenticated.
 */
public class AuthenticationIntroduceActivity extends BaseTitleActivity {

    public static void startActivity(Activity activity, int mode) {
        activity.startActivity(new Intent(activity, AuthenticationIntroduceActivity.class));
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setBackButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }).setTitle(R.string.auth_introduce_title).build();
    }

    @Override
    protected View onCreateContentView() {
        TextView content = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        content.setText(R.string.auth_introduce_content);
        return content;
    }
}
