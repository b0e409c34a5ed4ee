/*
 * Lets the user pick members of a group chat and hands their feed ids back to the calling
 * activity. On view setup the arguments supply the caller's feed id, the group id, a selection cap
 * and an optional cap message, and the member request goes to ChatRemoveGroupMemberPresenter;
 * showMembers fills the full list adapter with the members it receives. Tapping a member in the
 * full list or in search results moves it into a horizontal strip of chosen members placed above
 * the list, and tapping it in the strip hands it back through the presenter's onRefresh. The
 * header's right button is enabled only while something is chosen; it returns the chosen ids under
 * "feeds" with RESULT_OK and finishes the activity, while back returns RESULT_CANCELED.
 */
package com.syvero.toon.message.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseRecyclerAdapter;
import com.syvero.toon.common.base.BaseViewHolder;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.ui.view.MyLetterListView;
import com.syvero.toon.common.ui.view.ShapeImageView;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toon.message.chat.adapter.ChatChooseContactAdapter;
import com.syvero.toon.message.chat.adapter.ChatChooseSendSearchAdapter;
import com.syvero.toon.message.chat.bean.SearchGroupInfoBean;
import com.syvero.toon.message.chat.contract.ChatRemoveGroupMemberContract;
import com.syvero.toon.message.chat.presenter.ChatRemoveGroupMemberPresenter;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.router.provider.contact.ContactFeed;
import com.syvero.toon.router.provider.feed.TNPFeed;
import com.toon.im.R;
import com.toon.im.process.chat.TNPFeedGroupChat;

import java.util.ArrayList;
import java.util.List;

public class ChatSelectGroupMembersFragment extends ChooseWithSearchFragment
        implements ChatRemoveGroupMemberContract.View {

    /**
     * Default cap on chosen members, used when the arguments carry no max_selector_count.
     */
    private static final int MAX_COUNT = 50;

    /**
     * Members not yet chosen; a member leaves this list when it is chosen.
     */
    private ChatChooseContactAdapter mTotalAdapter;
    /**
     * Members already chosen; its list is what the header button returns.
     */
    private SelectAdapter mSelectAdapter;
    /**
     * Horizontal strip built in code in initView, visible only while at least one member is
     * chosen.
     */
    private RecyclerView mRcvSelect;
    private ChatRemoveGroupMemberContract.Presenter mPresenter;
    private String mGroupId;
    private String mMyFeedId;
    private int mMaxSelectorCount = MAX_COUNT;
    /**
     * Optional toast text for reaching the cap; when empty the over_group_member_notice string is
     * shown instead.
     */
    private String mMaxSelectorPromptMessage;

    @Override
    protected Header onCreateHeader(RelativeLayout header) {
        Header.Builder builder = new Header.Builder(getActivity(), header);
        builder.setTitle("\u9009\u62e9\u6210\u5458");
        builder.setRightButton(R.string.select,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the chosen list straight to onSelectMembers, which finishes the
                        // activity.
                        onSelectMembers(mSelectAdapter.getList());
                    }
                });
        builder.setBackButton("", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the result cancelled before leaving, so the caller receives no feed ids.
                getActivity().setResult(Activity.RESULT_CANCELED);
                backFragment();
            }
        });

        return builder.build();
    }

    @Override
    void initView(View view) {
        // Must run first, because mMyFeedId and mGroupId set here are the arguments of the member
        // request at the end of this method.
        getBundleData();
        // Nothing is chosen yet, so the select button starts disabled; initRightText enables it
        // later.
        mHeader.setRightBtnEnable(false);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll_chat_choose);
        mRcvSelect = new RecyclerView(getActivity());
        mRcvSelect.setBackgroundResource(R.color.c20);
        mRcvSelect.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mRcvSelect.setLayoutParams(params);
        // Index 0 places the chosen strip above the existing children of the layout.
        ll.addView(mRcvSelect, 0);

        LinearLayoutManager horizontalManger = new LinearLayoutManager(getActivity());
        horizontalManger.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRcvSelect.setLayoutManager(horizontalManger);
        mSelectAdapter = new SelectAdapter(getActivity(), null);
        mRcvSelect.setAdapter(mSelectAdapter);
        mRcvSelect.setVisibility(View.GONE);

        mTotalAdapter = new ChatChooseContactAdapter(getActivity());
        mRecyclerView.setAdapter(mTotalAdapter);

        mPresenter = new ChatRemoveGroupMemberPresenter(this);
        // The members are requested once here; later changes go through onRefresh in
        // onResetMember.
        mPresenter.getGroupMembers(mMyFeedId, mGroupId);
    }

    /**
     * 获取传递过来的数据
     */
    private void getBundleData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mMyFeedId = bundle.getString("myFeedId");
            mGroupId = bundle.getString("talker");
            // A missing key falls back to MAX_COUNT, and a missing bundle leaves the field at its
            // default of the same value.
            mMaxSelectorCount = bundle.getInt("max_selector_count", MAX_COUNT);
            mMaxSelectorPromptMessage = bundle.getString("max_selector_prompt_message");
        }
    }

    @Override
    protected void setViewListener() {
        // The adapters used below are created in initView and are dereferenced here without a null
        // check.
        super.setViewListener();

        mTotalAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onSelectMember(mTotalAdapter.getItem(position));
            }
        });

        mSelectAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onResetMember(mSelectAdapter.getItem(position));
            }
        });

        // Of the three search callbacks only onChatSendMessage acts: tapping a contact in the
        // search results chooses it just like a tap in the full list.
        mSearchAdapter.setChatSendSearchListener(new ChatChooseSendSearchAdapter.OnChatSendSearchListener() {
            @Override
            public void onGoChooseContact(List<ContactFeed> list) {

            }

            @Override
            public void onGoChooseChatGroup(List<SearchGroupInfoBean> list) {

            }

            @Override
            public void onChatSendMessage(ContactFeed feed, TNPFeedGroupChat chat) {
                onSelectMember(feed);
            }
        });

        mLetterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(final String letter, final int position) {
                // The presenter looks up the letter in the full list; setListSection is the view
                // callback that scrolls to the found position.
                mPresenter.setListSection(mTotalAdapter.getList(), letter);
            }
        });
    }

    @Override
    protected void obtainSearchResult(String search) {
        // Ignores the query while the presenter or the full list adapter is still null.
        if (mPresenter == null || mTotalAdapter == null) return;
        // Only unchosen members are searched, since chosen ones have been removed from
        // mTotalAdapter.
        mPresenter.obtainSearchResult(mTotalAdapter.getList(), search);
    }

    /**
     * 显示成员列表
     *
     * @param datas
     */
    @Override
    public void showMembers(List<ContactFeed> datas) {
        // Null and empty lists both show the empty contact view.
        if (datas == null || datas.size() == 0) {
            showEmptyView(false, R.string.chat_empty_contact, R.drawable.icon_empty_contact);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
            // Reattaches the full list adapter if search results were on screen.
            if (!(mRecyclerView.getAdapter() instanceof ChatChooseContactAdapter)) {
                mRecyclerView.setAdapter(mTotalAdapter);
            }
            mTotalAdapter.replaceList(datas);
        }
    }

    @Override
    public void showGetMemberLoadingDialog(String prompt) {
        showSearchLoadingDialog(prompt);
    }

    @Override
    public void cancelGetMemberLoadingDialog() {
        dismissLoadingDialog();
    }

    /**
     * 搜索结果
     *
     * @param searchFeeds
     */
    @Override
    public void showSearchResult(String search, List<ContactFeed> searchFeeds) {
        // An empty result shows the empty view even if the query has since changed.
        if (searchFeeds == null || searchFeeds.size() == 0) {
            showEmptyView(true, R.string.chat_empty_contact, R.drawable.icon_empty_contact);
        } else {
            // Results for a query that no longer matches the search box are dropped, so a slow
            // earlier search cannot overwrite a newer one; results for "ab" arriving after the box
            // reads "abc" are ignored.
            if (TextUtils.equals(search, mEtSearch.getText().toString())) {
                mEmptyView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);

                mSearchAdapter.setSearchContent(search);
                if (!(mRecyclerView.getAdapter() instanceof ChatChooseSendSearchAdapter)) {
                    mRecyclerView.setAdapter(mSearchAdapter);
                }
                mSearchAdapter.setSearchResult(1, searchFeeds);
                // The letter index only fits the full list, so it is hidden while search results
                // show.
                mLetterListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setListSection(int pos) {
        // Assumes the list uses a LinearLayoutManager; offset 0 puts the row at the given position
        // at the top.
        LinearLayoutManager layoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(pos, 0);
    }

    /**
     * 重置成员列表
     */
    @Override
    protected void resetAdapter() {
        super.resetAdapter();

        if (!(mRecyclerView.getAdapter() instanceof ChatChooseContactAdapter)) {
            mRecyclerView.setAdapter(mTotalAdapter);
        }

        // The empty view shows only when both lists are empty; with every member chosen the full
        // list is empty but the strip is not, so no empty view appears.
        if (mTotalAdapter.getItemCount() == 0 && mSelectAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            showEmptyView(false, R.string.chat_empty_contact, R.drawable.icon_empty_contact);
        }
    }

    /**
     * 选中成员，移入已选择列表
     *
     * @param tnpFeed
     */
    private void onSelectMember(ContactFeed tnpFeed) {
        if (tnpFeed != null) {
            if (!(mRecyclerView.getAdapter() instanceof ChatChooseContactAdapter)) {
                mRecyclerView.setAdapter(mTotalAdapter);
            }

            // Compares for equality with the cap: with a cap of 50 and 50 chosen the toast shows
            // and nothing moves, while with 49 chosen the member moves and the count becomes 50.
            if (mSelectAdapter.getItemCount() == mMaxSelectorCount) {
                if (!TextUtils.isEmpty(mMaxSelectorPromptMessage)) {
                    ToastUtil.showTextViewPrompt(mMaxSelectorPromptMessage);
                } else {
                    ToastUtil.showTextViewPrompt(getContext().getString(R.string.over_group_member_notice));
                }
            } else {
                // The removal happens before the duplicate check, so a member already in the strip
                // is still taken out of the full list but not added a second time.
                mTotalAdapter.remove(tnpFeed);

                if (!mSelectAdapter.getList().contains(tnpFeed)) {
                    mSelectAdapter.addListBeanAtEnd(tnpFeed);
                }

                // Clears search focus after a choice, then refreshes the strip visibility and the
                // button label.
                clearOnFocus();
                initRightText();
            }
        }
    }

    /**
     * 删除已选择的成员
     *
     * @param tnpFeed
     */
    private void onResetMember(TNPFeed tnpFeed) {
        if (tnpFeed != null) {
            mSelectAdapter.remove(tnpFeed);
            // Builds a fresh list of the unchosen members plus the returned one and passes it,
            // with the caller's feed id, to the presenter's onRefresh instead of inserting into
            // the adapter directly.
            List<TNPFeed> currentFeeds = new ArrayList<>();
            currentFeeds.addAll(mTotalAdapter.getList());
            currentFeeds.add(tnpFeed);
            mPresenter.onRefresh(currentFeeds, mMyFeedId);
            initRightText();
        }
    }

    private void initRightText() {
        // With 3 chosen the strip shows, the button is enabled and its label becomes the select
        // string followed by "(3)"; with 0 chosen the strip hides, the button is disabled and the
        // plain string is shown.
        int selectCount = mSelectAdapter.getList().size();
        // The isShown check means that once the strip is visible, further choices leave its
        // visibility and the button state as they are.
        if (selectCount > 0 && !mRcvSelect.isShown()) {
            mRcvSelect.setVisibility(View.VISIBLE);
            mHeader.setRightBtnEnable(true);
        } else if (selectCount <= 0){
            mRcvSelect.setVisibility(View.GONE);
            mHeader.setRightBtnEnable(false);
        }
        StringBuilder text = new StringBuilder(getResources().getText(R.string.select));
        if (selectCount > 0) {
            text.append("(").append(selectCount).append(")");
        }
        if (mHeader.getRightButton() != null) {
            mHeader.getRightButton().setText(text.toString());
        }
    }

    /**
     * The presenter is created directly in initView, so nothing is stored here.
     */
    @Override
    public void setPresenter(ChatRemoveGroupMemberContract.Presenter presenter) {

    }

    @Override
    public Context getContext() {
        // Returns the host activity, which is null while the fragment is detached.
        return getActivity();
    }

    /**
     * 回传选中的群成员
     *
     * @param members
     */
    private void onSelectMembers(List<TNPFeed> members) {
        Intent intent = new Intent();
        ArrayList<String> feeds = new ArrayList<>();
        // Only feed ids are returned, in the order the members were added to the strip.
        for (TNPFeed tnFeed : members) {
            feeds.add(tnFeed.getFeedId());
        }
        intent.putStringArrayListExtra("feeds", feeds);
        getActivity().setResult(Activity.RESULT_OK, intent);
        // Finishes the host activity instead of popping the fragment as the back button does.
        getActivity().finish();
    }

    private class SelectAdapter extends BaseRecyclerAdapter<TNPFeed> {

        SelectAdapter(Context context, List<TNPFeed> data) {
            super(context, data);
        }

        @Override
        public int onCreateViewLayoutID(int viewType) {
            return R.layout.item_chat_group_operate_member;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            ShapeImageView icon = (ShapeImageView) holder.get(R.id.img_icon);
            TextView tvName = (TextView) holder.get(R.id.txt_name);
            // The name view is hidden, so the strip shows avatars only even though the title is
            // still set.
            tvName.setVisibility(View.GONE);

            TNPFeed feed = getItem(position);
            if (feed != null) {
                tvName.setText(feed.getTitle());
                // The card type derived from feed id and tag is passed with the feed id and avatar
                // id to showAvatar, which fills the icon.
                String cardType = MessageModel.getInstance().getCardType(feed.getFeedId(), feed.getTag());
                MessageModel.getInstance().showAvatar(feed.getFeedId(),
                        cardType, feed.getAvatarId(), icon);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Feeds the right button's current enabled state back through setRightBtnEnable on each
        // resume.
        if(mHeader.getRightButton().isEnabled()){
            mHeader.setRightBtnEnable(true);
        }else{
            mHeader.setRightBtnEnable(false);
        }
    }
}
