/*
 * Loads a group's members from the server, drops the current user's own feed, and orders the rest
 * by the uppercase pinyin of their titles, with any title whose pinyin does not start with A–Z
 * grouped under "#" at the end. getGroupMembers does the work off the main thread and hands the
 * view the sorted list, or null on any failure. onRefresh sorts a list the screen already holds by
 * the same rule. setListSection and obtainSearchResult read the titlePinYin that sort writes into
 * each member, so their lists must have passed through sort first. letter is the one rule shared
 * by the section index and the "#" placement.
 */
package com.syvero.toon.message.chat.presenter;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.network.tooncloud.utils.PairlUtil;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toon.message.chat.contract.ChatRemoveGroupMemberContract;
import com.syvero.toon.router.provider.contact.ContactFeed;
import com.syvero.toon.router.provider.feed.TNPFeed;
import com.toon.im.R;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ChatRemoveGroupMemberPresenter implements ChatRemoveGroupMemberContract.Presenter {

    private static final String DOMAIN = "api.app.example";
    private static final String URL_GROUP_MEMBERS = "/group/getGroupMembers";

    private final ChatRemoveGroupMemberContract.View mView;

    public ChatRemoveGroupMemberPresenter(ChatRemoveGroupMemberContract.View view) {
        mView = view;
        // The view receives this presenter here, so constructing the presenter is all it takes to
        // wire the pair together.
        mView.setPresenter(this);
    }

    @Override
    public void getGroupMembers(final String myFeedId, String groupId) {
        // Both the success and the error callbacks below cancel this dialog, so it is dismissed
        // whichever way the request ends.
        mView.showGetMemberLoadingDialog(mView.getContext().getString(R.string.chat_loading_members));
        Map<String, String> input = new HashMap<>();
        input.put("feedId", myFeedId);
        input.put("groupId", groupId);
        ToonServiceRxWrapper.getInstance().addPostJsonRequest(DOMAIN, URL_GROUP_MEMBERS, input)
                .flatMap(new Func1<Pair<MetaBean, Object>, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Pair<MetaBean, Object> pair) {
                        // An error emitted by this observable, like any failure later in the
                        // chain, ends in the error callback below.
                        return PairlUtil.toObservable(pair);
                    }
                }).map(new Func1<Object, List<ContactFeed>>() {
                    @Override
                    public List<ContactFeed> call(Object data) {
                        // The data is turned back into text with toString and parsed as a JSON
                        // list. Because subscribeOn(io) comes after this map and observeOn(main)
                        // comes later still, both the parsing and the pinyin sorting run on the io
                        // thread.
                        return sort(new Gson().<List<ContactFeed>>fromJson(data.toString(),
                                new TypeToken<List<ContactFeed>>() { }.getType()), myFeedId);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ContactFeed>>() {
                    @Override
                    public void call(List<ContactFeed> members) {
                        mView.cancelGetMemberLoadingDialog();
                        mView.showMembers(members);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        mView.cancelGetMemberLoadingDialog();
                        // Null tells the view that loading failed. An empty list only means that
                        // no member other than the current user came back.
                        mView.showMembers(null);
                    }
                });
    }

    @Override
    public void setListSection(List<ContactFeed> members, String letter) {
        // Sorting places each section's members together, so the first match is the top of that
        // section. For example, "#" finds the first non-letter name at the end of the list. With
        // no match, the list position is left as it is.
        for (int i = 0; i < members.size(); i++) {
            if (letter(members.get(i)).equals(letter)) {
                mView.setListSection(i);
                return;
            }
        }
    }

    @Override
    public void obtainSearchResult(List<ContactFeed> members, String search) {
        List<ContactFeed> result = new ArrayList<>();
        for (ContactFeed member : members) {
            // Matches either the raw title, case sensitively, or the uppercase pinyin against the
            // uppercased query, so "zh" finds a member whose pinyin begins "ZH". A null title is
            // compared as the text "null".
            if (String.valueOf(member.getTitle()).contains(search)
                    || member.getTitlePinYin().contains(search.toUpperCase(Locale.US))) {
                result.add(member);
            }
        }
        mView.showSearchResult(search, result);
    }

    @Override
    public void onRefresh(List<TNPFeed> feeds, String myFeedId) {
        // Each feed must really be a ContactFeed, or this cast throws ClassCastException.
        List<ContactFeed> members = new ArrayList<>();
        for (TNPFeed feed : feeds) {
            members.add((ContactFeed) feed);
        }
        mView.showMembers(sort(members, myFeedId));
    }

    /** the first letter of a member's pinyin, or "#" */
    public static String letter(ContactFeed member) {
        // An empty pinyin and any first character outside uppercase A–Z both map to "#". For
        // example, "7UP" gives "#" and "ANNA" gives "A".
        char first = member.getTitlePinYin().isEmpty() ? '#' : member.getTitlePinYin().charAt(0);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /** the members but myFeedId, each with the pinyin of its title, by pinyin ("#" last) */
    static List<ContactFeed> sort(List<ContactFeed> members, String myFeedId) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        // Without tones the readings are plain letters, so the pinyin strings compare
        // alphabetically.
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        List<ContactFeed> sorted = new ArrayList<>();
        for (ContactFeed member : members) {
            // Removes every entry whose feed id is the current user's, so the user never appears
            // in the list.
            if (member.getFeedId().equals(myFeedId)) {
                continue;
            }
            StringBuilder pinyin = new StringBuilder();
            // A null title becomes the text "null", which turns into the pinyin "NULL" and sorts
            // under N.
            for (char c : String.valueOf(member.getTitle()).toCharArray()) {
                String[] readings = null;
                try {
                    // Returns null for a character that is not Chinese. A character with several
                    // readings gives several, and only the first is used.
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (Exception e) {
                    // not a Chinese character: kept as it is
                }
                pinyin.append(readings == null || readings.length == 0 ? String.valueOf(c) : readings[0]);
            }
            // Uppercasing with Locale.US gives the A–Z range that letter tests and the case that
            // the search compares against. The member objects passed in are changed in place.
            member.setTitlePinYin(pinyin.toString().toUpperCase(Locale.US));
            sorted.add(member);
        }
        Collections.sort(sorted, new Comparator<ContactFeed>() {
            @Override
            public int compare(ContactFeed a, ContactFeed b) {
                boolean aOther = letter(a).equals("#");
                boolean bOther = letter(b).equals("#");
                // "#" members sort after all letter members, and within each group by
                // String.compareTo, which orders by character code. For example, "BOB" comes
                // before "ZED", which comes before "123".
                return aOther != bOther ? (aOther ? 1 : -1) : a.getTitlePinYin().compareTo(b.getTitlePinYin());
            }
        });
        return sorted;
    }
}
