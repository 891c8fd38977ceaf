/*
 * Tracks one source's offline download: whether it was picked (the spinner index), a status code,
 * and counts of downloaded, failed and total articles. getMessage turns these into the row's
 * status text. The transient view holder links the state to its row on screen, and the holder sets
 * it itself through setViewHolder.
 */
package com.teltera.activity.article.download;

import com.teltera.core.source.Source;

import java.io.Serializable;

public class DownloadState implements Serializable {

    private static final long serialVersionUID = 2731192334983284964L;
    public static int TYPE_TOPIC = 1;
    public static int TYPE_SITE = 2;

    public static int STATUS_GONE = 0;
    public static int STATUS_WAITING = 1;
    public static int STATUS_RUNNING = 2;
    public static int STATUS_DONE = 3;
    public static int STATUS_FAILED = 4;
    public static int STATUS_CANCEL = 5;

    public static int INDEX_NO = 0;
    public static int INDEX_DEFAULT = 1;

    private int downloadedNum;
    private int failedNum;
    private int total;
    private int status = STATUS_WAITING;
    private int spinnerIndex = INDEX_NO;
    private Source source;
    /**
     * Transient, so a deserialized state has no holder and isOld returns false until a row
     * registers again.
     */
    private transient DownloadItemViewHolder viewHolder;

    public DownloadState() {
        super();
    }

    public DownloadState(int spinnerIndex) {
        super();
        this.spinnerIndex = spinnerIndex;
    }


    public DownloadState(Source source) {
        super();
        this.source = source;
    }

    public boolean isOld() {
        return (viewHolder != null);
    }

    public int getSpinnerIndex() {
        return spinnerIndex;
    }

    public void setSpinnerIndex(int spinnerIndex) {
        this.spinnerIndex = spinnerIndex;
    }


    public void updateCheckedState1(boolean b) {
        if (viewHolder != null)
            viewHolder.setChecked(b);
    }

    /**
     * INDEX_DEFAULT (1) counts as selected, and INDEX_NO (0) does not.
     */
    public boolean isNeedDownload() {
        return spinnerIndex > 0;
    }

    public DownloadItemViewHolder getViewHolder() {
        return viewHolder;
    }

    public void setViewHolder(DownloadItemViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    public int getFailedNum() {
        return failedNum;
    }

    public void setFailedNum(int failedNum) {
        this.failedNum = failedNum;
    }



    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }


    public int getDownloadedNum() {
        return downloadedNum;
    }


    /**
     * The checks run in order. Unselected items and waiting items give empty text. A running item
     * shows processed over total: for example, 3 downloaded and 1 failed out of 10 give "(4/10)".
     * Gone and done have fixed texts. Every other status, including STATUS_FAILED and
     * STATUS_CANCEL, falls through to the failure text.
     */
    public String getMessage() {
        if (!isNeedDownload()) {
            return "";
        }
        if (status == STATUS_GONE) {
            return "取消下载";
        }
        if (status == STATUS_WAITING) {
            return "";
        }
        if (status == STATUS_RUNNING) {
            return "(" + (getDownloadedNum() + getFailedNum()) + "/" + getTotal() + ")";
        }
        if (status == STATUS_DONE) {
            return "完成下载";
        }
        return "下载失败";
    }

    public void setDownloadedNum(int downloadedNum) {
        this.downloadedNum = downloadedNum;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Synchronized on this instance, so concurrent increments are not lost.
     */
    public synchronized void incDownloadedNum() {
        this.downloadedNum = this.downloadedNum + 1;
    }

    public synchronized void incFailedNum() {
        this.failedNum = this.failedNum + 1;
    }

    /**
     * Failed items are not counted, and a total of 0 counts as done at once.
     */
    public boolean isDone() {
        return (downloadedNum >= total);
    }

    /**
     * Both counters go back to 0 after the status is set, so afterwards isDone holds only when
     * total is 0 or less.
     */
    public void done() {
        status = STATUS_DONE;
        this.clear();
    }

    public void clear() {
        this.failedNum = 0;
        this.downloadedNum = 0;
    }

    @Override
    public String toString() {
        return "DownloadState [downloadedNum=" + downloadedNum + ", failedNum=" + failedNum + ", total=" + total
                + ", status=" + status + ", spinnerIndex=" + spinnerIndex + ", source=" + source.getName() + "]";
    }
}
