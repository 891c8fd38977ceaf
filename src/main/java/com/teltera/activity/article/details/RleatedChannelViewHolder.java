/*
 * Binds one related site or topic entry: an icon, a name, a follow marker and a divider, all found
 * inside a parent view. build must run first to look up the views and hide the entry. setSource
 * then fills the entry, and checkShow shows it only once a source has been set. Tapping the entry
 * opens the article list for its source, and requestLayout reapplies the current detail theme
 * colours.
 */
package com.teltera.activity.article.details;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltera.activity.R;
import com.teltera.activity.site.SiteArticleListActivity;
import com.teltera.activity.topic.TopicArticleListActivity;
import com.teltera.common.ImageType;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

public class RleatedChannelViewHolder {

    private View layout;

    private Source source;

    private ImageView image;

    private ImageView opImage;

    private TextView title;

    private View line;

    /**
     * Views are looked up inside the entry's own layout rather than the parent, so the ids only
     * need to be unique within each entry. The entry starts hidden.
     */
    public View build(View parent, int layoutId, int opImageId, int imageId, int titleId, int lineId) {
        layout = parent.findViewById(layoutId);
        image = (ImageView) layout.findViewById(imageId);
        opImage = (ImageView) layout.findViewById(opImageId);
        title = (TextView) layout.findViewById(titleId);
        line = layout.findViewById(lineId);
        layout.setVisibility(View.GONE);
        return layout;
    }

    /**
     * Colours are read from ArticleDetailThemeUtils on each call, so calling this after a theme
     * change recolours the entry.
     */
    public void requestLayout() {
        title.setTextColor(title.getResources().getColor(
                ArticleDetailThemeUtils.getRelateTextTipColor(title
                        .getContext())));
        line.setBackgroundColor(line.getResources().getColor(
                ArticleDetailThemeUtils.getCurrentDetailBackgroundDeep(line
                        .getContext())));
        layout.setBackgroundResource(ArticleDetailThemeUtils
                .getArticleDetailOtherBlockBg(layout.getContext()));
    }

    public void checkShow() {
        // Visible only after setSource has stored a non-null source; show and hide below set
        // visibility without this check.
        if (source == null) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setVisibility(View.VISIBLE);
        }
    }

    public void show() {
        layout.setVisibility(View.VISIBLE);
    }

    public void hide() {
        layout.setVisibility(View.GONE);
    }

    public Source getSource() {
        return source;
    }

    public void setSource(final Source source, final Activity activity) {
        this.source = source;
        // The bundled topic_middle drawable is handed to the loader together with the source's
        // image.
        BitmapDrawable drawable = (BitmapDrawable) image.getResources()
                .getDrawable(R.drawable.topic_middle);
        KiteImageLoader.getInstance().load(source.getImage(), image, ImageType.TOPIC,
                false, drawable);
        title.setText(source.getName());
        // Follow state comes from the site or topic DAO according to the source's type; the op
        // image shows only when the source is not followed.
        boolean followed;
        if (source.isTypeSite()) {
            followed = DAOFactory.getSiteDAO().isFollowed(source.getId());
        } else {
            followed = DAOFactory.getTopicDAO().isFollowed(source.getId());
        }
        if (followed) {
            opImage.setVisibility(View.GONE);
        } else {
            opImage.setVisibility(View.VISIBLE);
        }
        // Each setSource call replaces this listener, so a tap opens the latest source. Sites open
        // SiteArticleListActivity with TYPE_SITE; every other source opens
        // TopicArticleListActivity with TYPE_TOPIC.
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Class clz;
                int type;
                if (source.isTypeSite()) {
                    clz = SiteArticleListActivity.class;
                    type = ListCondition.TYPE_SITE;
                } else {
                    clz = TopicArticleListActivity.class;
                    type = ListCondition.TYPE_TOPIC;
                }
                Intent intent = new Intent();
                intent.setClass(activity, clz);
                intent.putExtra(Constants.INTENT_SOURCE, source);
                intent.putExtra(Constants.INTENT_TYPE, type);
                KiteUtils.startActivity(intent, activity);
            }
        });

    }

    public ImageView getImage() {
        return image;
    }

    /**
     * The setters swap a view reference without touching the layout; requestLayout and setSource
     * use the new view afterwards.
     */
    public void setImage(ImageView image) {
        this.image = image;
    }

    public ImageView getOpImage() {
        return opImage;
    }

    public void setOpImage(ImageView opImage) {
        this.opImage = opImage;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(TextView title) {
        this.title = title;
    }

    public View getLayout() {
        return layout;
    }

    public void setLayout(View layout) {
        this.layout = layout;
    }

    public View getLine() {
        return line;
    }

    public void setLine(View line) {
        this.line = line;
    }

}
