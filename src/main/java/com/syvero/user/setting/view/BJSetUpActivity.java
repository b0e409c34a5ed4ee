/*
 * Shows one row with the total size of the app's cache directory; tapping it deletes the
 * directory's contents, prompts with the freed size and updates the row. Both size and clear walk
 * the tree recursively, and the freed amount is the difference of two measurements, so files that
 * fail to delete are not counted as freed.
 */
package com.syvero.user.setting.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.syvero.toon.R;
import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.common.utils.ToastUtil;
import com.syvero.user.common.tnp.TNPUserCommonSettingItem;
import com.syvero.user.setting.adapter.CommonSettingItemAdapter;

import java.io.File;
import java.util.Collections;

/**
 * "通用" (common settings): a clear-cache row showing the size of the app's cache; a tap empties it
 * and tells what it freed.
 */
public class BJSetUpActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener {
    /**
     * The single row object, changed in place and redrawn with notifyDataSetChanged after each
     * clear.
     */
    private final TNPUserCommonSettingItem mClearCache = new TNPUserCommonSettingItem();
    private CommonSettingItemAdapter mAdapter;

    @Override
    protected Header onCreateHeader(RelativeLayout headerLayout) {
        return new Header.Builder(this, headerLayout).setTitle(R.string.common_setting)
                .setBackButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }).build();
    }

    @Override
    protected View onCreateContentView() {
        RecyclerView list = (RecyclerView) View.inflate(this, R.layout.activity_setting, null);
        list.setLayoutManager(new LinearLayoutManager(this));
        mClearCache.setName(getString(R.string.setting_clear_cache));
        mClearCache.setRightText(Formatter.formatFileSize(this, size(getCacheDir())));
        mAdapter = new CommonSettingItemAdapter(this, Collections.singletonList(mClearCache));
        mAdapter.setOnItemClickListener(this);
        list.setAdapter(mAdapter);
        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any tap clears; the position is not checked, as there is only one row.
        long before = size(getCacheDir());
        clear(getCacheDir());
        long after = size(getCacheDir());
        // With 5,000,000 bytes before and 200,000 left after, the prompt gives the size of
        // 4,800,000 bytes and the row then shows 200,000, each formatted with a unit.
        ToastUtil.showTextViewPrompt(getString(R.string.setting_cache_cleared, Formatter.formatFileSize(this, before - after)));
        mClearCache.setRightText(Formatter.formatFileSize(this, after));
        mAdapter.notifyDataSetChanged();
    }

    private static long size(File dir) {
        long bytes = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a non-directory or an I/O error; that case counts as empty
        // and adds 0.
        for (File file : files == null ? new File[0] : files) {
            bytes += file.isDirectory() ? size(file) : file.length();
        }
        return bytes;
    }

    private static void clear(File dir) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                // Children go first because File.delete only removes an empty directory; failed
                // deletions are ignored, and the cache directory itself is kept.
                clear(file);
            }
            file.delete();
        }
    }
}
