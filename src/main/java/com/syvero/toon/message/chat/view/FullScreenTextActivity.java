/*
 * Shows one chat text message full screen, turning bracketed emoji tokens and links into spans,
 * and offers copy, forward and collect actions for it. onCreate binds the views, routes every
 * click to onClick, then reads the "messageBean" message object and the "message" text from the
 * intent extras. The message object drives all three actions: copying takes its text body,
 * forwarding passes it to ChatModel's send list, and collecting sends its formatted body to
 * MessageModel and toasts when the reply carries a collect id. Tapping the text closes the screen
 * with the same animation as back.
 */
package com.syvero.toon.message.chat.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;

import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toon.message.chat.customviews.AutoLinkTextView;
import com.syvero.toon.message.chat.model.ChatModel;
import com.syvero.toon.message.moudle.MessageModel;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.toon.gif.MultiCallback;
import com.toon.im.R;
import com.toon.im.utils.log.IMLog;
import com.toon.tnim.body.CommonBody;
import com.toon.tnim.message.CTNMessage;
import com.toon.tnim.message.MessageBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FullScreenTextActivity extends Activity implements View.OnClickListener {

    private AutoLinkTextView mChatTextTxt;
    private LinearLayout mCopyLayout;
    private LinearLayout mResendLayout;
    private LinearLayout mStarLayout;

    /**
     * Filled by getExpressionString with the emoji drawables found in the text; mMultiCallback is
     * passed alongside.
     */
    private List<Drawable> mGifDrawables;
    private MultiCallback mMultiCallback;
    private CTNMessage messageBean;

    /**
     * Request code passed when opening the forward list.
     */
    private final int CHAT_RELAY_REQUEST = 1010;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_text);
        initView();
        setView();
        // Runs last because it needs mChatTextTxt from initView.
        initTextContent();
    }

    private void initView() {
        mChatTextTxt = (AutoLinkTextView) findViewById(R.id.textContent);
        mCopyLayout = (LinearLayout) findViewById(R.id.copy_layout);
        mResendLayout = (LinearLayout) findViewById(R.id.resend_layout);
        mStarLayout = (LinearLayout) findViewById(R.id.star_layout);
    }

    private void setView() {
        mChatTextTxt.setOnClickListener(this);
        mCopyLayout.setOnClickListener(this);
        mResendLayout.setOnClickListener(this);
        mStarLayout.setOnClickListener(this);
    }

    private void initTextContent() {
        mGifDrawables = new ArrayList<>();
        mMultiCallback = new MultiCallback(true);
        messageBean = (CTNMessage) getIntent().getExtras().getSerializable("messageBean");
        String message = getIntent().getExtras().getString("message");
        // Lets long text scroll inside its view.
        mChatTextTxt.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Matches a bracket holding one to three characters that are not brackets: "[ab]" matches,
        // while "[abcd]" and "[]" do not.
        String regex = "\\[[^\\[\\]]{1,3}\\]";
        try {
            // Emoji tokens are replaced first, and matchUrl then adds link spans on top of that
            // result.
            SpannableString spannable = mChatTextTxt.matchUrl(MessageModel.getInstance().getExpressionString(message, regex, mGifDrawables, mMultiCallback));
            mChatTextTxt.setIsUnderLine(false);
            mChatTextTxt.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback keeps link spans but leaves emoji tokens as plain text.
            SpannableString spannable = mChatTextTxt.matchUrl(new SpannableString(message));
            mChatTextTxt.setIsUnderLine(false);
            mChatTextTxt.setText(spannable);
            IMLog.log_e("MessageTextLeftHolder", e, "emoji match error");
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Applies the closing animation after finish().
        overridePendingTransition(R.anim.popwindow_alpha_in, R.anim.album_popup_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.copy_layout) {
            copyMsg();
        } else if (id == R.id.resend_layout) {
            // Forwards the whole message object, using the feed id stored on the message as the
            // sender.
            new ChatModel().openChatSendList(this, messageBean.getMyFeedId(), messageBean, false, CHAT_RELAY_REQUEST);
        } else if (id == R.id.star_layout) {
            collectMessage();
        } else if (id == R.id.textContent) {
            // A tap on the text leaves the screen, the same as back.
            onBackPressed();
        }
    }

    private void copyMsg() {
        int type = messageBean.getContentType();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            ClipData clip = null;
            MessageBody body = messageBean.getMsgBody();
            if (body == null) {
                return;
            }
            // only text messages can be copied
            switch (type) {
                // Content type 1 is the only case handled, and its body is cast to TextBody; any
                // other type returns without touching the clipboard or showing the toast.
                case 1:
                    clip = ClipData.newPlainText("chat_text", ((CommonBody.TextBody) body).getText());
                    break;
                default:
                    return;
            }
            clipboard.setPrimaryClip(clip);
            ToastUtil.showTextViewPrompt(R.string.message_has_copy);
        }
    }

    public void collectMessage() {
        if (messageBean == null || messageBean.getMsgBody() == null) {
            return;
        }
        // The body is serialized and then re-parsed so that an empty picUrl field can be added; if
        // it is not JSON the exception is logged and the original string is sent.
        String content = messageBean.getMsgBody().formatBody();
        String picUrl = "";
        try {
            JSONObject object = new JSONObject(content);
            object.put("picUrl", picUrl);
            content = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String from;
        // An isMyMsg of 0 takes getFeedId as the sender, and any other value takes getMyFeedId.
        if (messageBean.isMyMsg() == 0) {
            from = messageBean.getFeedId();
        } else {
            from = messageBean.getMyFeedId();
        }
        // The content type is sent as its decimal string, so 1 becomes "1".
        MessageModel.getInstance().addCollection(SharedPreferencesUtil.getInstance().getUserId(), messageBean.getMsgId(), String.valueOf(messageBean.getContentType()),
                content, from, null, messageBean.getMyFeedId(), new Resolve<Observable<String>>() {
                    @Override
                    public void call(Observable<String> strings) {
                        // The request runs on the computation scheduler and its reply is handled
                        // on the main thread, where the toast can be shown.
                        strings.subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onNext(String s) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(s);
                                            // The toast is shown when the response carries a
                                            // collect id. A parse failure is only logged.
                                            if (s != null && !TextUtils.isEmpty(jsonObject.optString("collectId"))) {
                                                ToastUtil.showTextViewPrompt(R.string.message_has_collect);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                    }
                }, new Reject() {
                    @Override
                    public void call(Exception e) {
                    }
                });
    }
}
