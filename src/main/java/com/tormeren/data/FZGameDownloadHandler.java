package com.tormeren.data;

import android.content.Context;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.tormeren.data.bean.GameBean;

/**
 * Game downloads go through Aria; a game's task is found by its download link.
 */
public class FZGameDownloadHandler {

    private static final FZGameDownloadHandler instance = new FZGameDownloadHandler();

    private Context context;

    public static FZGameDownloadHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Cancels the game's download and removes its partial file. */
    public void cancel(GameBean game) {
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(game.link);
        if (entity != null) {
            Aria.download(this).load(entity.getId()).cancel(true);
        }
    }
}
