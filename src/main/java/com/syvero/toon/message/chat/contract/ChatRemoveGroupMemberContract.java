package com.syvero.toon.message.chat.contract;

import android.content.Context;

import com.syvero.toon.router.provider.contact.ContactFeed;
import com.syvero.toon.router.provider.feed.TNPFeed;

import java.util.List;

/**
 * A list of a group's members to choose from: loaded from the back end, sorted by the pinyin of
 * their names, indexed by its first letter and searchable.
 */
public interface ChatRemoveGroupMemberContract {

    interface View {
        void showMembers(List<ContactFeed> members);

        void showGetMemberLoadingDialog(String prompt);

        void cancelGetMemberLoadingDialog();

        void showSearchResult(String search, List<ContactFeed> result);

        /** scrolls the list to the position */
        void setListSection(int position);

        void setPresenter(Presenter presenter);

        Context getContext();
    }

    interface Presenter {
        /** the group's members but myFeedId */
        void getGroupMembers(String myFeedId, String groupId);

        /** the first member under the letter */
        void setListSection(List<ContactFeed> members, String letter);

        void obtainSearchResult(List<ContactFeed> members, String search);

        /** shows the feeds (all ContactFeeds) sorted again, but myFeedId */
        void onRefresh(List<TNPFeed> feeds, String myFeedId);
    }
}
