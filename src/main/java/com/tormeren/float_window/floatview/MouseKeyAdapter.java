/*
 * Backs a GridView of mouse key cells built from a list of maps. Each cell's key image is drawn as
 * the label's background, picked by KeyCodeHelper from the item's id and the device name given at
 * construction.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.cfg.KeyCodeHelper;
import com.tormeren.float_window.R;

import java.util.List;
import java.util.Map;

public class MouseKeyAdapter extends BaseAdapter {

	public static class MouseKeyViewHolder {
		TextView label;
		ImageView icon;
	}

	private Context context;
	private GridView gridView;
	/**
	 * Each map must hold an Integer under "id"; getView unboxes it, so a missing or non-Integer
	 * value throws.
	 */
	private List<Map<String, Object>> items;
	private final String deviceName;

	public MouseKeyAdapter(Context context, GridView gridView, List<Map<String, Object>> items, String deviceName) {
		this.context = context;
		this.gridView = gridView;
		this.items = items;
		this.deviceName = deviceName;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MouseKeyViewHolder holder;
		// Rows are inflated once and reused through the holder stored as the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lib_item_floatingsetting_mousekey, null);
			holder = new MouseKeyViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.tv_name);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (MouseKeyViewHolder) convertView.getTag();
		}
		
		// The key icon is set as the background of the label view, chosen by key id and deviceName.
		holder.label.setBackgroundResource(KeyCodeHelper.getKeyBackground((int) items.get(position).get("id"), deviceName));
		
		// Set on every bind rather than only at inflation, so each reused cell shows the icon.
		holder.icon.setVisibility(View.VISIBLE);

		return convertView;
	}

}
