package com.syvero.toon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syvero.bjt.biz.main.CustomInteractFragment;
import com.syvero.toon.business.contact.view.BJContactMainFragment;
import com.syvero.toonlib.business.homepageround.view.CustomHomePageFragment;

/**
 * The main frame: one tab per main page (home, interact, contacts, workbench).
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /** The tab to show, 0 home, 1 interact, 2 contacts, 3 workbench. */
    public static final String EXTRA_MENU_INDEX = "menuIndex";

    private static final int[] TAB_IDS = {R.id.main_tab_home, R.id.main_tab_interact,
            R.id.main_tab_contact, R.id.main_tab_workbench};

    private int mCurrent = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        showTab(getIntent().getIntExtra(EXTRA_MENU_INDEX, 0));
    }

    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        showTab(intent.getIntExtra(EXTRA_MENU_INDEX, mCurrent));
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
            }
        }
    }

    public void showTab(int index) {
        if (index < 0 || index >= TAB_IDS.length) {
            index = 0;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment current = fm.findFragmentByTag("tab" + mCurrent);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment next = fm.findFragmentByTag("tab" + index);
        if (next == null) {
            transaction.add(R.id.main_content, createTab(index), "tab" + index);
        } else {
            transaction.show(next);
        }
        transaction.commitNow();
        mCurrent = index;
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
    }

    private Fragment createTab(int index) {
        switch (index) {
            case 0:
                return new CustomHomePageFragment();
            case 1:
                return new CustomInteractFragment();
            case 2:
                return new BJContactMainFragment();
            default:
                return new PendingTabFragment();
        }
    }

    /** A tab whose page is not joined in yet. */
    public static class PendingTabFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(R.string.main_tab_pending);
            return text;
        }
    }
}
