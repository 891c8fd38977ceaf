/*
 * Binds the five share-platform rows. Each row shows an icon chosen by its id, a check box set
 * when the matching ShareSDK platform is authorized, and that account's name. Rows and platforms
 * are paired by position, so the SDK list built in checkPlatForms must follow the row order.
 * Ticking a box starts authorization with the listener passed in, and unticking removes the
 * account; either way the platform list is dropped, so the next bind fetches it again.
 */
package com.teltera.activity.user;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.evernote.Evernote;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;

import com.teltera.activity.ListBaseAdapter;
import com.teltera.activity.R;
import com.teltera.core.source.Source;
import com.teltera.core.source.SourceList;
import com.teltera.util.Constants;
import com.teltera.util.KiteUtils;

import java.util.ArrayList;
import java.util.List;

public class UserAuthListAdapter extends ListBaseAdapter{
	
	/**
	 * Row ids shared with UserAuthFragment, which builds one Source per id.
	 */
	public static String USER_AUTH_ID_SINA_WEIBO = "1";
	public static String USER_AUTH_ID_QQ_WEIBO = "2";
	public static String USER_AUTH_ID_QZONE = "3";
	public static String USER_AUTH_ID_EVERNOTE = "4";
	public static String USER_AUTH_ID_DOUBAN = "5";

	/**
	 * A single holder field serves every bind and points to whichever row view was bound last.
	 */
	protected ViewHolder holder;
	
	private List<Platform> platforms = null;
	/**
	 * The last non-null platform list, used by a click that arrives after platforms was cleared.
	 */
	private List<Platform> oldPlatforms = null;
	
	private final Context context;
	
	private PlatformActionListener listenser;
	
	public UserAuthListAdapter(Context activity, PlatformActionListener listenser,SourceList objectList) {
		super(activity, objectList, R.layout.user_auth_item);
		
		context = activity;
		
		this.listenser = listenser;
	}
	
	@Override
	public int getCount() {
		return objectList.size();
	}
	
	@Override
	public Object getItem(int i) {
		
		return i<objectList.size()?objectList.get(i ):null;
	}
	
	private int getImageId(String id){
		// Any id other than the first four falls through to the Douban icon; for example "3" gives
		// share_qq_zone and "9" gives share_douban.
		return 
				id.equals(USER_AUTH_ID_SINA_WEIBO)?R.drawable.share_sina_weibo:
				id.equals(USER_AUTH_ID_QQ_WEIBO)?R.drawable.share_qq_weibo:
				id.equals(USER_AUTH_ID_QZONE)?R.drawable.share_qq_zone:
				id.equals(USER_AUTH_ID_EVERNOTE)?R.drawable.share_evernote:
				R.drawable.share_douban;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = this.layoutInfo.inflate(this.layoutID, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.checked = (CheckBox) convertView.findViewById(R.id.checked);
			

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Refetches the platforms if a click cleared them, before the position lookup below.
		checkPlatForms();
		
		Source site = get(position);
		holder.image.setImageResource(getImageId(site.getId()));
		
		// 设置文字和图片
		// The recycled box's old listener must not fire while the row is bound.
		holder.checked.setOnCheckedChangeListener(null);
		// The box is checked only when the platform is valid and has a local store; the name then
		// comes from that store.
		if(platforms.get(position).isValid() && platforms.get(position).getDb() != null){
			holder.checked.setChecked(true);
			holder.name.setText(platforms.get(position).getDb().getUserName());
		}else{
			holder.checked.setChecked(false);
			holder.name.setText(Constants.SHARE_NO_AUTH);
		}
		
		//设置select事件
		holder.checked.setTag(position);
		// The listener reads the row's position back from the tag set on the box just above.
		holder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				
				try{
					int position = Integer.parseInt(buttonView.getTag().toString());
					
					
					
					List<Platform> tempPlatforms = platforms;
					if(platforms == null){
						// Falls back to the backup when the list was cleared and no bind has
						// rebuilt it yet.
						tempPlatforms = oldPlatforms ;
					}
					if(tempPlatforms == null) return;
					

					Platform platform = tempPlatforms.get(position);	

					CheckBox checked = (CheckBox)buttonView;
					
					// 保存一份备份，platforms为空时使用备份
					oldPlatforms = tempPlatforms;					
					platforms = null;// 下次刷新时重新获取平台列表
					
					if(platform.isValid()) {
						// 已授权则解除授权
						platform.removeAccount();
						checked.setChecked(false);
						holder.name.setText(Constants.SHARE_NO_AUTH);
						
						// 动态更新当前列表
						notifyDataSetChanged();
					} else {						
						platform.setPlatformActionListener(listenser);
						// The box state is redrawn later, when the fragment's handleMessage
						// refreshes the list.
						platform.showUser(null);// 执行授权,授权后回调onComplete方法
					}					
				}catch(Exception e){
					// Any failure here, such as a bad tag or index, is shown as a toast and logged
					// instead of thrown.
					KiteUtils.showShortToast(context, "系统异常，请尝试返回重新操作！");
					KiteUtils.error("", e);
				}
			}
		});
		
		return convertView;
	}

	public Source get(int i) {
		return ((SourceList) objectList).get(i);
	}
	
	/**
	 * Cached on each row view through setTag, so recycled views skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView name;

		public CheckBox checked;
	}
	
	private void checkPlatForms(){
		// Builds the list only when it is null: on the first bind, or after a click cleared it.
		if (platforms == null) {
			ShareSDK.initSDK(context, "YOUR_SHARESDK_APP_KEY");
			platforms = new ArrayList<Platform>();
			platforms.add(ShareSDK.getPlatform(context, SinaWeibo.NAME));
			platforms.add(ShareSDK.getPlatform(context, TencentWeibo.NAME));
			platforms.add(ShareSDK.getPlatform(context, QZone.NAME));
			platforms.add(ShareSDK.getPlatform(context, Evernote.NAME));
			platforms.add(ShareSDK.getPlatform(context, Douban.NAME));
		}
	}

	

}
