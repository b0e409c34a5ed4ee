/*
 * Lets the user pick one district from a list whose first row stands for the whole city, and
 * reports the pick to one listener. setDate fills two parallel lists, mRegions and the adapter's
 * titles, with the titles shifted down one row for the city. A click maps back by that offset, and
 * show checks the row whose district matches mDistrict. mDistrict starts from the region kept in
 * HomePreferencesUtil and then follows each click, so the next show marks the last choice.
 */
package com.syvero.toonlib.business.homepageround.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syvero.toonlib.R;
import com.syvero.toonlib.business.homepageround.bean.RegionBean;
import com.syvero.toonlib.business.homepageround.util.HomePreferencesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the district of the home page. The first row is the whole city (a null region). A choice
 * is told with flag 0; closing without a choice with flag 1.
 */
public class SelectorRegionDialog extends Dialog {

    public interface OnDialogListener {
        void onDialogClick(RegionBean regionBean, int flag);
    }

    private final List<RegionBean> mRegions = new ArrayList<>();
    private final ArrayAdapter<String> mAdapter;
    private final ListView mList;
    private OnDialogListener mListener;
    private String mDistrict;

    public SelectorRegionDialog(Context context) {
        super(context);
        mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice);
        mList = new ListView(context);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the city and gives null; row n is region n-1, so with regions [A, B] a
                // click on row 2 gives B.
                RegionBean region = position == 0 ? null : mRegions.get(position - 1);
                // Kept before dismissing so a later show checks this row again.
                mDistrict = region == null ? null : region.getDistrict();
                dismiss();
                if (mListener != null) {
                    mListener.onDialogClick(region, 0);
                }
            }
        });
        setContentView(mList);
        RegionBean saved = HomePreferencesUtil.getInstance().getSelectorRegion();
        mDistrict = saved == null ? null : saved.getDistrict();
        // Fires on back or an outside touch but not on the dismiss a click makes, so the listener
        // gets flag 1 only when nothing was chosen.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onDialogClick(null, 1);
                }
            }
        });
    }

    public void setOnDialogListener(OnDialogListener listener) {
        mListener = listener;
    }

    /**
     * Must run before show, and regions must not be null; clearing both lists first keeps their
     * one-row offset.
     */
    public void setDate(List<RegionBean> regions) {
        mRegions.clear();
        mRegions.addAll(regions);
        mAdapter.clear();
        mAdapter.add(getContext().getString(R.string.city_name));
        for (RegionBean region : regions) {
            mAdapter.add(region.getTitle());
        }
    }

    /** Back to the whole city. */
    public void setNormalState() {
        mDistrict = null;
    }

    @Override
    public void show() {
        // Starts at the city row, where a null district or one not in the list leaves it;
        // mDistrict "d2" with regions [d1, d2] checks row 2.
        int checked = 0;
        for (int i = 0; i < mRegions.size(); i++) {
            if (mDistrict != null && TextUtils.equals(mDistrict, mRegions.get(i).getDistrict())) {
                checked = i + 1;
            }
        }
        mList.setItemChecked(checked, true);
        super.show();
    }
}
