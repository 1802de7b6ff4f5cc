/*
 * Backs a picture-picking grid. A cell with a result path shows its image and a close button; a
 * null entry or one with an empty result path shows an add icon instead. A shared placeholder
 * entry provides that add cell: the constructor, updateImages and setImages append it to the list
 * they receive, and hasEmptyImage checks whether an add cell is already there. Taps on the add
 * cell call the listener's onAddClick, and taps on a close button call onDeleteClick with that
 * cell's position.
 */
package com.tormeren.community.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityImageBean;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    /**
     * Holds the caller's own list; the placeholder is appended to it directly, so the caller sees
     * the extra entry too.
     */
    private List<CommunityImageBean> images;
    private Context context;
    private ImageGridListener listener = null;

    /**
     * One shared placeholder instance; updateImages and setImages add it only when the list has no
     * empty cell yet.
     */
    CommunityImageBean placeholder = new CommunityImageBean();

    public ImageGridAdapter(Context context, List<CommunityImageBean> images) {
        this.context = context;
        // With fewer than three entries an add cell is appended. For example, two pictures give
        // three cells with the add icon last, while three pictures get no add cell.
        if (images.size() < 3) {
            images.add(placeholder);
        }
        this.images = images;
    }

    public void updateImages(List<CommunityImageBean> images) {
        // The empty check stops a second add cell from being appended on repeated updates, and the
        // size check adds none once three entries exist.
        if (images.size() < 3 && !hasEmptyImage(images)) {
            images.add(placeholder);
        }
        this.images = images;
        this.notifyDataSetChanged();
    }

    public void setImages(List<CommunityImageBean> images) {
        // Unlike updateImages, no size limit applies here: the placeholder is appended whenever no
        // empty entry exists, so three pictures become four cells.
        if (!hasEmptyImage(images)) {
            images.add(placeholder);
        }

        this.images = images;
        this.notifyDataSetChanged();
    }

    private boolean hasEmptyImage(List<CommunityImageBean> images) {

        for (int i = 0; i < images.size(); i++) {
            // A null entry or an empty result path counts as an add cell, matching the test in
            // getView.
            if (images.get(i) == null || TextUtils.isEmpty(images.get(i).getResultPath())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        // Views are looked up once per inflated cell and cached in its tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.community_item_rcaddpicture, parent, false);
            holder = new ImageViewHolder();
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.closeButton = (ImageView) convertView.findViewById(R.id.iv_close);
            holder.numberText = (TextView) convertView.findViewById(R.id.tv_number);
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }
        if (images.get(position) == null || TextUtils.isEmpty(images.get(position).getResultPath())) {
            holder.closeButton.setVisibility(View.GONE);
            Glide.with(context).load(Integer.valueOf(R.drawable.community_add_pic)).into(holder.picture);
        } else {
            holder.closeButton.setVisibility(View.VISIBLE);
            Glide.with(context).load(images.get(position).getResultPath()).into(holder.picture);
        }
        // Both listeners are reset on every bind, so a reused cell reports its current position
        // and not the one it was first built for.
        holder.picture.setOnClickListener(v -> onAddPlaceholderClick(position, v));

        holder.closeButton.setOnClickListener(v -> onDeleteImageClick(position, v));


        return convertView;
    }


    static class ImageViewHolder {
        ImageView picture;
        //关闭按钮
        ImageView closeButton;
        TextView numberText;
    }

    private void onAddPlaceholderClick(int position, View v) {
        // Taps on a cell that already holds a picture are ignored; only the add cell reaches
        // onAddClick.
        if (images.get(position) != null && !TextUtils.isEmpty(images.get(position).getResultPath())) {
            return;
        }
        listener.onAddClick();
    }

    private void onDeleteImageClick(int position, View v) {
        // Passes the grid index unchanged; removing the entry and refreshing the grid is left to
        // the listener.
        listener.onDeleteClick(position);
    }


    public void setListener(ImageGridListener listener) {
        this.listener = listener;
    }

}
