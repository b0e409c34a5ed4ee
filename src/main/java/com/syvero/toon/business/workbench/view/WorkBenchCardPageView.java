package com.syvero.toon.business.workbench.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.syvero.toon.R;
import com.syvero.toon.business.workbench.adapter.WorkBenchUserFunctionAdapter;
import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;

import java.util.List;

/**
 * A card of the workbench: its plugins go to the app grid below it; the arrows tell that there are
 * more plugins than one row shows.
 */
public abstract class WorkBenchCardPageView extends LinearLayout {
    /** Plugins one row of the app grid shows. */
    protected static final int ROW = 4;
    protected final GridView appList;
    protected final View llArrows;

    public WorkBenchCardPageView(Context context, GridView appList) {
        super(context);
        this.appList = appList;
        LayoutInflater.from(context).inflate(R.layout.workbench_card_page, this);
        llArrows = findViewById(R.id.ll_arrows);
    }

    @SuppressWarnings("unchecked")
    public void showAppPluginData(List<?> plugins, AdapterView.OnItemClickListener mOnItemClickListener) {
        WorkBenchUserFunctionAdapter adapter = new WorkBenchUserFunctionAdapter(getContext());
        adapter.updateData((List<WorkBenchUserFunctionItem>) plugins);
        appList.setAdapter(adapter);
        appList.setOnItemClickListener(mOnItemClickListener);
        llArrows.setVisibility(adapter.getCount() > ROW ? View.VISIBLE : View.GONE);
    }
}
