/*
 * Sets up the shared source-article list screen to show the articles of one weekly: it uses a
 * topic article list condition, the weekly source type, smart download turned on, and no source
 * DAO.
 */
package com.teltera.activity.weekly;

import android.os.Bundle;

import com.teltera.activity.base2.BaseSourceArticleListActivity;
import com.teltera.core.ListCondition;
import com.teltera.core.topic.TopicArticleListCondition;
import com.teltera.dao.SourceDAO;

public class WeeklyArticleListActivity extends BaseSourceArticleListActivity {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public ListCondition createListCondition() {
        // A topic article condition is used here, unlike the plain ArticleListCondition that the
        // weekly list fragment creates.
        return new TopicArticleListCondition();
    }

    @Override
    protected int getSourceType() {
        return ListCondition.TYPE_WEEKLY;
    }

    @Override
    protected boolean needSmartDownload() {
        return true;
    }

    @Override
    protected SourceDAO getSourceDAO() {
        return null;
    }
}
