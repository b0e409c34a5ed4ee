package com.syvero.toon.business.workbench.router;

import android.app.Activity;

import com.syvero.toon.R;
import com.syvero.toon.business.workbench.view.WorkBenchListActivity;

/**
 * Opens the company module's screens.
 */
public class CompanyModuleRouter {

    /** The companies the user manages and signs in to. */
    public void openQuickLoginManagerActivity(Activity activity) {
        WorkBenchListActivity.open(activity, R.string.workbench_my_company, "/company/getMyCompanyList", 0);
    }
}
