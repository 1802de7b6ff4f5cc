package com.tormeren.main.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormeren.base.ui.BaseLayout;
import com.tormeren.data.bean.SearchRecoBean;
import com.tormeren.main.R;
import com.tormeren.main.ui.game_detail.GameDetailActivity;

import java.util.List;

/**
 * The games recommended before a search word is typed; a tap opens the game.
 */
public class SearchRecoView extends BaseLayout {
    private LinearLayout container;

    public SearchRecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_layout_view_search_reco;
    }

    @Override
    protected void initAttrs(@Nullable AttributeSet attrs) {
        container = findViewById(R.id.ll_reco);
    }

    public void setData(List<SearchRecoBean> games) {
        // Clearing first makes repeated calls replace the items rather than append them. A null
        // list just leaves the view empty.
        container.removeAllViews();
        if (games == null) {
            return;
        }
        for (SearchRecoBean game : games) {
            // Inflating with the container gives its layout params, and attachToRoot false leaves
            // the adding to addView below.
            TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.main_layout_item_search_reco, container, false);
            item.setText(game.title);
            // Each listener captures its own game, so a tap opens that item's id.
            item.setOnClickListener(v -> GameDetailActivity.start(getContext(), game.id));
            container.addView(item);
        }
    }
}
