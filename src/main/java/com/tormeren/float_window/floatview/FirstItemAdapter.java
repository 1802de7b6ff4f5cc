/*
 * Backs a ListView of text rows and restyles rows directly through the ListView's child views.
 * getView inflates or reuses a row, binds its text and hides its icon. highlight moves the
 * selected look from the last highlighted row to another, and hideItem and showItem collapse and
 * restore a row's height. Those three act only on positions currently on screen, finding a row's
 * child index by subtracting the first visible position.
 */
package com.tormeren.float_window.floatview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeren.base.ui.LogHelper;
import com.tormeren.float_window.R;

import java.util.List;

public class FirstItemAdapter extends BaseAdapter {

	public static class FirstItemViewHolder {
		TextView label;
		ImageView icon;
	}

	private Context context;
	private ListView listView;
	private List<String> items;
	/**
	 * With mode 1, the cleared background is lib_color_12 and the icon is the current-item icon;
	 * any other value uses lib_color_13 and the selected icon.
	 */
	private int mode;
	/**
	 * Height saved by the last hideItem call, shared by all rows; it stays 0 until a row is first
	 * hidden.
	 */
	private int itemHeight = 0;
	/**
	 * Views of the last highlighted row. All three are set together, so a non-null selectedIcon
	 * means the other two are set too.
	 */
	private View selectedView = null;
	private ImageView selectedIcon = null;
	private TextView selectedText = null;

	public FirstItemAdapter(Context context, ListView listView, List<String> items, int mode) {
		this.context = context;
		this.listView = listView;
		this.items = items;
		this.mode = mode;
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
		FirstItemViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.lib_item_floatingsetting_first, null);
			holder = new FirstItemViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.label = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (FirstItemViewHolder) convertView.getTag();
		}
		try {
			// Binding resets the icon to invisible, so a recycled row does not show an icon it
			// carried for another position.
			holder.icon.setVisibility(View.INVISIBLE);
			holder.label.setText(items.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void highlight(int position) {
		int min = listView.getFirstVisiblePosition();
		int max = listView.getLastVisiblePosition();
		// The previous row is reset even when the new position is off screen; in that case the
		// selection references keep pointing at the old row.
		if (selectedIcon != null) {
			if (mode == 1) {
				selectedView.setBackgroundResource(R.color.lib_color_12);
			} else {
				selectedView.setBackgroundResource(R.color.lib_color_13);
			}
			selectedIcon.setVisibility(View.INVISIBLE);
			selectedText.setTextColor(context.getResources().getColor(R.color.lib_color_10));
		}
		if (position >= min && position <= max) {
			// For example, with rows 3 to 8 visible, position 5 is child index 2.
			View view = listView.getChildAt(position - min);
			view.setBackgroundResource(R.color.lib_color_16);
			ImageView icon = (ImageView) view.findViewById(R.id.iv_img);
			icon.setVisibility(View.VISIBLE);
			TextView text = (TextView) view.findViewById(R.id.tv_name);
			text.setTextColor(context.getResources().getColor(R.color.lib_color_8));
			if (mode == 1) {
				icon.setBackgroundResource(R.drawable.floatingsetting_icon_current);
			} else {
				icon.setBackgroundResource(R.drawable.floatingsetting_icon_selected);
			}
			selectedView = view;
			selectedText = text;
			selectedIcon = icon;
		}
	}

	public void hideItem(int position) {
		String tag = "flydigitest";
		LogHelper.logWithoutTag(tag + " setRemove:" + position);
		int min = listView.getFirstVisiblePosition();
		int max = listView.getLastVisiblePosition();
		if (position >= min && position <= max) {
			View view = listView.getChildAt(position - min);
			view.setVisibility(View.GONE);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			// Skipping an already collapsed row keeps the saved height from being overwritten with
			// 1.
			if (params.height != 1) {
				itemHeight = params.height;
			}
			params.height = 1;
		}
	}
	
	public void showItem(final int position) {
		String tag = "flydigitest";
		LogHelper.logWithoutTag(tag + " setShow:" + position);
		int min = listView.getFirstVisiblePosition();
		int max = listView.getLastVisiblePosition();
		if (position >= min && position <= max) {
			if (position - min < listView.getCount()) {
				View view = listView.getChildAt(position - min);
				view.setVisibility(View.VISIBLE);
				String key = "item_height";
				LogHelper.logWithoutTag(tag + " " + key + itemHeight);
				// If no row has been hidden yet, itemHeight is still 0 and the row gets height 0.
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// itemHeight holds the height the row had before hideItem collapsed it.
				params.height = (int) itemHeight;
			}
		}
	}

}
