package com.tormeren.data.event;

import com.arialyy.aria.core.task.DownloadTask;

/**
 * A download task's change: mStatus 5 started, 6 stopped, 7 failed, 8 complete, 9 running.
 */
public class DownloadTaskEvent {
    public DownloadTask mDownloadTask;
    /**
     * Holds one of the codes 5 to 9 listed on the class.
     */
    public int mStatus;

    public DownloadTaskEvent(DownloadTask downloadTask, int status) {
        mDownloadTask = downloadTask;
        mStatus = status;
    }
}
