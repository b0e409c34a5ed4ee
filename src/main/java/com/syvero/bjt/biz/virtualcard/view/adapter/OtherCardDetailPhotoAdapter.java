/*
 * Shows a list of DetailPhotoBean photos in a RecyclerView, one ImageView per row. Each row's
 * Base64 photo string is turned into a Bitmap by BmpUtils at bind time. setData swaps the whole
 * list through the base class.
 */
package com.syvero.bjt.biz.virtualcard.view.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.syvero.bjt.biz.virtualcard.bean.DetailPhotoBean;
import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseRecyclerAdapter;
import com.syvero.toon.common.base.BaseViewHolder;
import com.syvero.toon.common.utils.BmpUtils;

import java.util.List;

public class OtherCardDetailPhotoAdapter extends BaseRecyclerAdapter<DetailPhotoBean> {
    private Context context;
    List<DetailPhotoBean> list;

    public OtherCardDetailPhotoAdapter(Context mContext, List<DetailPhotoBean> list) {
        super(mContext, list);
        context = mContext;
        this.list = list;
    }

    @Override
    public int onCreateViewLayoutID(int viewType) {
        return R.layout.item_other_card_photo;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        DetailPhotoBean item = getItem(position);

        ImageView photo = holder.get(R.id.iv_photo);

        // A null photo string skips decoding, so the view keeps its previous image.
        if (item.getEcardDetailPhoto() != null){
            photo.setImageBitmap(BmpUtils.base64ToBitmap(item.getEcardDetailPhoto()));
        }

    }

    public void setData(List<DetailPhotoBean> list){
        super.replaceList(list);
    }

}
