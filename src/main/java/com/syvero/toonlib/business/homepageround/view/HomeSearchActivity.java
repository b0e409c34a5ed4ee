/*
 * Each edit of the input posts its trimmed text to the search call, dropping any search still
 * pending, and the titles of the apps found fill a plain list. mApps keeps the found apps in the
 * same order as the list's rows, so a row's position picks the app that
 * CustomHomePagePresenter.openApp opens.
 */
package com.syvero.toonlib.business.homepageround.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toonlib.R;
import com.syvero.toonlib.business.homepageround.bean.FirstPageInfo;
import com.syvero.toonlib.business.homepageround.presenter.CustomHomePagePresenter;

import java.util.Collections;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The home page's search: the apps whose title holds the words typed; a tap opens one.
 */
public class HomeSearchActivity extends BaseTitleActivity {
    /**
     * Starts empty; it is replaced by each result and indexed by list position.
     */
    private FirstPageInfo[] mApps = new FirstPageInfo[0];
    private ArrayAdapter<String> mAdapter;
    /**
     * The pending search, kept so a newer one or onDestroy can unsubscribe it.
     */
    private Subscription mSearch;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setTitle(R.string.homepage_search_title)
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
    }

    @Override
    protected View onCreateContentView() {
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setId(R.id.home_search_input);
        input.setHint(R.string.homepage_search_hidetext);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, deletions included; an emptied box sends an empty keyword.
                search(s.toString().trim());
            }
        });
        content.addView(input);
        ListView list = new ListView(this);
        list.setId(R.id.home_search_list);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Valid because mApps and the adapter are filled together from the same array.
                CustomHomePagePresenter.openApp(HomeSearchActivity.this, mApps[position]);
            }
        });
        content.addView(list);
        return content;
    }

    private void search(String keyword) {
        if (mSearch != null) {
            // Drops the older search so its late answer cannot overwrite newer results.
            mSearch.unsubscribe();
        }
        // The body is a one-entry object holding the keyword.
        Map<String, String> input = Collections.singletonMap("keyword", keyword);
        mSearch = CustomHomePagePresenter.post("/homepage/searchApp", input, FirstPageInfo[].class)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FirstPageInfo[]>() {
                    @Override
                    public void call(FirstPageInfo[] apps) {
                        // The array and the rows are replaced together on the main thread, which
                        // keeps positions aligned.
                        mApps = apps;
                        mAdapter.clear();
                        for (FirstPageInfo app : apps) {
                            mAdapter.add(app.getAppTitle());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // On failure the list is emptied and no toast is shown.
                        mAdapter.clear();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (mSearch != null) {
            // Stops a pending search so it cannot touch the adapter after the screen is gone.
            mSearch.unsubscribe();
        }
        super.onDestroy();
    }
}
