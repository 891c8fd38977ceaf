/*
 * Flattens titled section lists into one DownloadItemList for a PinnedSectionListView. Each
 * section contributes a type-1 header item followed by one type-0 item per DownloadState, and
 * getItemViewType returns that type so recycled rows are not mixed between kinds. Rows are built
 * once by DownloadItemViewHolder and refreshed through updateData on each getView call.
 */
package com.teltera.activity.article.download;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.hb.views.PinnedSectionListView;
import com.teltera.activity.ListBaseAdapter;
import com.teltera.util.KiteUtils;

import java.util.List;

public class OfflineDownloadSectionAdapter extends ListBaseAdapter implements
	PinnedSectionListView.PinnedSectionListAdapter
{
	public OfflineDownloadSectionAdapter( OfflineDownLoadActivity context,int resource,DownloadItemList sectionList )
	{
		super( context, sectionList, resource );
		KiteUtils.info("OfflineDownloadSectionAdapter size="+sectionList.size());
	}
	public static DownloadItemList buildDownloadItemList( List<Pair<String, List<DownloadState>>> sectionList )
	{
		DownloadItemList list = new DownloadItemList();
		// Example: sections with two states and one state give list positions 0 to 4, with header
		// 0 and items 1 and 2 in section 0, then header 3 and item 4 in section 1.
		int sectionPos = 0;
		int listPos = 0;
		for ( Pair<String, List<DownloadState>> pair : sectionList )
		{
			// type 1: section header
			DownloadItem item = new DownloadItem( 1, pair.first );
			item.sectionPosition = sectionPos;
			item.listPosition = listPos++;
			list.add( item );

			for ( DownloadState state : pair.second )
			{
				// type 0: regular item
				item = new DownloadItem( 0, state );
				item.sectionPosition = sectionPos;
				item.listPosition = listPos++;
				list.add( item );
			}
			sectionPos++;
		}
		return list;
	}

	public void updateData()
	{
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		DownloadItemViewHolder holder = null;
		DownloadItem source = (DownloadItem) getItem( position );
		if ( convertView == null )
		{
			holder = new DownloadItemViewHolder( (OfflineDownLoadActivity) context, source);
			convertView = holder.getLayout();
			convertView.setTag( holder );
		}
		else
		{
			holder = (DownloadItemViewHolder) convertView.getTag();
		}
		holder.updateData( source );
		KiteUtils.info( "getView position=" + position );
		return convertView;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType( int position )
	{
		DownloadItem item = (DownloadItem) getItem( position );
		return item.type;
	}

	@Override
	public boolean isItemViewTypePinned( int viewType )
	{
		// No view type is pinned, so section headers scroll away with the list.
		return false;
	}
}
