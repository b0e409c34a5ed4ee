/*
 * Shows one button under a header titled from the "name" extra; a tap sends the claim with the
 * "token" and "ecardTypeCode" extras through a new CardListModel on the io scheduler and handles
 * the reply on the main thread. Success sets RESULT_OK with "claimDone" true and finishes, while a
 * failure shows the error as a toast and keeps the screen open so the user can tap again.
 */
package com.syvero.bjt.biz.virtualcard.view;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.syvero.bjt.biz.virtualcard.model.CardListModel;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.ToastUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Claims a card waiting for the user (extras "token", "name", "ecardTypeCode"); a claim done goes
 * back with "claimDone".
 */
public class CardClaimActivity extends BaseTitleActivity {

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setTitle(getIntent().getStringExtra("name"))
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
    }

    @Override
    protected View onCreateContentView() {
        Button claim = new Button(this);
        claim.setText("认领卡证");
        claim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claim();
            }
        });
        return claim;
    }

    /**
     * Each tap starts its own request, and the subscription is not stored anywhere.
     */
    private void claim() {
        new CardListModel().claimCard(getIntent().getStringExtra("token"), getIntent().getStringExtra("ecardTypeCode"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object done) {
                        // The reply value itself is not read; any item from claimCard counts as a
                        // finished claim.
                        setResult(RESULT_OK, new Intent().putExtra("claimDone", true));
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The activity stays open after a failure and sets no result.
                        ToastUtil.showErrorToast(e.getMessage());
                    }
                });
    }
}
