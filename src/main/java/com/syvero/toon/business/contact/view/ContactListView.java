/*
 * Loads the user's feeds for the stored user id off the main thread and lists their titles,
 * contacts first and groups after, which is the same order contacts() rebuilds for a tap. The
 * loaded Feeds stay in mFeeds, so a tap can map its position back to a feed and open the chat from
 * the first of the user's own feeds.
 */
package com.syvero.toon.business.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.message.chat.view.ChatActivity;
import com.syvero.toon.message.moudle.MessageModel;
import com.syvero.toon.router.provider.feed.TNPFeed;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The user's contacts as the back end holds them: the other users' personal feeds, then the groups
 * the user is a member of; a tap opens the chat of the user's personal feed with one.
 */
public class ContactListView extends ListView implements AdapterView.OnItemClickListener {
    /**
     * Set only when a load succeeds, before the adapter exists, so rows are never shown without
     * it.
     */
    private MessageModel.Feeds mFeeds;

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(this);
    }

    /**
     * Each call starts a new load, and its result replaces the adapter.
     */
    public void load() {
        MessageModel.getInstance().loadFeeds(SharedPreferencesUtil.getInstance().getUserId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MessageModel.Feeds>() {
                    @Override
                    public void call(MessageModel.Feeds feeds) {
                        mFeeds = feeds;
                        List<String> titles = new ArrayList<>();
                        for (TNPFeed feed : contacts()) {
                            titles.add(feed.getTitle());
                        }
                        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
                    }
                }, new Action1<Throwable>() {
                    // A failed load leaves the list as it was.
                    @Override
                    public void call(Throwable e) {
                        // signed out or offline: no contacts
                    }
                });
    }

    private List<TNPFeed> contacts() {
        // Works on a copy, so the Feeds lists are not changed.
        List<TNPFeed> contacts = new ArrayList<>(mFeeds.contacts);
        contacts.addAll(mFeeds.groups);
        return contacts;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mFeeds.feeds must not be empty. Example with 3 contacts and 2 groups: positions 0 to 2
        // pass 52, and position 3 is the first group and passes 53.
        ChatActivity.open(getContext(), mFeeds.feeds.get(0).getFeedId(), contacts().get(position),
                position < mFeeds.contacts.size() ? 52 : 53);
    }
}
