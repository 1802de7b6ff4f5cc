/*
 * Stand-in for LicenseFragment's ListViewLicenseFragment (com.artitk.licensefragment, not served):
 * shows the gathered licences in a list, each a title bar over its licence text.
 */
package com.artitk.licensefragment.support.v4;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.artitk.licensefragment.model.License;

public class ListViewLicenseFragment extends LicenseFragmentBase {

    public static ListViewLicenseFragment newInstance() {
        return new ListViewLicenseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<License>(inflater.getContext(), 0, getLicenses(inflater.getContext())) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(parent.getContext());
                    row.setOrientation(LinearLayout.VERTICAL);
                    int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
                    TextView title = new TextView(parent.getContext());
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    title.setTextColor(Color.WHITE);
                    title.setBackgroundColor(Color.DKGRAY);
                    title.setPadding(pad, pad / 2, pad, pad / 2);
                    TextView text = new TextView(parent.getContext());
                    text.setTextColor(Color.BLACK);
                    text.setBackgroundColor(Color.WHITE);
                    text.setPadding(pad, pad, pad, pad);
                    row.addView(title);
                    row.addView(text);
                }
                License license = getItem(position);
                ((TextView) row.getChildAt(0)).setText(license.getTitle());
                ((TextView) row.getChildAt(1)).setText(license.getLicense());
                return row;
            }
        });
        return list;
    }
}
