/*
 * Runs in one of two modes, chosen by whether the starting Intent has a mode extra. List mode
 * shows the user's added units and offers an add button; add mode shows the units under the given
 * parent. The add button reopens this same activity in add mode for a result. Picking a unit there
 * sends addPrimaryUnit and finishes with RESULT_OK, and the list screen then reloads. Every
 * request goes through load, which runs it on the io scheduler, handles the reply on the main
 * thread, and keeps the subscription so that onDestroy can drop it.
 */
package com.syvero.toon.governmentcontact.view;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toon.governmentcontact.bean.GovernmentUnitInfo;
import com.syvero.toon.governmentcontact.bean.GovernmentUnitInput;
import com.syvero.toon.governmentcontact.bean.GovernmentUnitOutput;
import com.syvero.toon.governmentcontact.model.GovernmentModel;
import com.syvero.toon.governmentcontact.provider.GovernmentProvider;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The government contacts: the units the user added (a tap dials one), or with a mode the units to
 * add (a tap adds one and closes).
 */
public class GovernmentUnitActivity extends BaseTitleActivity {
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PARENT_ID = "parentId";
    /**
     * Request code for the add-mode screen, checked again in onActivityResult.
     */
    private static final int REQUEST_ADD = 273;
    private final GovernmentModel mModel = new GovernmentModel();
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();
    private final List<GovernmentUnitInfo> mUnits = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    /**
     * Set in onCreateHeader and read later by the row click handler and initDataForActivity. It
     * stays false until onCreateHeader runs.
     */
    private boolean mAddMode;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        // Any mode value, even an empty one, selects add mode; the value itself is never read.
        mAddMode = getIntent().getStringExtra(EXTRA_MODE) != null;
        Header.Builder builder = new Header.Builder(this, headerLayout)
                .setTitle(mAddMode ? R.string.government_add : R.string.contact_government)
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        // Only list mode gets the right button, so add mode cannot open a further add screen.
        if (!mAddMode) {
            builder.setRightButton(R.string.government_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts this activity in add mode for a result, with parent id "0".
                    // REQUEST_ADD lets onActivityResult recognise the return.
                    new GovernmentProvider().openAddOtherGovernmentUnit(GovernmentUnitActivity.this, "add_mode_contact", "0", REQUEST_ADD);
                }
            });
        }
        return builder.build();
    }

    @Override
    protected View onCreateContentView() {
        ListView list = new ListView(this);
        list.setId(R.id.government_list);
        // Rows show plain strings, and mUnits holds the matching units in the same order, so a
        // row's position indexes mUnits.
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on load filling mUnits and the adapter together.
                GovernmentUnitInfo unit = mUnits.get(position);
                if (mAddMode) {
                    GovernmentUnitInput input = input();
                    input.setUnitId(unit.getUnitId());
                    // Here added is true, so a successful reply closes the screen with RESULT_OK
                    // instead of refilling the list.
                    load(mModel.addPrimaryUnit(input), true);
                } else {
                    // Opens the dialer with the number filled in; the user still has to place the
                    // call.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + unit.getPhone())));
                }
            }
        });
        return list;
    }

    @Override
    protected void initDataForActivity() {
        GovernmentUnitInput input = input();
        // When started by openGovernmentContactList there is no parent extra, so parentId stays
        // null.
        input.setParentId(getIntent().getStringExtra(EXTRA_PARENT_ID));
        load(mAddMode ? mModel.queryPrimaryUnits(input) : mModel.queryAddedPrimaryUnits(input), false);
    }

    private GovernmentUnitInput input() {
        GovernmentUnitInput input = new GovernmentUnitInput();
        // An empty string when no user id has been saved, which is the SharedPreferencesUtil
        // default.
        input.setUserId(SharedPreferencesUtil.getInstance().getUserId());
        return input;
    }

    private void load(Observable<GovernmentUnitOutput> request, final boolean added) {
        // Kept in mSubscriptions so that onDestroy can unsubscribe before a late reply reaches a
        // finished screen.
        mSubscriptions.add(request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GovernmentUnitOutput>() {
                    @Override
                    public void call(GovernmentUnitOutput output) {
                        if (added) {
                            setResult(RESULT_OK);
                            finish();
                            return;
                        }
                        // Both lists are cleared and refilled together so that positions keep
                        // matching. A null unit list leaves the screen empty.
                        mUnits.clear();
                        mAdapter.clear();
                        if (output.getUnits() != null) {
                            mUnits.addAll(output.getUnits());
                        }
                        for (GovernmentUnitInfo unit : mUnits) {
                            // Each row shows the name and the phone on two lines.
                            mAdapter.add(unit.getUnitName() + "\n" + unit.getPhone());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // Every error shows the same message and leaves the current list
                        // unchanged.
                        ToastUtil.showTextViewPrompt(R.string.network_error_unknown);
                    }
                }));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the added units only when the add screen finished with RESULT_OK. Backing out
        // returns RESULT_CANCELED and changes nothing.
        if (requestCode == REQUEST_ADD && resultCode == RESULT_OK) {
            initDataForActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // clear unsubscribes all pending requests, so no reply callback runs after the screen is
        // gone.
        mSubscriptions.clear();
        super.onDestroy();
    }
}
