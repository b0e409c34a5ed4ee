package com.syvero.toon.message.moudle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.ImageView;

import android.support.v4.util.Pair;

import com.google.gson.Gson;
import com.solbeto.router.Reject;
import com.solbeto.router.Resolve;
import com.syvero.content.util.TrendsModelUtil;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.toon.common.toontnp.common.MetaBean;
import com.syvero.toon.common.utils.AppContextUtils;
import com.syvero.toon.core.utils.toonimageloader.ToonDisplayImageConfig;
import com.syvero.toon.core.utils.toonimageloader.ToonImageLoader;
import com.syvero.toon.router.provider.feed.TNPFeed;
import com.toon.gif.MultiCallback;
import com.toon.im.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Func1;

/**
 * The message module's model: feeds, avatars, expressions, dialogs and the collection.
 */
public class MessageModel {

    private static final MessageModel INSTANCE = new MessageModel();
    private static final String DOMAIN = "api.app.example";
    private static final String URL_ADD_COLLECTION = "/collection/addCollection";
    private static final String URL_GET_MY_FEEDS = "/feed/getMyFeeds";
    private static final ToonDisplayImageConfig AVATAR = new ToonDisplayImageConfig.Builder()
            .showImageForEmptyUri(R.drawable.call_default_avatar).showImageOnLoading(R.drawable.call_default_avatar)
            .showImageOnFail(R.drawable.call_default_avatar).cacheInMemory(true).build();

    public static MessageModel getInstance() {
        return INSTANCE;
    }

    /** the feeds known on this device, kept as JSON under their feed id */
    private static SharedPreferences feeds() {
        return AppContextUtils.getAppContext().getSharedPreferences("feeds", Context.MODE_PRIVATE);
    }

    /** A known feed, or null. */
    public TNPFeed getFeedByFeedId(String feedId) {
        String json = TextUtils.isEmpty(feedId) ? null : feeds().getString(feedId, null);
        return json == null ? null : new Gson().fromJson(json, TNPFeed.class);
    }

    /** the known feeds of a user */
    public List<TNPFeed> getFeedsOfUser(String userId) {
        List<TNPFeed> list = new ArrayList<>();
        for (Object json : feeds().getAll().values()) {
            TNPFeed feed = new Gson().fromJson((String) json, TNPFeed.class);
            if (!TextUtils.isEmpty(userId) && userId.equals(feed.getUserId())) {
                list.add(feed);
            }
        }
        return list;
    }

    /** A user's feeds (their cards, the personal one first), their contacts' feeds and their groups. */
    public static class Feeds {
        public List<TNPFeed> feeds;
        public List<TNPFeed> contacts;
        public List<TNPFeed> groups;
    }

    /** Asks the back end for the user's feeds, when subscribed; the user's and their contacts' feeds are kept. */
    public Observable<Feeds> loadFeeds(String userId) {
        return ToonServiceRxWrapper.getInstance()
                .addPostJsonRequest(DOMAIN, URL_GET_MY_FEEDS, Collections.singletonMap("userId", userId))
                .flatMap(new Func1<Pair<MetaBean, Object>, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Pair<MetaBean, Object> pair) {
                        return TrendsModelUtil.toObservable(pair);
                    }
                }).map(new Func1<Object, Feeds>() {
                    @Override
                    public Feeds call(Object data) {
                        Feeds feeds = new Gson().fromJson(data.toString(), Feeds.class);
                        SharedPreferences.Editor known = feeds().edit();
                        for (List<TNPFeed> list : Arrays.asList(feeds.feeds, feeds.contacts)) {
                            for (TNPFeed feed : list) {
                                known.putString(feed.getFeedId(), new Gson().toJson(feed));
                            }
                        }
                        known.commit();
                        return feeds;
                    }
                });
    }

    /** A message the user can only close; the resolve gets 0 when it is closed. */
    public void showDialogWithNoBtn(Context context, String title, String msg, final Resolve<Integer> resolve) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        resolve.call(0);
                    }
                }).show();
    }

    /** Two buttons: the resolve gets 2 for the left one, 1 for the right one. */
    public void showDialogWithNoTitle(Context context, String msg, String leftBtn, String rightBtn, boolean cancelable,
                                      final Resolve<Integer> resolve) {
        new AlertDialog.Builder(context).setMessage(msg).setCancelable(cancelable)
                .setNegativeButton(leftBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resolve.call(2);
                    }
                })
                .setPositiveButton(rightBtn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resolve.call(1);
                    }
                }).show();
    }

    /** The card type a feed id carries before its "_" (as "c" in "c_1001"), else the tag. */
    public String getCardType(String feedId, String tag) {
        int i = feedId == null ? -1 : feedId.indexOf('_');
        return i > 0 ? feedId.substring(0, i) : tag;
    }

    /** the picture at avatarId (an address), or the default avatar */
    public void showAvatar(String feedId, String cardType, String avatarId, ImageView view) {
        ToonImageLoader.getInstance().displayImage(avatarId, view, AVATAR);
    }

    /**
     * The text with each known expression (a match of the pattern that is in chat_expressions)
     * drawn as its image; the images are added to drawables and given the callback.
     */
    public SpannableString getExpressionString(String text, String pattern, List<Drawable> drawables,
                                               MultiCallback callback) {
        Context context = AppContextUtils.getAppContext();
        List<String> known = Arrays.asList(context.getResources().getStringArray(R.array.chat_expressions));
        SpannableString spannable = new SpannableString(text);
        Matcher m = Pattern.compile(pattern).matcher(text);
        while (m.find()) {
            if (known.contains(m.group())) {
                Drawable d = context.getResources().getDrawable(R.drawable.chat_expression);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                d.setCallback(callback);
                drawables.add(d);
                spannable.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Stars a message for the user: the resolve gets the request, which gives the reply's data as
     * JSON ({"collectId":...}) when subscribed. Without a signed-in user the reject is called.
     */
    public void addCollection(String userId, String msgId, String contentType, String content, String from,
                              String sourceUrl, String myFeedId, Resolve<Observable<String>> resolve, Reject reject) {
        if (TextUtils.isEmpty(userId)) {
            reject.call(new IllegalStateException("no user signed in"));
            return;
        }
        Map<String, String> input = new HashMap<>();
        input.put("userId", userId);
        input.put("msgId", msgId);
        input.put("contentType", contentType);
        input.put("content", content);
        input.put("from", from);
        input.put("sourceUrl", sourceUrl);
        input.put("feedId", myFeedId);
        resolve.call(ToonServiceRxWrapper.getInstance().addPostJsonRequest(DOMAIN, URL_ADD_COLLECTION, input)
                .flatMap(new Func1<Pair<MetaBean, Object>, Observable<Object>>() {
                    @Override
                    public Observable<Object> call(Pair<MetaBean, Object> pair) {
                        return TrendsModelUtil.toObservable(pair);
                    }
                }).map(new Func1<Object, String>() {
                    @Override
                    public String call(Object data) {
                        return data.toString();
                    }
                }));
    }
}
