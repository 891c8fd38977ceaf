/*
 * Empty-result layout for the weekly screens that always shows one fixed notice, meaning roughly
 * "you're early, no content yet".
 */
package com.teltera.activity.weekly;

import android.content.Context;
import android.view.View;

import com.teltera.activity.util.ProgressEmptyResultLayout;

public class WeeklyEmptyResultLayout extends ProgressEmptyResultLayout{

    public WeeklyEmptyResultLayout(View view, View.OnClickListener onClickListener) {
        super(view, onClickListener);
    }
    
    @Override
    public boolean showEmptyResult(Context context, String msg) {
        // The msg argument is discarded, so every empty result shows this same text.
        return super.showEmptyResult(context, "你来早了,尚无内容。");
    }
}
