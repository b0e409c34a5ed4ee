package com.syvero.toon.message.chat.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.toon.im.R;

/**
 * The call's mini window, shown over other apps while the call screen is in the back; a tap
 * brings the call back.
 */
public class VideoChatFloatView extends FrameLayout {
    /** whether the window belongs to a one-to-one call (else a group call) */
    private boolean singleChat;

    public VideoChatFloatView(Context context) {
        super(context);
        ImageView icon = new ImageView(context);
        icon.setImageResource(R.drawable.call_float_window);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setSingleChat(boolean singleChat) {
        this.singleChat = singleChat;
    }
}
