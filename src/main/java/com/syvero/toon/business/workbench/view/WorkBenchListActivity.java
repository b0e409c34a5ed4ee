/*
 * A generic list screen. open starts it with a title string and a back-end path as extras;
 * BaseTitleActivity then builds the header from the title and the content as a plain ListView.
 * initDataForActivity then posts the signed-in user's id to that path. Each element of the
 * returned JSON array must be an object with a string "title", which is appended to the list on
 * the main thread. A failed request shows its message as a toast.
 */
package com.syvero.toon.business.workbench.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.syvero.network.common.ToonServiceRxWrapper;
import com.syvero.network.tooncloud.utils.PairlUtil;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.ToastUtil;

import java.util.Collections;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A workbench list (the collection, the companies): the titles the back end gives at the path it is
 * opened with, for the signed-in user (by user id).
 */
public class WorkBenchListActivity extends BaseTitleActivity {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_PATH = "path";

    private ArrayAdapter<String> mAdapter;

    /**
     * The title resource is resolved to text here, so the screen receives a ready string;
     * requestCode comes back to the caller's onActivityResult.
     */
    public static void open(Activity activity, int titleRes, String path, int requestCode) {
        activity.startActivityForResult(new Intent(activity, WorkBenchListActivity.class)
                .putExtra(EXTRA_TITLE, activity.getString(titleRes)).putExtra(EXTRA_PATH, path), requestCode);
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setTitle(getIntent().getStringExtra(EXTRA_TITLE))
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
    }

    @Override
    protected View onCreateContentView() {
        ListView list = new ListView(this);
        // Rows show each string in the platform's one-line layout; the adapter starts empty and is
        // filled by the request in initDataForActivity.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    protected void initDataForActivity() {
        // Runs after onCreateContentView in BaseTitleActivity.onCreate, so mAdapter exists before
        // any result arrives.
        ToonServiceRxWrapper.getInstance().addPostJsonRequest("", getIntent().getStringExtra(EXTRA_PATH),
                Collections.singletonMap("userId", SharedPreferencesUtil.getInstance().getUserId()))
                .flatMap(PairlUtil::toObservable)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object data) {
                        // The data must parse as a JSON array; each item's "title" is added in
                        // order, and ArrayAdapter.add refreshes the list itself.
                        for (JsonElement item : new JsonParser().parse(data.toString()).getAsJsonArray()) {
                            mAdapter.add(item.getAsJsonObject().get("title").getAsString());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ToastUtil.showTextViewPrompt(e.getMessage());
                    }
                });
    }
}
