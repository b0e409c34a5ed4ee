/*
 * Opens the e-card screens: photo preview, card detail and other-card detail. The preview's card
 * data is not put into the Intent; it is stored in the process-wide PhotoDataSingleton under the
 * key "map", and only that key travels as the "photo_list" extra, along with the image index and a
 * single-fling flag. The two detail screens get the token, title and card id as extras and are
 * started for a result with the caller's request code.
 */
package com.syvero.bjt.biz.virtualcard;

import android.app.Activity;
import android.content.Intent;

import com.syvero.bjt.biz.virtualcard.bean.TNPEcardDetailOfficialOutput;
import com.syvero.bjt.biz.virtualcard.view.CardListDetailActivity;
import com.syvero.bjt.biz.virtualcard.view.OtherCardDetailActivity;
import com.syvero.bjt.biz.virtualcard.view.PreviewPhotoActivity;

import java.util.HashMap;

public class OpenCardListAssist {

    /************************** 打开新的页面动作 ***********************************************/
    // 进入图片预览页面
    public void openPrviewPhoto(Activity acitivty, TNPEcardDetailOfficialOutput list, int imageIndex) {
        // The fixed key means each call replaces whatever the previous call stored.
        PhotoDataSingleton.getInstance().put("map", list);
        Intent intent = new Intent(acitivty, PreviewPhotoActivity.class);
        intent.putExtra("photo_list", "map");
        intent.putExtra("image_index", imageIndex);
        intent.putExtra("isSingleFling", true);
        acitivty.startActivity(intent);
    }

    /**
     * 进入名片详情
     */
    public void openCardDetail(Activity activity, String token, String title, String ecardTypeCode, String ecardId, int ReqCode) {
        Intent intent = new Intent(activity, CardListDetailActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("title", title);
        intent.putExtra("ecard_id", ecardId);
        intent.putExtra("ecardTypeCode", ecardTypeCode);
        // The result comes back to the calling activity's onActivityResult with ReqCode.
        activity.startActivityForResult(intent, ReqCode);
    }

    /**
     * 进入其他名片详情
     */
    public void openOtherCardDetail(Activity activity, String token, String title, String ecardId, int reqCode) {
        // Works like openCardDetail, except that no ecardTypeCode extra is sent.
        Intent intent = new Intent(activity, OtherCardDetailActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("title", title);
        intent.putExtra("ecard_id", ecardId);
        activity.startActivityForResult(intent, reqCode);
    }


    /**
     * Lazily created key/value holder in a static field, used to hand objects to another activity
     * without writing them into an Intent.
     */
    public static class PhotoDataSingleton {

        final HashMap<String, Object> mMap;
        private static PhotoDataSingleton instance = null;

        /**
         * Synchronized so that concurrent first calls create only one instance.
         */
        public static synchronized PhotoDataSingleton getInstance() {
            if (null == instance)
                instance = new PhotoDataSingleton();
            return instance;
        }

        private PhotoDataSingleton() {
            mMap = new HashMap<>();
        }

        public void put(String key, Object value) {
            mMap.put(key, value);
        }

        public Object get(String key) {
            return mMap.get(key);
        }
    }


}
