/*
 * Draws a QR code for one of two sources chosen by the "cardType" extra: for TYPE_VIRTUAL_CERT it
 * loads the cert for "cardId" and then asks VirtualCardHelper for its signature with "certType";
 * for any other type it starts QR pay with the virtual number stored in
 * ECardSharedPreferencesUtil. Either text ends in showQrCode, which encodes it with ZXing into a
 * square bitmap shown in the ImageView. The header's right button asks ShortcutHelper to create
 * the desktop shortcut, and onPermissionGranted adds it. openQrCodeActivity fills the extras that
 * onCreateHeader and initDataForActivity read.
 */
package com.syvero.bjt.biz.virtualcard.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syvero.bjt.biz.virtualcard.ShortcutHelper;
import com.syvero.bjt.biz.virtualcard.VirtualCardHelper;
import com.syvero.bjt.biz.virtualcard.utils.ECardSharedPreferencesUtil;
import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.toongine.utils.DensityUtil;
import com.zcsmart.virtualcard.QrCodeResult;
import com.zcsmart.virtualcard.SignResult;
import com.zcsmart.virtualcard.VirtualCert;

import java.util.List;

/**
 * The QR code of a card: the master virtual card's pay code (the desktop shortcut opens this), or
 * a certificate's signed code. Its header adds the desktop shortcut.
 */
public class VirtualCardQrCodeActivity extends BaseTitleActivity {
    private ImageView mQrView;

    public static void openQrCodeActivity(Activity activity, String cardId, String title, String cardType, String certType, boolean isMasterCard) {
        activity.startActivity(new Intent(activity, VirtualCardQrCodeActivity.class).putExtra("cardId", cardId)
                .putExtra("title", title).putExtra("cardType", cardType).putExtra("certType", certType)
                .putExtra("isMasterCard", isMasterCard));
    }

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        String title = getIntent().getStringExtra("title");
        // A launch without a "title" extra shows ShortcutHelper.shortcutName instead.
        return new Header.Builder(this, headerLayout).setTitle(title != null ? title : ShortcutHelper.shortcutName)
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).setRightButton(R.string.ecard_add_desktop, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShortcutHelper.tryCreateShortcut(VirtualCardQrCodeActivity.this);
                    }
                }).build();
    }

    @Override
    protected View onCreateContentView() {
        mQrView = new ImageView(this);
        mQrView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        return mQrView;
    }

    @Override
    protected void initDataForActivity() {
        final String cardId = getIntent().getStringExtra("cardId");
        // Any other cardType, a missing one included, takes the pay-code branch.
        if (VirtualCardHelper.TYPE_VIRTUAL_CERT.equals(getIntent().getStringExtra("cardType"))) {
            VirtualCardHelper.getInstance().loadCert(cardId, new VirtualCardHelper.LoadCertCallback() {
                @Override
                public void onLoadCertSuccess(VirtualCert virtualCert) {
                    // Signing starts only inside the success callback of loadCert, so it always
                    // follows a loaded cert.
                    VirtualCardHelper.getInstance().getCertificateSign(virtualCert, cardId, getIntent().getStringExtra("certType"),
                            new VirtualCardHelper.LoadCertificateSignCallback() {
                                @Override
                                public void onLoadCertificateSignSuccess(SignResult signResult) {
                                    showQrCode(signResult.getCertificateSign());
                                }
                            });
                }
            });
        } else {
            // Passed as stored, so it is null when no number has been saved or after
            // removeVirtualCardData.
            VirtualCardHelper.getInstance().qrCodePayInit(ECardSharedPreferencesUtil.getInstance().getVirtualNumber(),
                    new VirtualCardHelper.QrCodePayInitCallback() {
                        @Override
                        public void onQrCodePayInitSuccess(QrCodeResult qrCodeResult) {
                            showQrCode(qrCodeResult.getQrCodeStr());
                        }
                    });
        }
    }

    private void showQrCode(String text) {
        try {
            // Width and height in pixels from 240dp, e.g. 720 at density 3; at such sizes ZXing
            // returns a matrix of exactly size by size, so x and y index both it and the bitmap.
            int size = DensityUtil.dip2px(this, 240);
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // One setPixel per pixel, so 720 by 720 means 518400 calls on the main thread.
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            mQrView.setImageBitmap(bitmap);
        } catch (Exception e) {
            ToastUtil.showErrorToast("获取二维码失败");
        }
    }

    @Override
    public void onPermissionGranted(List<String> permissions) {
        // Adds the shortcut once the base activity reports the permissions granted.
        ShortcutHelper.addQrCodeShortcut(this);
    }
}
