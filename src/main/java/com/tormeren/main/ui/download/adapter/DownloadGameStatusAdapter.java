package com.tormeren.main.ui.download.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.data.bean.GameBean;
import com.tormeren.main.R;

/**
 * One adapter for the three download tabs. mode 1 lists downloads in progress (its button
 * deletes the task), mode 2 the games with an update (its button updates), mode 3 the finished
 * downloads (its button opens the delete menu).
 */
public class DownloadGameStatusAdapter extends BaseQuickAdapter<GameBean, BaseViewHolder> {

    private final int mode;
    private OperateListener operateListener;

    public DownloadGameStatusAdapter(int mode) {
        // The list starts empty, and the tab supplies its rows later.
        super(R.layout.main_layout_item_download_game, null);
        this.mode = mode;
    }

    public void setOperateListener(OperateListener operateListener) {
        this.operateListener = operateListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, GameBean item) {
        helper.setText(R.id.tv_game_name, item.title);
        Glide.with(helper.itemView).load(item.thumb).into((ImageView) helper.getView(R.id.iv_game_icon));
        if (mode == 1) {
            // The cast truncates, so a progress of 42.9 shows as "42%".
            helper.setText(R.id.tv_game_state, (int) item.progress + "%");
            helper.setText(R.id.tv_operate, R.string.delete);
        } else if (mode == 2) {
            helper.setText(R.id.tv_game_state, item.version);
            helper.setText(R.id.tv_operate, R.string.update);
        } else {
            helper.setText(R.id.tv_game_state, item.size);
            helper.setText(R.id.tv_operate, R.string.more);
        }
        // The listener is read at click time, so it may be set after rows are bound.
        helper.getView(R.id.tv_operate).setOnClickListener(v -> {
            if (operateListener == null) {
                return;
            }
            // The position is looked up at click time rather than captured at bind, so it follows
            // rows removed since. It is the first equal bean's index, or -1 if the bean is gone.
            int position = getData().indexOf(item);
            // mode 3's "more" button goes to onPauseClick, and modes 1 and 2 go to onStartClick.
            if (mode == 3) {
                operateListener.onPauseClick(item, v, position);
            } else {
                operateListener.onStartClick(item, v, position);
            }
        });
    }

    public interface OperateListener {
        void onStartClick(GameBean game, android.view.View v, int pos);

        void onPauseClick(GameBean game, android.view.View v, int pos);

        void onCancelClick(GameBean game, android.view.View v, int pos);

        void onItemSelected(int pos);
    }
}
