package com.syvero.toon.business.workbench.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.syvero.toon.R;
import com.syvero.toon.business.workbench.adapter.WorkBenchUserFunctionAdapter;
import com.syvero.toon.business.workbench.bean.WorkBenchUserFunctionItem;
import com.syvero.toon.business.workbench.utils.LocalPluginUtils;
import com.syvero.toon.common.base.BaseFragment;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.common.utils.SpecialStartActivitiesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The workbench tab: the user's personal card with its plugins, and the grid of the user's
 * functions, whose clicks come to onItemClick.
 */
public class WorkBenchHomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /** Personal card type, as LocalPluginUtils knows it. */
    private static final String PERSONAL_CARD = "1";

    protected GridView gvMoreAppList;
    protected WorkBenchUserFunctionAdapter userFunctionAdapter;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(getActivity(), headerLayout).setTitle(R.string.workbench_title).build();
    }

    @Override
    protected View onCreateContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_workbench_home, null);
        gvMoreAppList = view.findViewById(R.id.gv_more_app_list);
        GridView appList = view.findViewById(R.id.gv_card_app_list);
        SpecialStartActivitiesUtil versions = SpecialStartActivitiesUtil.getInstance();
        PersonalCardPageView card = (PersonalCardPageView) versions.getCurrentVersionObj(PersonalCardPageView.class,
                getActivity(), appList, null, SharedPreferencesUtil.getInstance().getUserId(), null, null, null);
        ((ViewGroup) view.findViewById(R.id.fl_workbench_card)).addView(card);
        LocalPluginUtils plugins = (LocalPluginUtils) versions.getCurrentVersionObj(LocalPluginUtils.class);
        card.showAppPluginData(plugins.getLocalPluginOrAppListForWorkbench(PERSONAL_CARD), null);

        GridView functions = view.findViewById(R.id.gv_user_function);
        userFunctionAdapter = new WorkBenchUserFunctionAdapter(getActivity());
        userFunctionAdapter.updateData(getUserFunction());
        functions.setAdapter(userFunctionAdapter);
        functions.setOnItemClickListener(this);
        return view;
    }

    protected List<WorkBenchUserFunctionItem> getUserFunction() {
        return new ArrayList<>();
    }

    /** The status bar's look for this tab (0 the app's default). */
    protected int statusBarColorMode() {
        return 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
