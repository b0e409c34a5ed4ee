/*
 * Lists contact search results in the send picker, reusing the contact row with its letter header
 * hidden, and colours the first match of the search text in each name. A tap hands the contact to
 * the listener with no group chat. The search text must be set before rows are bound for the
 * colouring to match.
 */
package com.syvero.toon.message.chat.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseRecyclerAdapter;
import com.syvero.toon.common.base.BaseViewHolder;
import com.syvero.toon.message.chat.bean.SearchGroupInfoBean;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.router.provider.contact.ContactFeed;
import com.toon.im.R;
import com.toon.im.process.chat.TNPFeedGroupChat;

import java.util.List;

/**
 * Search results to send to: contacts, the searched text marked in their names. Tapping one
 * chooses it.
 */
public class ChatChooseSendSearchAdapter extends BaseRecyclerAdapter<ContactFeed> {

    public interface OnChatSendSearchListener {
        void onGoChooseContact(List<ContactFeed> list);

        void onGoChooseChatGroup(List<SearchGroupInfoBean> list);

        void onChatSendMessage(ContactFeed feed, TNPFeedGroupChat chat);
    }

    private OnChatSendSearchListener mListener;
    /**
     * Never null, since setSearchContent turns null into an empty string, so the binding can call
     * indexOf on it.
     */
    private String mSearch = "";

    public ChatChooseSendSearchAdapter(Context context) {
        super(context, null);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mListener != null) {
                    // The group chat argument is always null here; with no listener set, a tap
                    // does nothing.
                    mListener.onChatSendMessage(getItem(position), null);
                }
            }
        });
    }

    public void setChatSendSearchListener(OnChatSendSearchListener listener) {
        mListener = listener;
    }

    public void setSearchContent(String search) {
        mSearch = search == null ? "" : search;
    }

    /** type 1: contacts, the only kind searched here */
    public void setSearchResult(int type, List<ContactFeed> result) {
        // The type is not read, and every call replaces the whole list.
        replaceList(result);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_chat_choose_contact;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ContactFeed feed = getItem(position);
        holder.get(R.id.tv_letter).setVisibility(View.GONE);
        SpannableString name = new SpannableString(String.valueOf(feed.getTitle()));
        // The match is case-sensitive and only the first one counts: for the name "Anna Lee" and
        // the search "Lee", at is 5 and the span covers 5 to 8. A null title becomes the text
        // "null".
        int at = name.toString().indexOf(mSearch);
        // indexOf of an empty string is 0, so this check is what keeps a cleared search from
        // colouring anything.
        if (at >= 0 && !mSearch.isEmpty()) {
            name.setSpan(new ForegroundColorSpan(Color.rgb(0x1E, 0x88, 0xE5)), at, at + mSearch.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) holder.get(R.id.txt_name)).setText(name);
        MessageModel.getInstance().showAvatar(feed.getFeedId(), MessageModel.getInstance().getCardType(
                feed.getFeedId(), feed.getTag()), feed.getAvatarId(), (ImageView) holder.get(R.id.img_icon));
    }
}
