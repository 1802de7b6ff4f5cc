/*
 * Renders the tag chips for the article filter row from each TagBean's name and selected flag;
 * ArticleListFragment flips the flag and redraws the changed rows.
 */
package com.tormeren.community.ui.detail;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.base.widget.FZBaseQuickAdapter;
import com.tormeren.community.R;
import com.tormeren.data.bean.TagBean;

public class TagAdapter extends FZBaseQuickAdapter {

    public TagAdapter() {
        super(R.layout.community_item_tag);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindTagView(helper, (TagBean) item);
    }

    protected void bindTagView(BaseViewHolder helper, TagBean item) {
        helper.setText(R.id.tv_tag_name, item.name);
        Context context = helper.getView(R.id.tv_tag_name).getContext();
        // A selected tag shows in the primary color and the others in the primary text color. The
        // color depends only on the flag, so callers must notify the row after changing it.
        if (item.selected) {
            helper.setTextColor(R.id.tv_tag_name, context.getResources().getColor(R.color.colorPrimary));
        } else {
            helper.setTextColor(R.id.tv_tag_name, context.getResources().getColor(R.color.colorTextPrimary));
        }
    }
}
