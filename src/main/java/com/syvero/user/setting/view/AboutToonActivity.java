/*
 * Shows the about rows in a RecyclerView and passes each tapped row to the presenter, which picks
 * by the row's id what to open. The presenter must exist before the adapter, whose list is the
 * presenter's getListData result, read once here.
 */
package com.syvero.user.setting.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;
import com.syvero.user.setting.adapter.CommonSettingItemAdapter;
import com.syvero.user.setting.presenter.AboutToonPresenter;

/**
 * "About": the rows of the app's AboutToonPresenter, each opening its page.
 */
public class AboutToonActivity extends BaseTitleActivity implements IBaseView, AdapterView.OnItemClickListener {
    private AboutToonPresenter mPresenter;
    private CommonSettingItemAdapter mAdapter;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setTitle(R.string.about_beijing_toon)
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
    }

    @Override
    protected View onCreateContentView() {
        // The returned object is cast to AboutToonPresenter, so it must be one; this activity, an
        // IBaseView, is passed along with the class.
        mPresenter = (AboutToonPresenter) SpecialStartActivitiesUtil.getInstance().getCurrentVersionObj(AboutToonPresenter.class, this);
        // The root of activity_setting must be a RecyclerView for this cast; BJSetUpActivity uses
        // the same layout.
        RecyclerView list = (RecyclerView) View.inflate(this, R.layout.activity_setting, null);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CommonSettingItemAdapter(this, mPresenter.getListData());
        mAdapter.setOnItemClickListener(this);
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position maps back to the adapter's item, so the presenter gets the row object with
        // its id.
        mPresenter.onItemClick(mAdapter.getItem(position));
    }
}
