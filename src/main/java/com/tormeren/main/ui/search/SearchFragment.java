/*
 * Runs the game search screen: typing starts a search, results page in as the list scrolls, and
 * recommendations appear until results exist. onViewCreated wires the views and asks
 * SearchPresenter for recommendations. search passes a keyword to the presenter, which answers
 * through the SearchContract callbacks with an Observable that this fragment subscribes to. The
 * adapter's empty view doubles as a status slot, switched between loading, empty-result and error
 * placeholders as requests start and finish.
 */
package com.tormeren.main.ui.search;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.base.ui.BaseToolbarFragment;
import com.tormeren.base.ui.ToastUtils;
import com.tormeren.base.widget.GameLoadMoreView;
import com.tormeren.data.bean.SearchBean;
import com.tormeren.data.bean.SearchRecoBean;
import com.tormeren.main.R;
import com.tormeren.main.adapter.GameItemAdapter;
import com.tormeren.main.ui.search.fetch.SearchContract;
import com.tormeren.main.ui.search.fetch.SearchPresenter;
import com.tormeren.main.view.SearchRecoView;
import com.tormeren.net.BaseResponse;
import com.tormeren.net.ResponseObserver;
import com.google.common.base.Strings;

import io.reactivex.Observable;

import java.util.List;

/**
 * @Description:游戏搜索
 */
public class SearchFragment extends BaseToolbarFragment implements SearchContract.Callback {

    /**
     * Placeholders swapped into the result adapter's empty view; the empty and error ones run
     * search again when tapped.
     */
    private View searchEmptyView, searchLoadingView, searchErrorView;
    private SearchPresenter presenter;
    private ImageView backButton, clearButton;
    private EditText searchInput;
    private SearchRecoView recoView;
    private RecyclerView resultList;
    private GameItemAdapter resultAdapter;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_fragment_search;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new SearchPresenter(this);
        backButton = (ImageView) findView(R.id.iv_back);
        searchInput = (EditText) findView(R.id.et_search);
        clearButton = (ImageView) findView(R.id.iv_clear);
        recoView = (SearchRecoView) findView(R.id.search_reco_view);
        resultList = (RecyclerView) findView(R.id.rv_content);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        resultList.setLayoutManager(layoutManager);
        resultAdapter = new GameItemAdapter(null);
        resultList.setAdapter(resultAdapter);
        // Inflated against the list's parent for its layout params but not attached; setEmptyView
        // attaches whichever one is current.
        searchLoadingView = getLayoutInflater().inflate(R.layout.main_layout_view_placeholder_loading, (ViewGroup) resultList.getParent(), false);
        searchEmptyView = getLayoutInflater().inflate(R.layout.main_layout_view_search_empty, (ViewGroup) resultList.getParent(), false);
        searchErrorView = getLayoutInflater().inflate(R.layout.main_layout_view_placehoder_error, (ViewGroup) resultList.getParent(), false);
        searchEmptyView.setOnClickListener(this::onEmptyClick);
        searchErrorView.setOnClickListener(this::onErrorClick);

        resultAdapter.setEnableLoadMore(true);
        resultAdapter.setLoadMoreView(new GameLoadMoreView());
        // Passing resultList ties the load-more trigger to this list's scrolling.
        resultAdapter.setOnLoadMoreListener(this::loadMore, resultList);
        backButton.setOnClickListener(this::onBackClick);
        clearButton.setOnClickListener(this::onClearClick);
        searchInput.requestFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A search starts after every edit, not only on the keyboard action; clearing the
                // text also runs it, with an empty keyword that only shows the prompt toast.
                search();
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);

        presenter.loadRecommend();
    }

    private void onEmptyClick(View view) {
        search();
    }

    private void onErrorClick(View view) {
        search();
    }

    private void loadMore() {
        presenter.loadMore();
    }

    private void onBackClick(View view) {
        activityBackPressed();
    }

    private void onClearClick(View view) {
        searchInput.setText("");
    }

    /**
     * Only a key event for Enter or Search triggers a search; an editor action arriving without a
     * KeyEvent returns false, leaving the default handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
            return search();
        }
        return false;
    }

    private boolean search() {
        String keyword = searchInput.getText().toString().trim();
        // The keyword is trimmed before this check, so input of only spaces counts as empty and no
        // request is sent.
        if (Strings.isNullOrEmpty(keyword)) {
            ToastUtils.show(getString(R.string.please_input_search_content));
        } else {
            recoView.setVisibility(View.GONE);
            presenter.search(keyword);
            // The loading placeholder shows while the list is empty; a first page of results
            // replaces it.
            resultAdapter.setEmptyView(searchLoadingView);
        }
        // Always false, so the editor action is never consumed.
        return false;
    }

    @Override
    public void onRecommendLoaded(Observable<BaseResponse<List<SearchRecoBean>>> observable) {
        // bindToLifecycle ends the subscription with the fragment's lifecycle.
        observable.compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<List<SearchRecoBean>>>() {
            @Override
            public void onSuccess(BaseResponse<List<SearchRecoBean>> result) {
                // Recommendations are shown only while no results are loaded, so a reply arriving
                // after a search has filled the list leaves the list alone.
                if (resultAdapter.getData().size() == 0) {
                    recoView.setVisibility(View.VISIBLE);
                    recoView.setData(result.data);
                }
            }
        });
    }

    @Override
    public void onSearchLoaded(Observable<BaseResponse<SearchBean>> observable, final int loadType) {
        observable.compose(bindToLifecycle()).subscribe(new ResponseObserver<BaseResponse<SearchBean>>() {
            @Override
            public void onSuccess(BaseResponse<SearchBean> result) {
                SearchBean bean = result.data;
                // Page 1 replaces the list for a new keyword; later pages are appended and close
                // the pending load-more state.
                if (bean.cur_page == 1) {
                    resultAdapter.setNewData(bean.list);
                } else {
                    resultAdapter.loadMoreComplete();
                    resultAdapter.addData(bean.list);
                }
                // Reaching the last page, for example cur_page 3 of total_page 3, stops further
                // load-more calls.
                if (result.data.cur_page == result.data.total_page) {
                    resultAdapter.loadMoreEnd();
                }
                // Zero total matches swaps the loading placeholder for the empty-result view.
                if (result.data.total == 0) {
                    resultAdapter.setEmptyView(searchEmptyView);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // 1 is the first page of a new search
                if (loadType == 1) {
                    // On a failed first page the tappable error view takes the list; a failed
                    // later page instead ends loading more, keeping the pages already shown.
                    resultAdapter.setEmptyView(searchErrorView);
                } else {
                    resultAdapter.loadMoreEnd();
                }
            }
        });
    }
}
