/*
 * Shows the channels already downloaded for offline reading and lets the user clear cached data by
 * age. LoadItemTask reads the downloaded sources on a background executor, then fills listLayout
 * with one row per source from buildItemView, or shows the intro text when there are none. Tapping
 * a row counts an offline read and opens the matching article list activity in offline mode. The
 * manage button opens a dialog whose choice runs handleManageData, which clears data off the UI
 * thread and reloads the list when anything was removed. onResume reloads only when a shared flag
 * reports that offline data changed.
 */
package com.teltera.activity.article.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.teltera.activity.AppContext;
import com.teltera.activity.MyMainActivity2;
import com.teltera.activity.R;
import com.teltera.activity.article.ArticleListActivity2;
import com.teltera.activity.base2.BaseFragment;
import com.teltera.activity.site.SiteArticleListActivity;
import com.teltera.activity.topic.TopicArticleListActivity;
import com.teltera.activity.util.UserTipHelper;
import com.teltera.common.AsyncCallBack;
import com.teltera.common.AsyncRequestHandler;
import com.teltera.common.ImageType;
import com.teltera.common.KiteImageLoader;
import com.teltera.core.ListCondition;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.Constants;
import com.teltera.util.DataUpdateNotifyHandler;
import com.teltera.util.KiteUtils;

import java.util.List;

public class OfflineDownLoadFragment extends BaseFragment{
	private TextView manageView;
	
	private View mView;
	private LinearLayout listLayout;
	private TextView introView;
	
	@Override
	public void loadData(boolean isMustLoad) {
	}
	
	/**
	 * The activity is passed through the constructor, not the bundle, so a fragment rebuilt
	 * through the no-arg constructor starts with a null activity until onCreateView fills it.
	 */
	public static OfflineDownLoadFragment newInstance(Activity activity) {
		OfflineDownLoadFragment fragment = new OfflineDownLoadFragment(activity);
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public OfflineDownLoadFragment(Activity activity) {
		super();
		this.activity = activity;
	}

	public OfflineDownLoadFragment() {
	}

	@Override
    protected View.OnClickListener createEmptyLayoutOnClickListener() {
        return null;
    }
	
	/**
	 * Inflates one row for a source and stores the source as the row's tag, so the click listener
	 * reads it back from the view rather than capturing it.
	 */
	private View buildItemView(Source source) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.article_offline_read_item, null, false);
		
		ImageView imageView = (ImageView) view.findViewById(R.id.image);

		String image = source.getImage();
		// This bundled drawable is the fallback image the loader gets while a remote topic or site
		// image loads.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView.getResources().getDrawable(R.drawable.topic_middle);
		// Topics and sites with an image URL load it remotely; rec, hot and late get fixed icons;
		// a topic or site with a null image matches none of the inner branches and keeps the
		// layout's default image.
		if((source.isTypeTopic()|| source.isTypeSite()) && image != null) {
			KiteImageLoader.getInstance().load(image, imageView, ImageType.TOPIC, false, bitmapDrawable);
		} else {
			if(source.isTypeRec()) {
				imageView.setImageResource(R.drawable.offline_rec);
			} else if (source.isTypeHot()) {
				imageView.setImageResource(R.drawable.offline_hot);
			} else if (source.isTypeLate()) {
				imageView.setImageResource(R.drawable.offline_late);
			}
		}

		TextView nameView = (TextView) view.findViewById(R.id.name);
		
		nameView.setText(source.getName());
		
		view.setTag(source);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Source source = (Source) v.getTag();
				if(source == null) {
					return ;
				}
				
				if (source!=null) {
					// The read statistic for this source is incremented before the activity
					// starts, on each tap.
					DAOFactory.getOfflineReadStatDAO().inc(source);
				}

				Intent intent = new Intent();
				
				// Routing is topic, then site, then the generic list; in that last branch, any
				// type that is neither hot nor late opens as TYPE_REC. Each branch sets
				// INTENT_OFFLINE to 1.
				if (source.isTypeTopic()) {
					intent.setClass(v.getContext(), TopicArticleListActivity.class);
					intent.putExtra(Constants.INTENT_SOURCE, source);
					intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_TOPIC);
					intent.putExtra(Constants.INTENT_OFFLINE, 1);
				} else if (source.isTypeSite()) {
					intent.setClass(v.getContext(), SiteArticleListActivity.class);
					intent.putExtra(Constants.INTENT_SOURCE, source);
					intent.putExtra(Constants.INTENT_OFFLINE, 1);
				} else {
					if (source.isTypeHot()) {
						intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_HOT);
						intent.setClass(v.getContext(), ArticleListActivity2.class);
						intent.putExtra(Constants.INTENT_OFFLINE, 1);
					} else if (source.isTypeLate()) {
						intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_LATE);
						intent.setClass(v.getContext(), ArticleListActivity2.class);
						intent.putExtra(Constants.INTENT_OFFLINE, 1);
					} else {
						intent.putExtra(Constants.INTENT_TYPE, ListCondition.TYPE_REC);
						intent.setClass(v.getContext(), ArticleListActivity2.class);
						intent.putExtra(Constants.INTENT_OFFLINE, 1);
					}
				}
				
				KiteUtils.startActivity(intent, activity);
			}
		});
		return view;
	}
	
	
	private void load() {
		// The empty String array only fills the varargs; doInBackground ignores its parameters.
		new LoadItemTask().executeOnExecutor(KiteUtils.getTaskExecutor(), new String[0]);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Covers the fragment built through the no-arg constructor, where the activity field is
		// still null.
		if(activity == null) {
			activity = MyMainActivity2.getMainActivity2();
		}
		mView = inflater.inflate(R.layout.article_offline_read, container, false);
		
		listLayout = (LinearLayout)mView.findViewById(R.id.download_list_layout);
		introView = (TextView) mView.findViewById(R.id.intro);
		introView.setText("使用说明：点击\"＋\"进入离线下载列表页 ，选择你想要下载的频道 ，下载完成后重新进入本页可以看到已下载的频道 ，可在无网的时候点击频道进行阅读 。对于缓存的文章和图片，应用会在启动时删除过期的数据（默认是1个月前已读的频道）。");
		// The intro and the list stay hidden until LoadItemTask reports, so neither flashes before
		// the data is known.
		introView.setVisibility(View.GONE);
		listLayout .setVisibility(View.GONE);
		
		manageView = (TextView) mView.findViewById(R.id.manage);
		manageView.setVisibility(View.GONE);
		manageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A visible intro means the last load found no channels, so a toast is shown
				// instead of the dialog.
				if(introView.getVisibility() == View.VISIBLE) {
					KiteUtils.showShortToast(activity.getApplicationContext(), "木有需要清理的缓存~~~");
				} else {
					showManageDialog(activity);
				}
			}
		});
		
		load();
		return mView;
	}
	
	public void showManageDialog(final Context context){
		// Item index maps to days kept: 0 clears data older than 7 days, 1 older than 14, 2 older
		// than 30, 3 asks for confirmation and then clears all with 0, and 4 shows a tip and
		// clears nothing.
		KiteUtils.showListDialog(activity,R.array.offline_manage, "删除缓存的过期频道", new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
				if (which == 4) {
					UserTipHelper.showReadOfflineManageTip(context);
				} else if (which == 3) {
					KiteUtils.buildAlertDialog(activity, "提示", "确定要删除所有缓存的频道文章?", new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
							dialog.dismiss();
							handleManageData(context, 0);
						}
					});
				} else if (which == 0) {
					handleManageData(context, 7 );
				} else if (which == 1) {
					handleManageData(context, 7 * 2 );
				} else if (which == 2) {
					handleManageData(context, 30);
				}
			}
		});
	}
	
	/**
	 * The clearing call runs in request(), and its count of cleared channels is carried to
	 * callback() in a new Source's times field. For example, 3 cleared gives a toast with 3 and a
	 * reload, while 0 gives the nothing-found toast and no reload.
	 */
	private void handleManageData(final Context context, final long daysAgo){
		KiteUtils.showShortToast(context, "开始清理缓存数据...");
		AsyncRequestHandler handler = new AsyncRequestHandler(activity.getApplicationContext(), new AsyncCallBack() {
			@Override
			public Object request() {
				int num = DAOFactory.clearOfflineReadData(daysAgo, (AppContext)activity.getApplicationContext(), true);
				Source source = new Source();
				source.setTimes(num);
				return source;
			}
			@Override
			public void callback(Object obj) {
				Source source = (Source) obj;
				if(source.getTimes() > 0) {
					KiteUtils.showToast(context, "共清理" + source.getTimes() + "个频道");
					load();
				} else {
					KiteUtils.showShortToast(context, "没有找到需要清理的频道");
				}
			}
		});
		handler.handle();
	}
	
	public class LoadItemTask extends AsyncTask<String, Void, SourceList>  {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected SourceList doInBackground(String... params) {
			SourceList list = DAOFactory.getOfflineReadDAO().gets();
			KiteUtils.info("offline list="+list);
			return list;
		}
		
		@Override
		protected void onPostExecute(SourceList result) {
			super.onPostExecute(result);
			
			// result must be non-null here, or this line throws; only the inner list is checked
			// for null or empty.
			List<Source> list = result.gets();
			// listLayout is null until onCreateView has run, so a task that finishes before then
			// changes nothing.
			if(listLayout != null) {
				if(list == null || list.isEmpty()) {
					introView.setVisibility(View.VISIBLE);
					listLayout.setVisibility(View.GONE);
				} else {
					listLayout.setVisibility(View.VISIBLE);
					introView.setVisibility(View.GONE);
					// Once shown, the manage button is not hidden by a later empty load; its click
					// handler covers that case by checking the intro's visibility.
					manageView.setVisibility(View.VISIBLE);
					// Clearing first makes a reload replace the rows rather than append a second
					// copy.
					listLayout.removeAllViews();
					for(Source source : list) {
						View view = buildItemView(source);
						listLayout.addView(view);
					}
				}
			}
		}
	}

	public void onResume() {
		super.onResume();
		if (DataUpdateNotifyHandler.isUpdateOfflineRead()) {
			// The flag is reset before loading, so one change causes one reload.
			DataUpdateNotifyHandler.setUpdateOfflineRead(false);
			load();
		}
	}
	
}
