/*
 * Takes the detail from OpenCardListAssist.PhotoDataSingleton under the key given as "photo_list",
 * pages through its photo list in a ViewPager with ScalePageTransformer, and opens at
 * "image_index", or 0 when the extra is missing. A tap on any photo finishes the activity, and
 * onDestroy has the adapter release its bitmaps.
 */
package com.syvero.bjt.biz.virtualcard.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.syvero.bjt.biz.virtualcard.OpenCardListAssist;
import com.syvero.bjt.biz.virtualcard.bean.TNPEcardDetailOfficialOutput;
import com.syvero.bjt.biz.virtualcard.view.adapter.PreviewPhotoAdapter;
import com.syvero.bjt.biz.virtualcard.view.adapter.ScalePageTransformer;
import com.syvero.content.view.image.PhotoTapListener;

/**
 * A card's photos full screen, from the one at "image_index"; the detail comes through
 * PhotoDataSingleton under the key in "photo_list". A tap on a photo closes the preview.
 */
public class PreviewPhotoActivity extends Activity {
    private PreviewPhotoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stored object has to be a TNPEcardDetailOfficialOutput, or this cast throws
        // ClassCastException.
        TNPEcardDetailOfficialOutput detail = (TNPEcardDetailOfficialOutput) OpenCardListAssist.PhotoDataSingleton
                .getInstance().get(getIntent().getStringExtra("photo_list"));
        ViewPager pager = new ViewPager(this);
        mAdapter = new PreviewPhotoAdapter(this, detail.getPhotoList());
        mAdapter.setPhotoTapListener(new PhotoTapListener() {
            @Override
            public void onPhotoTap(int position, boolean isBackRefresh) {
                finish();
            }
        });
        pager.setAdapter(mAdapter);
        pager.setPageTransformer(false, new ScalePageTransformer());
        // Set after setAdapter, because a ViewPager without an adapter ignores setCurrentItem.
        pager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
        setContentView(pager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; mAdapter is always set by onCreate before this.
        mAdapter.setBitmapRecyle();
    }
}
