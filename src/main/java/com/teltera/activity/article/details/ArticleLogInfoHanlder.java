/*
 * Measures how long an article has been read and, once a logged-in reading has lasted at least 14
 * seconds, records a read log for it in the background. startRead stamps the start time, and
 * endRead compares it with the current time, falling back to articleTime when no start was
 * recorded; reset clears the start.
 */
package com.teltera.activity.article.details;

import android.content.Context;

import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

public class ArticleLogInfoHanlder {
    private long articleTime;

    private final int POST_LOG_TIME = 14 * 1000;

    public long getArticleTime() {
        return articleTime;
    }

    public void setArticleTime(long articleTime) {
        this.articleTime = articleTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    private long startTime = 0;

    public void startRead() {
        setStartTime(System.currentTimeMillis());
    }

    public void reset() {
        setStartTime(0);
    }

    public void endRead(final String id, Context context) {
        try {
            KiteUtils.info("end read call for " + id);
            // Example: startRead at 1000 ms and endRead at 16000 ms gives 15000, which reaches
            // POST_LOG_TIME and posts the log; at 10000 ms the diff is 9000, nothing is sent and
            // the start time is kept.
            if (startTime <= 0) {
                startTime = articleTime;
            }
            if (startTime > 0) {
                if (DAOFactory.isLogin()) {
                    long timeDiff = (System.currentTimeMillis() - startTime);
                    KiteUtils.info("end read diff=" + timeDiff);
                    if (timeDiff >= POST_LOG_TIME) {
                        AsyncRequestHandler requestHandler = new AsyncRequestHandler(context, new AsyncCallBack() {
                            public Object request() {
                                DAOFactory.getArticleDAO().log(id);
                                return null;
                            }

                            public void callback(Object result) {
                                // do nothing
                            }
                        });
                        requestHandler.handle();
                        // After posting, the start is cleared, so the next endRead measures from
                        // articleTime unless startRead runs again.
                        reset();
                    }
                }

            }
        } catch (Exception e) {
            KiteUtils.error("", e);
        }
    }
}
