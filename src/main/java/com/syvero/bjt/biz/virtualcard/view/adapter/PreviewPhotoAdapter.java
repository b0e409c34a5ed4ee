/*
 * Pages a list of DetailPhotoBean photos full-screen in a ViewPager, decoding each page's Base64
 * photo into a downsampled Bitmap when the page is instantiated. Each page is inflated, sized to
 * the screen, given its image and revealed with a scale-in animation. Taps are forwarded with the
 * page position to the PhotoTapListener set through setPhotoTapListener. The bitmap field is
 * overwritten by each instantiation, so setBitmapRecyle recycles only the most recently decoded
 * bitmap.
 */
package com.syvero.bjt.biz.virtualcard.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvero.bjt.biz.virtualcard.bean.DetailPhotoBean;
import com.syvero.content.view.image.PhotoTapListener;
import com.syvero.db.R;
import com.syvero.toon.common.ui.view.photoview.PhotoView;
import com.syvero.toon.common.ui.view.photoview.PhotoViewAttacher;
import com.syvero.toon.common.utils.ScreenUtil;
import com.syvero.toon.core.utils.toonimageloader.ToonDisplayImageConfig;
import com.syvero.toon.core.utils.toonimageloader.ToonImageScaleType;

import java.util.List;

/**
 * 查看大图适配器
 */
public class PreviewPhotoAdapter extends PagerAdapter {

    private List<DetailPhotoBean> list = null;
    private Context mContext;
    private ToonDisplayImageConfig.Builder builder;
    private PhotoTapListener photoTapListener;
    /**
     * Holds only the bitmap of the page instantiated last; earlier pages' bitmaps are not
     * referenced from here.
     */
    private Bitmap bitmap;
    private boolean isBackRefresh = false;

    public PreviewPhotoAdapter(Context context, List<DetailPhotoBean> list) {
        this.list = list;
        mContext = context;
        builder = new ToonDisplayImageConfig.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.color.c12)
                .showImageForEmptyUri(R.color.c12)
                .showImageOnFail(R.color.c12)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ToonImageScaleType.EXACTLY)
                .considerExifParams(true);
    }

    @Override
    public int getCount() {
        // The list is used without a null check, so the constructor must receive a non-null list.
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity comparison
        // suffices; destroyItem relies on the same fact when it casts the key back to a View.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent so the page can be added to the container explicitly below;
        // the returned view doubles as the page's key.
        View view = LayoutInflater.from(mContext).inflate(com.syvero.toon.R.layout.item_preview_photo, null);
        PhotoView photoView = (PhotoView) view.findViewById(com.syvero.toon.R.id.photoview);
        ImageView emptyPb = (ImageView) view.findViewById(com.syvero.toon.R.id.emptv_progress);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Stops the scale-in animation if the user taps before it ends, then reports the
                // tapped page's position.
                photoView.clearAnimation();

                if (photoTapListener != null) {
                    photoTapListener.onPhotoTap(position, isBackRefresh);
                }
            }
        });

        // The PhotoView takes ScreenUtil's full-screen pixel size and is centered in its
        // RelativeLayout parent.
        RelativeLayout.LayoutParams imgTRP = new RelativeLayout.LayoutParams(ScreenUtil.widthPixels,ScreenUtil.heightPixels);
        imgTRP.addRule(RelativeLayout.CENTER_IN_PARENT);
        photoView.setLayoutParams(imgTRP);
        // Decoding runs synchronously for each instantiated page; a failed decode yields null and
        // the page shows no image.
        bitmap = base64ToBitmap(list.get(position).getEcardDetailPhoto());
        photoView.setImageBitmap(bitmap);
        // Since nothing loads asynchronously, the spinner is hidden and the reveal animation
        // started at once.
        photoLoadSuccess(photoView, emptyPb);
        container.addView(view);
        return view;
    }

    public void setPhotoTapListener(PhotoTapListener photoTapListener) {
        this.photoTapListener = photoTapListener;
    }

    /**
     * base64字符串转Bitmap
     */
    private Bitmap  base64ToBitmap(String base64Str) {
        Bitmap bitmap = null;
        try {
            //将字符串转换成Bitmap类型
            byte[] bitmapArray = Base64.decode(base64Str, Base64.DEFAULT);
            // The first pass with inJustDecodeBounds only fills outWidth and outHeight without
            // allocating pixels, which calculateInSampleSize needs. The second pass then decodes
            // at the reduced size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bitmapArray,0,bitmapArray.length,options);
            options.inSampleSize = calculateInSampleSize(options, 280, 280);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                    bitmapArray.length,options);
        } catch (Exception e) {
            // Any exception raised while decoding is swallowed here, and null is returned.
            e.printStackTrace();
        }
        return bitmap;
    }

    public void setBitmapRecyle(){
        if (bitmap != null){
            bitmap.recycle();
        }
    }

    /**
     * Returns the smaller of the rounded height and width ratios, so the tighter side stays near
     * the target. Example: 1120×840 against 280×280 gives width ratio 4 and height ratio 3, so 3.
     * An image of 600×300 gives 2 and 1, so 1. An image no larger than 280 on both sides stays at
     * 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height
                    / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * Shows the spinner and attaches a linearly interpolated animation loaded from resources; the
     * null check lets a layout without the spinner pass through.
     */
    private void photoLoadStart(ImageView emptyPb) {
        if (emptyPb != null) {
            Animation operatingAnim = AnimationUtils.loadAnimation(mContext, com.syvero.toon.R.anim.chat_nameless_heart);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            emptyPb.setVisibility(View.VISIBLE);
            emptyPb.setAnimation(operatingAnim);
        }
    }

    private void photoLoadCancel(ImageView emptyPb) {
        if (emptyPb != null) {
            emptyPb.clearAnimation();
            emptyPb.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the spinner the same way photoLoadCancel does, then plays the reveal animation on the
     * photo.
     */
    private void photoLoadSuccess(View photoView, ImageView emptyPb) {
        if (emptyPb != null) {
            emptyPb.clearAnimation();
            emptyPb.setVisibility(View.GONE);
        }
        showPicAnim(photoView);
    }

    private void showPicAnim(View photoView) {
        // Grows the photo from 30% to full size over 300 ms at a constant rate, pivoting on the
        // parent's center (0.5 of its width and height).
        ScaleAnimation animation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
                ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,
                ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setDuration(300);
        photoView.startAnimation(animation);
        photoView.setVisibility(View.VISIBLE);
    }
}
