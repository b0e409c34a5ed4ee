package com.syvero.toon.router;

import android.app.Activity;

import com.syvero.toon.R;
import com.syvero.toon.business.workbench.view.WorkBenchListActivity;

/**
 * Opens the collection module's screens.
 */
public class CollectionModuleRouterFrame {

    /** The user's collection (the messages they starred). */
    public void openMyCollectionActivity(Activity activity, int requestCode) {
        WorkBenchListActivity.open(activity, R.string.workbench_my_collection, "/collection/getMyCollection", requestCode);
    }
}
