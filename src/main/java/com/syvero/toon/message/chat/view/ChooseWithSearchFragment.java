/*
 * Builds a choosing page from one inflated layout and leaves the list's contents to subclasses.
 * onCreateContentView finds the shared views and creates the search adapter, then calls initView
 * and setViewListener in that order. Each edit of the search box is trimmed: blank text restores
 * the list through resetAdapter, and any other text goes to obtainSearchResult. showEmptyView and
 * resetAdapter switch visibility between the list, the letter index and the empty text.
 */
package com.syvero.toon.message.chat.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvero.toon.common.base.BaseFragment;
import com.syvero.toon.common.ui.view.MyLetterListView;
import com.syvero.toon.message.chat.adapter.ChatChooseSendSearchAdapter;
import com.toon.im.R;

/**
 * A page to choose from a list with a search box above it and a letter index beside it. Typing
 * searches (obtainSearchResult), an empty box brings the list back (resetAdapter).
 */
public abstract class ChooseWithSearchFragment extends BaseFragment {

    protected RecyclerView mRecyclerView;
    protected ChatChooseSendSearchAdapter mSearchAdapter;
    protected MyLetterListView mLetterListView;
    protected TextView mEmptyView;
    protected EditText mEtSearch;

    @Override
    protected View onCreateContentView() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_choose_with_search, null);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_choose);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLetterListView = (MyLetterListView) view.findViewById(R.id.letter_list);
        mEmptyView = (TextView) view.findViewById(R.id.tv_empty);
        mEtSearch = (EditText) view.findViewById(R.id.et_search);
        mSearchAdapter = new ChatChooseSendSearchAdapter(getActivity());
        // Runs only after every protected field is assigned, so subclasses can use them in
        // initView; the search listener is attached after that.
        initView(view);
        setViewListener();
        return view;
    }

    /** the page's own views, in the content view (which holds ll_chat_choose) */
    abstract void initView(View view);

    protected abstract void obtainSearchResult(String search);

    protected void setViewListener() {
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes a box holding only spaces count as empty, so "  " calls
                // resetAdapter rather than searching.
                String search = s.toString().trim();
                if (search.isEmpty()) {
                    resetAdapter();
                } else {
                    obtainSearchResult(search);
                }
            }
        });
    }

    /** back to the whole list */
    protected void resetAdapter() {
        mEmptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        mLetterListView.setVisibility(View.VISIBLE);
    }

    protected void showEmptyView(boolean isSearch, int strRes, int drawableRes) {
        mRecyclerView.setVisibility(View.GONE);
        // Only a search hides the letter index; otherwise the index keeps whatever visibility it
        // already had.
        mLetterListView.setVisibility(isSearch ? View.GONE : mLetterListView.getVisibility());
        mEmptyView.setText(strRes);
        // The drawable goes in the top slot, so the picture sits above the message.
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    protected void showSearchLoadingDialog(String prompt) {
        showLoadingDialog(true);
    }

    /** empties the search box and takes the focus off it */
    protected void clearOnFocus() {
        // Setting empty text fires afterTextChanged with "", so this also calls resetAdapter and
        // brings the whole list back.
        mEtSearch.setText("");
        mEtSearch.clearFocus();
    }

    protected void backFragment() {
        // Leaves through the activity's own back handling, which pops a fragment or finishes the
        // activity.
        getActivity().onBackPressed();
    }
}
