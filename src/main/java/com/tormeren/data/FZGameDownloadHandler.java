package com.tormeren.data;

import android.content.Context;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.tormeren.data.bean.GameBean;
import com.tormeren.data.event.DownloadTaskEvent;

import xiaofei.library.hermeseventbus.HermesEventBus;

/**
 * Game downloads go through Aria; a game's task is found by its download link. As the app's
 * download listener it posts every task's change as a DownloadTaskEvent.
 */
public class FZGameDownloadHandler implements DownloadTaskListener {

    /**
     * Created eagerly; init must run before Aria delivers callbacks here.
     */
    private static final FZGameDownloadHandler instance = new FZGameDownloadHandler();

    private Context context;

    public static FZGameDownloadHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeps the application context, so this singleton never holds an Activity.
        this.context = context.getApplicationContext();
        // Registering this object is what makes Aria deliver the task callbacks below.
        Aria.download(this).register();
    }

    /** Cancels the game's download and removes its partial file. */
    public void cancel(GameBean game) {
        DownloadEntity entity = Aria.download(this).getFirstDownloadEntity(game.link);
        // No task for this link means there is nothing to cancel.
        if (entity != null) {
            Aria.download(this).load(entity.getId()).cancel(true);
        }
    }

    /**
     * HermesEventBus delivers the event across processes as well.
     */
    private static void post(DownloadTask task, int status) {
        HermesEventBus.getDefault().post(new DownloadTaskEvent(task, status));
    }

    /**
     * Waiting and pre-start phases post nothing.
     */
    @Override
    public void onWait(DownloadTask task) {
    }

    @Override
    public void onPre(DownloadTask task) {
    }

    @Override
    public void onTaskPre(DownloadTask task) {
    }

    @Override
    public void onTaskResume(DownloadTask task) {
        // Resume and start post the same status, so listeners cannot tell them apart.
        post(task, 5);
    }

    @Override
    public void onTaskStart(DownloadTask task) {
        post(task, 5);
    }

    @Override
    public void onTaskStop(DownloadTask task) {
        // Stop and cancel post the same status.
        post(task, 6);
    }

    @Override
    public void onTaskCancel(DownloadTask task) {
        post(task, 6);
    }

    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        post(task, 7);
    }

    @Override
    public void onTaskComplete(DownloadTask task) {
        post(task, 8);
    }

    @Override
    public void onTaskRunning(DownloadTask task) {
        // Posted on every progress tick, so it is by far the most frequent event.
        post(task, 9);
    }

    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {
    }
}
