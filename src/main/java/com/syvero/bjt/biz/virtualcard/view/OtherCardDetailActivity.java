/*
 * Reuses the parent's header, loading and list, but shows the detail's photos instead of its rows
 * and returns "ecard_id" instead of the type code when removed. A tap on a photo opens the preview
 * at that position through OpenCardListAssist with the stored detail.
 */
package com.syvero.bjt.biz.virtualcard.view;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.syvero.bjt.biz.virtualcard.OpenCardListAssist;
import com.syvero.bjt.biz.virtualcard.bean.TNPEcardDetailOfficialOutput;
import com.syvero.bjt.biz.virtualcard.view.adapter.OtherCardDetailPhotoAdapter;

/**
 * Another card's detail (extras "token", "title", "ecard_id"): its photos; a tap previews them.
 * Removing it goes back to the list with its id.
 */
public class OtherCardDetailActivity extends CardListDetailActivity {

    @Override
    protected void showDetail(TNPEcardDetailOfficialOutput detail) {
        OtherCardDetailPhotoAdapter adapter = new OtherCardDetailPhotoAdapter(this, null);
        adapter.setData(detail.getPhotoList());
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mDetail is set by the parent just before showDetail, so it is the detail on
                // screen.
                new OpenCardListAssist().openPrviewPhoto(OtherCardDetailActivity.this, mDetail, position);
            }
        });
        mList.setAdapter(adapter);
    }

    @Override
    protected Intent removal() {
        // Only the id goes back; no type code is set in this result.
        return new Intent().putExtra("ecard_id", getIntent().getStringExtra("ecard_id"));
    }
}
