/*
 * Shows a recorded macro as a list of steps. Each row gives the step's index, the keys released or
 * pressed since the previous step, and the step's duration. setActions replaces the list and can
 * start a background loop that adds 10 ms to a shared counter on each tick. The loop posts to a
 * Handler, which copies the counter into the last step's duration and redraws only that row
 * through refreshItem. The running flag, lastCount and elapsedMs are shared between the caller's
 * thread and that loop, and resetTiming stops the loop.
 */
package com.tormeren.apex_space.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormeren.apex_space.bean.SpaceMacroActionBean;
import com.tormeren.apex_space.util.ApexConstants;
import com.tormeren.device_manager.R;

import java.util.ArrayList;
import java.util.List;

public class MacroActionAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<SpaceMacroActionBean> actions;

    /**
     * Must be set through setListener before setActions. It receives onFull when the list holds 21
     * steps, or when 20 steps are present as the timer reaches 3000 ms, and it receives clicks on
     * a row's time field.
     */
    public OnMacroActionListener listener;
    private ListView listView;

    /**
     * Size seen by the previous setActions call. A different size means a step was added, so the
     * counter restarts for that step.
     */
    private int lastCount = 0;
    /**
     * Keeps the timer loop alive; setting it false ends the loop after its current 10 ms sleep.
     */
    protected boolean running = false;
    /**
     * Milliseconds spent on the newest step, written by the timer loop and read by the Handler.
     */
    private int elapsedMs = 0;

    public MacroActionAdapter(Context context, ListView listView) {
        super();
        actions = new ArrayList<SpaceMacroActionBean>();

        this.listener = null;
        this.context = context;
        this.listView = listView;
    }

    public void setActions(ArrayList<SpaceMacroActionBean> actions) {
        this.actions.clear();
        this.actions.addAll(actions);

        this.notifyDataSetChanged();

        // 21 steps is the cap, so timing stops here. The counters reset so that a later, shorter
        // list starts fresh.
        if (this.actions.size() == 21) {
            lastCount = 0;
            elapsedMs = 0;

            running = false;

            listener.onFull();

        } else {
            // A call with an unchanged size leaves the counter running, so the step's timing is
            // not restarted. For example, going from 3 steps to 4 resets elapsedMs to 0 for step
            // 4.
            if (this.actions.size() != lastCount) {
                lastCount = this.actions.size();
                elapsedMs = 0;

                if (actions.size() == 1 && !running) {
                    running = true;
                    // A new thread runs timerThread's loop when the list drops back to one
                    // entry and no timer loop is running.
                    new Thread(timerThread).start();
                }
            }
        }
    }

    // Counts the duration of the last action in 10 ms steps, up to 3000 ms
    Thread timerThread = new Thread(new Runnable() {

        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Once 3000 ms is reached, the loop keeps sleeping but stops counting and posting,
                // so a step's duration stops at 3000.
                if (elapsedMs < 3000) {
                    elapsedMs += 10;
                    handler.sendEmptyMessage(0);
                    if (elapsedMs >= 3000) {
                        // Posted so that the size check and onFull run on the Handler's thread.
                        // With 20 steps, the last step reaching 3000 ms also counts as full.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (actions.size() == 20) {
                                    listener.onFull();
                                }
                            }
                        });
                    }
                }
            }
        }
    });

    /**
     * Runs on the thread that created the adapter, so this write and the row refresh happen on
     * that thread. With no actions it does nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (actions.isEmpty()) {
                return;
            }
            actions.get(actions.size() - 1).setDuration(elapsedMs);
            refreshItem(actions.size() - 1);
        }
    };

    @Override
    public int getCount() {
        return actions.size();
    }

    @Override
    public Object getItem(int i) {
        return actions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * The number shown is position + 1, the time shows the step's duration in milliseconds, and
     * the content lists key changes against the previous step. refreshItem also calls this
     * directly to rebind a visible row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.space_layout_setting_make_macro_detail_item, null);
            holder = new ViewHolder();
            holder.numberView = (TextView) convertView.findViewById(R.id.number);
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.timeAnimView = convertView.findViewById(R.id.time_animation);

            holder.contentLayout = convertView.findViewById(R.id.layout_content);
            holder.endLayout = convertView.findViewById(R.id.layout_end);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.numberView.setText((position + 1) + "");
        holder.timeView.setText(actions.get(position).getDuration() + "毫秒");
        holder.timeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });

        // Row index 20, the 21st and last allowed step, hides its content area.
        if (position == 20) {
            holder.contentLayout.setVisibility(View.GONE);
        } else {
            holder.contentLayout.setVisibility(View.VISIBLE);
        }

        // The timing animation shows only on the newest step, while the loop runs and its duration
        // is still under 3000 ms.
        if (position == actions.size() - 1 && actions.get(position).getDuration() < 3000 && running == true) {
            holder.timeAnimView.setVisibility(View.VISIBLE);

        } else {
            holder.timeAnimView.setVisibility(View.GONE);

        }
        List<Integer> pre = new ArrayList<Integer>();
        // The first step is compared against no keys, so every key it holds is listed as pressed.
        if (position == 0) {
            pre.clear();

        } else {
            pre.clear();
            pre.addAll(actions.get(position - 1).getPressedKeys());
        }
        List<Integer> cur = actions.get(position).getPressedKeys(); // 获取当前按键list
        List<Integer> res = new ArrayList<Integer>(); // 存放差异按键list
        int num;
        res = diffKeys(pre, cur);
        StringBuffer sb = new StringBuffer();

        // For example, previous [4] and current [4, 5] give res [5]. Key 5 is only in the current
        // list, so the text is key 5's name followed by the pressed suffix.
        for (int i = 0; i < res.size(); i++) {
            if (pre.contains(res.get(i))) {
                num = res.get(i);
                String name = ApexConstants.getKeyName(num);
                sb.append(name + "键松开  ");
            }
            if (cur.contains(res.get(i))) {
                num = res.get(i);
                String name = ApexConstants.getKeyName(num);
                sb.append(name + "键按下  ");
            }
        }
        holder.contentView.setText(sb);

        return convertView;
    }

    /**
     * Returns the keys in pre but not in cur (released), followed by the keys in cur but not in
     * pre (pressed). The result is empty when both lists hold the same keys in any order.
     */
    private List<Integer> diffKeys(List<Integer> pre, List<Integer> cur) {
        List<Integer> res = new ArrayList<Integer>();
        for (Integer num : pre) {
            if (!cur.contains(num)) {
                res.add(num);
            }
        }
        for (Integer num : cur) {
            if (!pre.contains(num)) {
                res.add(num);
            }
        }
        return res;
    }

    /**
     * Rebinds one row in place instead of notifying the whole list. Rows off screen are skipped
     * because getView binds them when they scroll in. The child index is pos minus the first
     * visible position, so pos 7 with first visible 5 is child 2.
     */
    public void refreshItem(int pos) {
        int visibleFirst = listView.getFirstVisiblePosition();
        int visibleLast = listView.getLastVisiblePosition();
        if (pos >= visibleFirst && pos <= visibleLast) {
            View view = listView.getChildAt(pos - visibleFirst);
            getView(pos, view, listView);
        }
    }

    public void setListener(OnMacroActionListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the timer loop and sets lastCount to limit, so a following setActions call with limit
     * steps does not restart timing. A limit of -1 keeps elapsedMs; any other value zeroes it.
     */
    public void resetTiming(int limit) {
        running = false;
        lastCount = limit;
        if (limit != -1) {
            elapsedMs = 0;
        }
    }

    public interface OnMacroActionListener {
        void onFull();

        void onItemClick(int position);
    }

    public static class ViewHolder {
        private TextView numberView;
        private TextView contentView;
        private TextView timeView;
        private View timeAnimView;

        private View contentLayout;
        private View endLayout;
    }
}
