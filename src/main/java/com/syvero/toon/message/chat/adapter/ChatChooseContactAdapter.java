/*
 * Binds the contact rows of a member picker: a letter header, the name and the avatar, with the
 * header shown only on the first row of each letter run.
 */
package com.syvero.toon.message.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseRecyclerAdapter;
import com.syvero.toon.common.base.BaseViewHolder;
import com.syvero.toon.message.chat.presenter.ChatRemoveGroupMemberPresenter;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.router.provider.contact.ContactFeed;
import com.toon.im.R;

/**
 * Contacts sorted by pinyin, each letter's first one under the letter.
 */
public class ChatChooseContactAdapter extends BaseRecyclerAdapter<ContactFeed> {

    public ChatChooseContactAdapter(Context context) {
        super(context, null);
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_chat_choose_contact;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ContactFeed feed = getItem(position);
        String letter = ChatRemoveGroupMemberPresenter.letter(feed);
        TextView tvLetter = holder.get(R.id.tv_letter);
        tvLetter.setText(letter);
        // The header shows at row 0 and wherever the letter differs from the row above. With rows
        // A, A, B, only rows 0 and 2 show one, so same-letter contacts must sit together.
        // getItem(position - 1) runs only when position is above 0.
        tvLetter.setVisibility(position == 0 || !letter.equals(ChatRemoveGroupMemberPresenter.letter(
                getItem(position - 1))) ? View.VISIBLE : View.GONE);
        ((TextView) holder.get(R.id.txt_name)).setText(feed.getTitle());
        MessageModel.getInstance().showAvatar(feed.getFeedId(), MessageModel.getInstance().getCardType(
                feed.getFeedId(), feed.getTag()), feed.getAvatarId(), (ImageView) holder.get(R.id.img_icon));
    }
}
