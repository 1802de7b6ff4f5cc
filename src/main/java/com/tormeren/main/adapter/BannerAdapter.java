package com.tormeren.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tormeren.data.bean.MyBannerItemBean;
import com.tormeren.main.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The strategy page's banner images; a tap hands the banner to the listener.
 */
public class BannerAdapter extends PagerAdapter {

    private List<MyBannerItemBean> banners = new ArrayList<>();
    private OnBannerClickListener listener;

    public void setData(List<MyBannerItemBean> banners) {
        // Keeps the caller's list itself, not a copy; it must not be null, since getCount calls
        // size() on it. Changing it later needs another notifyDataSetChanged.
        this.banners = banners;
        notifyDataSetChanged();
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by their root view, which instantiateItem returns.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        MyBannerItemBean banner = banners.get(position);
        View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.main_layout_home_banner, container, false);
        ImageView imageView = itemView.findViewById(R.id.iv_banner);
        Glide.with(itemView).load(banner.getImage())
                .apply(new RequestOptions().placeholder(R.drawable.main_bg_banner_place_holder)).into(imageView);
        // Captures this page's banner, so a tap reports the banner the page was built for; the
        // listener is read at tap time.
        imageView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBannerClick(banner);
            }
        });
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem added.
        container.removeView((View) object);
    }

    public interface OnBannerClickListener {
        void onBannerClick(MyBannerItemBean banner);
    }
}
