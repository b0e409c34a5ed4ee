/*
 * Loads a certificate's detail for the "token" and "ecard_id" extras when the base activity calls
 * initDataForActivity, stores it in mDetail and shows its matters and apps as rows of one
 * RecyclerView. The remove button in the header makes no request: it returns RESULT_OK with the
 * Intent built by removal and finishes, leaving the removal to the caller. Subclasses change what
 * is shown by overriding showDetail and what goes back by overriding removal, using the protected
 * mList and mDetail.
 */
package com.syvero.bjt.biz.virtualcard.view;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvero.bjt.biz.virtualcard.bean.TNPEcardDetailOfficialOutput;
import com.syvero.bjt.biz.virtualcard.model.CardListModel;
import com.syvero.bjt.biz.virtualcard.view.adapter.CardDetailInfoAdapter;
import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * A certificate's detail (extras "token", "title", "ecard_id", "ecardTypeCode"): its service rows
 * and apps. Removing it goes back to the list with its type code.
 */
public class CardListDetailActivity extends BaseTitleActivity {
    /**
     * Created in onCreateContentView, which has to run before showDetail sets its adapter.
     */
    protected RecyclerView mList;
    /**
     * Null until the detail arrives; OtherCardDetailActivity hands it to the photo preview.
     */
    protected TNPEcardDetailOfficialOutput mDetail;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setTitle(getIntent().getStringExtra("title"))
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setRightButton(R.string.ecard_remove, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only returns the key; the screen that opened this one receives it and
                        // does the removal.
                        setResult(RESULT_OK, removal());
                        finish();
                    }
                }).build();
    }

    @Override
    protected View onCreateContentView() {
        mList = new RecyclerView(this);
        mList.setLayoutManager(new LinearLayoutManager(this));
        return mList;
    }

    @Override
    protected void initDataForActivity() {
        new CardListModel().getCardDetail(getIntent().getStringExtra("token"), getIntent().getStringExtra("ecard_id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<TNPEcardDetailOfficialOutput>() {
                    @Override
                    public void call(TNPEcardDetailOfficialOutput detail) {
                        // Stored before showDetail so an override can reach the detail later from
                        // its listeners.
                        mDetail = detail;
                        showDetail(detail);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        ToastUtil.showErrorToast(e.getMessage());
                    }
                });
    }

    protected void showDetail(TNPEcardDetailOfficialOutput detail) {
        List<Object> rows = new ArrayList<>();
        // Matters come first, then apps, in one list of Object rows; both lists have to be
        // non-null or addAll throws NullPointerException.
        rows.addAll(detail.getEcardMattersList());
        rows.addAll(detail.getAppList());
        mList.setAdapter(new CardDetailInfoAdapter(this, rows));
    }

    protected Intent removal() {
        // The key is the "ecardTypeCode" extra as it came in, null if the opener put none.
        return new Intent().putExtra("ecardTypeCode", getIntent().getStringExtra("ecardTypeCode"));
    }
}
