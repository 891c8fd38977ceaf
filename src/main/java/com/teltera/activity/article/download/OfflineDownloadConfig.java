/*
 * Holds the user's offline-download choices as one shared, lazily created instance, plus a
 * separately stored previous config whose checked channels are carried forward. The constructor
 * fixes three built-in channel states (rec, hot, late). Topic and site state lists and their
 * source-count lists are set from outside. getSectionDownloadItems and
 * getRunningSectionDownloadItems turn all of these into titled sections. They split channels into
 * recently-updated/not-updated or selected/unselected groups and order each group with
 * compareDownloadState. The download limit is kept as an article count and exposed as a 0/1/2
 * index for a picker.
 */
package com.teltera.activity.article.download;

import android.util.Pair;

import com.teltera.core.source.Source;
import com.teltera.core.source.SourceCount;
import com.teltera.core.source.SourceCountList;
import com.teltera.core.source.SourceList;
import com.teltera.dao.DAOFactory;
import com.teltera.util.KiteUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineDownloadConfig implements Serializable {

	private static final long	serialVersionUID	= 918116991527165373L;

	/**
	 * Instance returned by getOfflineDownloadConfig; resetOfflineDownloadConfig sets it to null so
	 * the next call builds a fresh one with default states, and being static it is not part of the
	 * serialized form.
	 */
	private static OfflineDownloadConfig config;

	/**
	 * Previous config supplied by the caller; getSectionDownloadItems reads its site and topic
	 * states to pre-check channels that were selected there.
	 */
	private static OfflineDownloadConfig lastConfig;

	public static OfflineDownloadConfig getLastConfig()
	{
		return lastConfig;
	}

	public static void setLastConfig( OfflineDownloadConfig lastConfig )
	{
		OfflineDownloadConfig.lastConfig = lastConfig;
	}

	private SourceCountList	topicCountList;

	private SourceCountList	siteCountList;

	private SourceList		topicList;

	private SourceList		siteList;

	private boolean			downloadImg			= false;

	private DownloadState	recDownloadState	= null;

	/**
	 * This initializer and the next are overwritten by the constructor, which builds new states
	 * that also carry a source.
	 */
	private DownloadState	hotDownloadState	= new DownloadState( DownloadState.INDEX_NO );

	private DownloadState	lateDownloadState	= new DownloadState( DownloadState.INDEX_NO );

	private int				downloadLimit		= LIMIT_DEFAULT;

	/**
	 * These limits are public and not final; getLimitIndex and setLimitIndex map between their
	 * current values and indices 0, 1 and 2.
	 */
	public static int		LIMIT_DEFAULT		= 30;

	public static int		LIMIT_MIDDLE		= 40;

	public static int		LIMIT_HIGH			= 50;

	public SourceCountList getTopicCountList()
	{
		return topicCountList;
	}

	public void setTopicCountList( SourceCountList topicCountList )
	{
		this.topicCountList = topicCountList;
	}

	public SourceCountList getSiteCountList()
	{
		return siteCountList;
	}

	public void setSiteCountList( SourceCountList siteCountList )
	{
		this.siteCountList = siteCountList;
	}

	public SourceList getTopicList()
	{
		return topicList;
	}

	public void setTopicList( SourceList topicList )
	{
		this.topicList = topicList;
	}

	public SourceList getSiteList()
	{
		return siteList;
	}

	public void setSiteList( SourceList siteList )
	{
		this.siteList = siteList;
	}

	public int getLimitIndex()
	{
		// Any limit other than the default or middle value reports index 2, so a value of 35 set
		// through setDownloadLimit also shows as the high choice.
		return downloadLimit == LIMIT_DEFAULT ? 0 : ( downloadLimit == LIMIT_MIDDLE ? 1 : 2 );
	}

	public void setLimitIndex( int index )
	{
		// Every index other than 0 or 1, negatives included, selects LIMIT_HIGH.
		if ( index == 0 )
		{
			downloadLimit = LIMIT_DEFAULT;
		}
		else if ( index == 1 )
		{
			downloadLimit = LIMIT_MIDDLE;
		}
		else
		{
			downloadLimit = LIMIT_HIGH;
		}
	}

	public int getDownloadLimit()
	{
		return downloadLimit;
	}

	public void setDownloadLimit( int downloadLimit )
	{
		this.downloadLimit = downloadLimit;
	}

	public static OfflineDownloadConfig getOfflineDownloadConfig()
	{
		if ( config == null )
		{
			config = new OfflineDownloadConfig();
		}
		return config;
	}

	public static void resetOfflineDownloadConfig()
	{
		config = null;
	}

	/**
	 * Builds the three built-in channel states with source ids "1", "2" and "3", typed rec, hot
	 * and late, all starting at INDEX_NO.
	 */
	private OfflineDownloadConfig() {
		recDownloadState = new DownloadState( DownloadState.INDEX_NO );
		Source recSource = new Source( "1", "推荐文章", "", false );
		recSource.setType( Source.TYPE_REC );
		recDownloadState.setSource( recSource );

		hotDownloadState = new DownloadState( DownloadState.INDEX_NO );
		Source hotSource = new Source( "2", "热门文章", "", false );
		hotSource.setType( Source.TYPE_HOT );
		hotDownloadState.setSource( hotSource );

		lateDownloadState = new DownloadState( DownloadState.INDEX_NO );
		Source lateSource = new Source( "3", "待读文章", "", false );
		lateSource.setType( Source.TYPE_LATE );
		lateDownloadState.setSource( lateSource );
	}

	/**
	 * Keeps the order rec, hot, late, and includes the rec state only while DAOFactory.isLogin()
	 * returns true.
	 */
	private List<DownloadState> buildRecDownloadStates()
	{
		List<DownloadState> recList = new ArrayList<DownloadState>();
		if ( DAOFactory.isLogin() && recDownloadState != null )
		{
			recList.add( recDownloadState );
		}
		if ( hotDownloadState != null )
		{
			recList.add( hotDownloadState );
		}
		if ( lateDownloadState != null )
		{
			recList.add( lateDownloadState );
		}
		return recList;
	}

	/**
	 * Groups channels only by their current isNeedDownload flag, ignoring update counts; sections
	 * come in the order built-in, selected sites, selected topics, unselected sites, unselected
	 * topics, and empty groups are left out.
	 */
	public List<Pair<String, List<DownloadState>>> getRunningSectionDownloadItems()
	{
		List<Pair<String, List<DownloadState>>> sectionList = new ArrayList<Pair<String, List<DownloadState>>>();
		sectionList.add( new Pair<String, List<DownloadState>>( "推荐频道", buildRecDownloadStates() ) );

		Pair<List<DownloadState>, List<DownloadState>> sitePair = buildDownloadStates( siteDownloadStates );
		Pair<List<DownloadState>, List<DownloadState>> topicPair = buildDownloadStates( topicDownloadStates );

		List<DownloadState> selectedSites = sitePair.first;
		List<DownloadState> unselectedSites = sitePair.second;
		List<DownloadState> selectedTopics = topicPair.first;
		List<DownloadState> unselectedTopics = topicPair.second;
		if ( !selectedSites.isEmpty() )
		{
			sectionList.add( new Pair<String, List<DownloadState>>( "已选择的站点频道", selectedSites ) );
		}
		if ( !selectedTopics.isEmpty() )
		{
			sectionList.add( new Pair<String, List<DownloadState>>( "已选择的主题频道", selectedTopics ) );
		}
		if ( !unselectedSites.isEmpty() )
		{
			sectionList.add( new Pair<String, List<DownloadState>>( "未选择的站点频道", unselectedSites ) );
		}
		if ( !unselectedTopics.isEmpty() )
		{
			sectionList.add( new Pair<String, List<DownloadState>>( "未选择的主题频道", unselectedTopics ) );
		}
		return sectionList;
	}

	/**
	 * Uses the site and topic count lists to split channels into recently updated and not updated,
	 * pre-checking updated channels that were selected in lastConfig; section order is built-in,
	 * updated sites, updated topics, other sites, other topics, with empty groups omitted.
	 */
	public List<Pair<String, List<DownloadState>>> getSectionDownloadItems()
	{
		List<Pair<String, List<DownloadState>>> sectionList = new ArrayList<Pair<String, List<DownloadState>>>();
		sectionList.add( new Pair<String, List<DownloadState>>( "推荐频道", buildRecDownloadStates() ) );
		
		List<DownloadState> lastSiteStates = null;
		List<DownloadState> lastTopicStates = null;
		// Without a previous config both last-state lists stay null and no selection is carried
		// forward.
		if(lastConfig != null){
			lastSiteStates = lastConfig.getSiteDownloadStates();
			lastTopicStates = lastConfig.getTopicDownloadStates();
		}
		Pair<List<DownloadState>, List<DownloadState>> sitePair = buildDownloadStates( siteCountList, siteDownloadStates,lastSiteStates );
		Pair<List<DownloadState>, List<DownloadState>> topicPair = buildDownloadStates( topicCountList, topicDownloadStates,lastTopicStates );

		List<DownloadState> unreadSites = sitePair.first;
		List<DownloadState> readedSites = sitePair.second;
		List<DownloadState> unreadTopics = topicPair.first;
		List<DownloadState> readedTopics = topicPair.second;
		if ( !unreadSites.isEmpty() )
		{
			sectionList.add( new Pair<String, List<DownloadState>>( "近期更新的站点频道", unreadSites ) );
		}
		if ( !unreadTopics.isEmpty() )
		{
			sectionList.add( new Pair<String, List<DownloadState>>( "近期更新的主题频道", unreadTopics ) );
		}
		if ( !readedSites.isEmpty() )
		{
			sectionList.add( new Pair<String, List<DownloadState>>( "没有更新的站点频道", readedSites ) );
		}
		if ( !readedTopics.isEmpty() )
		{
			sectionList.add( new Pair<String, List<DownloadState>>( "没有更新的主题频道", readedTopics ) );
		}
		return sectionList;
	}

	/**
	 * A null input yields two empty lists; because every state in a group shares the same
	 * isNeedDownload value, compareDownloadState orders each group newest source time first.
	 */
	private Pair<List<DownloadState>, List<DownloadState>> buildDownloadStates(
		List<DownloadState> downloadStates )
	{
		List<DownloadState> selecteDownloadStates = new ArrayList<DownloadState>();
		List<DownloadState> unselecteDownloadStates = new ArrayList<DownloadState>();
		Pair<List<DownloadState>, List<DownloadState>> pair = new Pair<List<DownloadState>, List<DownloadState>>(
			selecteDownloadStates, unselecteDownloadStates );
		if ( downloadStates == null )
		{
			return pair;
		}
		for ( DownloadState state : downloadStates )
		{
			if ( state.isNeedDownload() )
			{
				selecteDownloadStates.add( state );
			}
			else
			{
				unselecteDownloadStates.add( state );
			}
		}
		Collections.sort( selecteDownloadStates, new Comparator<DownloadState>()
		{

			@Override
			public int compare( DownloadState lhs, DownloadState rhs )
			{
				return compareDownloadState( lhs, rhs );
			}

		} );
		Collections.sort( unselecteDownloadStates, new Comparator<DownloadState>()
		{

			@Override
			public int compare( DownloadState lhs, DownloadState rhs )
			{
				return compareDownloadState( lhs, rhs );
			}

		} );
		return pair;
	}

	private Pair<List<DownloadState>, List<DownloadState>> buildDownloadStates(
		SourceCountList sourceCountList, List<DownloadState> downloadStates, List<DownloadState> lastStates )
	{
		List<DownloadState> unReadList = new ArrayList<DownloadState>();
		List<DownloadState> readedList = new ArrayList<DownloadState>();
		Pair<List<DownloadState>, List<DownloadState>> pair = new Pair<List<DownloadState>, List<DownloadState>>(
			unReadList, readedList );
		// Counts are indexed by source id; with duplicate ids the later entry in the list wins.
		Map<String, SourceCount> sourceCountMap = new HashMap<String, SourceCount>();
		if ( sourceCountList != null )
		{
			List<SourceCount> list = sourceCountList.gets();
			for ( SourceCount count : list )
			{
				sourceCountMap.put( count.getId(), count );
			}
		}
		if ( downloadStates == null || downloadStates.isEmpty() )
		{
			return pair;
		}
		for ( DownloadState state : downloadStates )
		{
			Source source = state.getSource();
			// A state without a source is logged and dropped from both result lists.
			if ( source == null )
			{
				KiteUtils.error( "null source for site state" );
				continue;
			}
			SourceCount count = sourceCountMap.get( source.getId() );
			// A channel with no count entry is treated as having no recent update.
			if ( count == null )
			{
				readedList.add( state );
			}
			else
			{
				long time = count.getTime();
				// Raises the source's time to the count's time, never lowers it; this changes the
				// shared Source object, and the sort below uses this time.
				if ( time > source.getTime() )
				{
					source.setTime( time );
				}
				long diff = System.currentTimeMillis() - time;
				// A count time over 14 days old means no update; between 4 and 14 days it counts
				// only with at least one item, so a count 6 days old with cnt 0 goes to readedList
				// while cnt 3 goes on to the read-stat check.
				if ( diff > 14 * 24 * 60 * 60 * 1000L )
				{
					readedList.add( state );
				}
				else if ( diff > 4 * 24 * 60 * 60 * 1000L && count.getCnt() < 1 )
				{
					readedList.add( state );
				}
				else
				{
					// With no stored offline-read record the channel is new; otherwise it is new
					// only if the stored time is earlier than the count's time.
					Source cachedSource = DAOFactory.getOfflineReadStatDAO().get( source.getId() );
					if ( cachedSource == null )
					{
						unReadList.add( state );
					}
					else
					{
						if ( cachedSource.getTime() - count.getTime() < 0 )
						{
							unReadList.add( state );
						}
						else
						{
							readedList.add( state );
						}
					}
				}
			}
		}
		// Collects ids of sources that needed download in the previous states and gives matching
		// channels in the updated list the default spinner index; channels in the not-updated list
		// are left unchanged.
		if(lastStates != null && !lastStates.isEmpty()){
			Set<String> checked = new HashSet<String>();
			for(DownloadState state : lastStates){
				if(state.isNeedDownload()){
					checked.add(state.getSource().getId());
				}
			}
			if(!checked.isEmpty()){
				for ( DownloadState state : unReadList )
				{
					if(checked.contains(state.getSource().getId())){
						state.setSpinnerIndex(DownloadState.INDEX_DEFAULT);
					}
				}
			}
		}
		Collections.sort( unReadList, new Comparator<DownloadState>()
		{

			@Override
			public int compare( DownloadState lhs, DownloadState rhs )
			{
				return compareDownloadState( lhs, rhs );
			}

		} );
		Collections.sort( readedList, new Comparator<DownloadState>()
		{

			@Override
			public int compare( DownloadState lhs, DownloadState rhs )
			{
				return compareDownloadState( lhs, rhs );
			}

		} );
		return pair;
	}

	/**
	 * States needing download come first, and within each group the newer source time comes first.
	 * Equal times give 0.
	 */
	public static int compareDownloadState( DownloadState lhs, DownloadState rhs )
	{
		// Example: two states both needing download with times 200 and 100 compare to -1, so the
		// one at 200 sorts first.
		if ( lhs.isNeedDownload() && rhs.isNeedDownload() )
		{
			return lhs.getSource().getTime() < rhs.getSource().getTime() ? 1
				: ( lhs.getSource().getTime() > rhs.getSource().getTime() ? -1 : 0 );
		}
		if ( !lhs.isNeedDownload() )
		{
			if ( rhs.isNeedDownload() )
			{
				return 1;
			}
			// neither needs download
			return lhs.getSource().getTime() < rhs.getSource().getTime() ? 1
				: ( lhs.getSource().getTime() > rhs.getSource().getTime() ? -1 : 0 );
		}
		// only lhs needs download
		return -1;
	}

	public int getTopicDownloadStateCount()
	{
		return topicDownloadStates == null ? 0 : topicDownloadStates.size();
	}

	public int getSiteDownloadStateCount()
	{
		return siteDownloadStates == null ? 0 : siteDownloadStates.size();
	}

	/**
	 * A null list gives null; a position outside the list makes List.get throw.
	 */
	public DownloadState getTopicDownloadState( int pos )
	{
		return topicDownloadStates == null ? null : topicDownloadStates.get( pos );
	}

	public DownloadState getSiteDownloadState( int pos )
	{
		return siteDownloadStates == null ? null : siteDownloadStates.get( pos );
	}

	private List<DownloadState>	topicDownloadStates;

	private List<DownloadState>	siteDownloadStates;

	public List<DownloadState> getTopicDownloadStates()
	{
		return topicDownloadStates;
	}

	public List<DownloadState> getSelectedTopicDownloadStates()
	{
		return getDownloadStates( this.topicDownloadStates, true );
	}

	public List<DownloadState> getUnSelectedTopicDownloadStates()
	{
		return getDownloadStates( this.topicDownloadStates, false );
	}

	public List<DownloadState> getSelectedSiteDownloadStates()
	{
		return getDownloadStates( this.siteDownloadStates, true );
	}

	public List<DownloadState> getUnSelectedSiteDownloadStates()
	{
		return getDownloadStates( this.siteDownloadStates, false );
	}

	/**
	 * Unlike buildDownloadStates, a null list gives null here rather than an empty list.
	 */
	private List<DownloadState> getDownloadStates( List<DownloadState> list, boolean isSelected )
	{
		if ( list == null )
		{
			return null;
		}
		List<DownloadState> result = new ArrayList<DownloadState>();
		for ( DownloadState downloadState : list )
		{
			if ( isSelected )
			{
				if ( downloadState.isNeedDownload() )
				{
					result.add( downloadState );
				}
			}
			else
			{
				if ( !downloadState.isNeedDownload() )
				{
					result.add( downloadState );
				}
			}
		}
		return result;
	}

	public void setTopicDownloadStates( List<DownloadState> topicDownloadStates )
	{
		this.topicDownloadStates = topicDownloadStates;
	}

	public List<DownloadState> getSiteDownloadStates()
	{
		return siteDownloadStates;
	}

	public void setSiteDownloadStates( List<DownloadState> siteDownloadStates )
	{
		this.siteDownloadStates = siteDownloadStates;
	}

	public DownloadState getRecDownloadState()
	{
		return recDownloadState;
	}

	public DownloadState getHotDownloadState()
	{
		return hotDownloadState;
	}

	public DownloadState getLateDownloadState()
	{
		return lateDownloadState;
	}

	public boolean isDownloadImg()
	{
		return downloadImg;
	}

	public void setDownloadImg( boolean downloadImg )
	{
		this.downloadImg = downloadImg;
	}

	public boolean needDownloadHot()
	{
		// These three checks read the spinner index directly, not isNeedDownload, and assume the
		// constructor has set the states.
		return hotDownloadState.getSpinnerIndex() > 0;
	}

	public boolean needDownloadRec()
	{
		return recDownloadState.getSpinnerIndex() > 0;
	}

	public boolean needDownloadLate()
	{
		return lateDownloadState.getSpinnerIndex() > 0;
	}

	/**
	 * Clears every state in place; the topic and site lists themselves are kept.
	 */
	public void resetDownloadStates()
	{
		recDownloadState.clear();
		hotDownloadState.clear();
		lateDownloadState.clear();
		if ( topicDownloadStates != null )
		{
			for ( DownloadState downloadState : topicDownloadStates )
			{
				downloadState.clear();
			}
		}
		if ( siteDownloadStates != null )
		{
			for ( DownloadState downloadState : siteDownloadStates )
			{
				downloadState.clear();
			}
		}
	}

	/**
	 * Returns at the first state needing download, checking the built-in states first, then
	 * topics, then sites.
	 */
	public boolean hasDownloadItems()
	{
		if ( recDownloadState.isNeedDownload() || hotDownloadState.isNeedDownload()
				|| lateDownloadState.isNeedDownload() )
		{
			return true;
		}
		if ( topicDownloadStates != null )
		{
			for ( DownloadState downloadState : topicDownloadStates )
			{
				if ( downloadState.isNeedDownload() )
				{
					return true;
				}
			}
		}
		if ( siteDownloadStates != null )
		{
			for ( DownloadState downloadState : siteDownloadStates )
			{
				if ( downloadState.isNeedDownload() )
				{
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		return "OfflineDownloadConfig [downloadImg=" + downloadImg + ", recDownloadState=" + recDownloadState
			+ ", hotDownloadState=" + hotDownloadState + ", topicDownloadStates=" + topicDownloadStates
			+ ", siteDownloadStates=" + siteDownloadStates + "]";
	}

}
