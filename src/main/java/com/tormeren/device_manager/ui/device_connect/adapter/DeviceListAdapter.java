/*
 * Feeds a list of DeviceItem entries into an AdapterView, one row per item showing its icon and
 * name. getView inflates the row layout only when no recycled row is offered. It keeps the row's
 * child views in a ViewHolder stored as the row's tag, so reused rows skip the lookups.
 */
package com.tormeren.device_manager.ui.device_connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormeren.device_manager.R;
import com.tormeren.device_manager.ui.device_connect.DeviceItem;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {

    private Context context;
    private List<DeviceItem> items;

    public DeviceListAdapter(Context context, List<DeviceItem> items) {
        this.context = context;
        // The list is kept as given, so the count and the rows follow whatever the caller later
        // puts into it.
        this.items = items;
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
        // The position doubles as the id, so an item's id changes if it moves in the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row proper layout params while
            // leaving attachment to the AdapterView.
            convertView = LayoutInflater.from(context).inflate(R.layout.device_layout_item_view, parent, false);
            holder = new ViewHolder();

            holder.icon = (ImageView) convertView.findViewById(R.id.iv_device_icon);
            holder.name = (TextView) convertView.findViewById(R.id.tv_device_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.icon.setImageResource(items.get(position).getIconRes());
        // nameRes goes to setText(int), so it must be a string resource id.
        holder.name.setText(items.get(position).getNameRes());

        return convertView;
    }

    static class ViewHolder {

        ImageView icon;
        TextView name;
    }
}
