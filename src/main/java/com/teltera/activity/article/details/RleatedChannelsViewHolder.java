/*
 * Manages the related-channels block of an article detail page. It finds the block, builds four
 * RleatedChannelViewHolder entries from fixed view ids, and fills them from a source list. build
 * must run before any other method, since all of them use layout and holders. The outer block
 * stays hidden until show is called; setSources alone only toggles the entries.
 */
package com.teltera.activity.article.details;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.core.source.Source;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

public class RleatedChannelsViewHolder {

    private View layout;

    private List<RleatedChannelViewHolder> holders = new ArrayList<RleatedChannelViewHolder>();

    private TextView tipTextView;

    public void build(View parent) {
        layout = parent.findViewById(R.id.article_body_site);
        // On small devices the block gets 15dp left and right margins, converted to pixels, and
        // its top and bottom margins become 0. Params of other types are left unchanged.
        if (KiteUtils.isSmallDevice(layout.getContext())) {
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            if (params instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutP = (LinearLayout.LayoutParams) params;
                layoutP.setMargins(KiteUtils.dip2px(layout.getContext(), 15), 0,
                        KiteUtils.dip2px(layout.getContext(), 15), 0);
                layout.setLayoutParams(params);
            }

        }
        // The block and each of its entries start hidden.
        layout.setVisibility(View.GONE);
        tipTextView = (TextView) layout.findViewById(R.id.related_channel_tip);
        RleatedChannelViewHolder holder1 = new RleatedChannelViewHolder();
        holder1.build(layout, R.id.article_realted_item1, R.id.related_source1_op,
                R.id.related_source1_image, R.id.related_source1_title, R.id.related_source1_line);
        holders.add(holder1);
        RleatedChannelViewHolder holder2 = new RleatedChannelViewHolder();
        holder2.build(layout, R.id.article_realted_item2, R.id.related_source2_op,
                R.id.related_source2_image, R.id.related_source2_title, R.id.related_source2_line);
        holders.add(holder2);
        RleatedChannelViewHolder holder3 = new RleatedChannelViewHolder();
        holder3.build(layout, R.id.article_realted_item3, R.id.related_source3_op,
                R.id.related_source3_image, R.id.related_source3_title, R.id.related_source3_line);
        holders.add(holder3);
        RleatedChannelViewHolder holder4 = new RleatedChannelViewHolder();
        holder4.build(layout, R.id.article_realted_item4, R.id.related_source4_op,
                R.id.related_source4_image, R.id.related_source4_title, R.id.related_source4_line);
        holders.add(holder4);

    }

    public void requestLayout() {
        tipTextView
                .setTextColor(tipTextView
                        .getResources()
                        .getColor(
                                ArticleDetailThemeUtils.getRelateTextTipColor(tipTextView
                                        .getContext())));
        layout.setBackgroundResource(ArticleDetailThemeUtils.getArticleDetailOtherBg(layout
                .getContext()));

        // Each entry is recoloured before the block lays itself out again.
        for (RleatedChannelViewHolder holder1 : holders) {
            holder1.requestLayout();
        }
        layout.requestLayout();
    }

    public void show() {
        layout.setVisibility(View.VISIBLE);
    }

    public void setSources(List<Source> result, Activity activity) {
        // Sources are paired with entries by index, stopping at whichever list is shorter: two
        // sources fill entries 1 and 2, while six fill all four and the rest are ignored.
        for (int i = 0; i < result.size() && holders.size() > i; i++) {
            holders.get(i).setSource(result.get(i), activity);
        }
        // An entry that gets no source in this call keeps any source it had before; checkShow
        // hides only the entries that never had one.
        for (RleatedChannelViewHolder holder : holders) {
            holder.checkShow();
        }
    }
}
