/*
 * Loads a paged feed for one user and feed type, and mirrors the feed to a file keyed by user id
 * and type. Cache-holder requests carry a first-refresh flag set by loadCacheAsync or cleared by
 * ensureCacheHolder, while later pages carry the stored pageContext. Because the task is its own
 * data source, readData rebuilds a page from the file and onDataAvailable writes back the response
 * last seen by getItems with fromCache set. Type 3 skips both the file read and the write.
 */
package com.tencent.moka.model;

import com.qq.taf.jce.JceStruct;
import com.tencent.moka.action.HomeDataManager;
import com.tencent.moka.helper.ProtocolPackageHelper;
import com.tencent.moka.cache.CacheKeys;
import com.tencent.moka.paging.PagedLoader;
import com.tencent.moka.onaview.ONAViewTools;
import com.tencent.moka.onaview.ONAViewTools.ViewItem;
import com.tencent.moka.protocol.jce.KVActionBarItem;
import com.tencent.moka.protocol.jce.LHFeedHomeRequest;
import com.tencent.moka.protocol.jce.LHFeedHomeResponse;
import com.tencent.moka.protocol.jce.LHUserProfile;
import com.tencent.moka.utils.AppUtils;
import com.tencent.qqlive.data.DataPage;
import com.tencent.qqlive.data.DataSource2;
import com.tencent.qqlive.route.ProtocolManager;

import java.util.ArrayList;

public class FeedHomeTask extends PagedLoader<ViewItem> implements DataSource2
{
	private long userId;
	private int requestType;
	
	/**
	 * Set by loadCacheAsync and cleared by ensureCacheHolder; only createCacheHolder reads it.
	 */
	private boolean firstRefresh;
	
	/**
	 * Set by getItems when fromCache is true; saveResponse writes it to the file.
	 */
	private LHFeedHomeResponse lastResponse;
	
	public class FeedHomePage extends DataPage<ViewItem>
	{
		private LHUserProfile user;
		private ArrayList<KVActionBarItem> actionItems;
		private boolean hasRecData;
		
		private FeedHomePage(boolean fromCache, boolean moreAvailable,
				ArrayList<ViewItem> items, LHUserProfile user,
				ArrayList<KVActionBarItem> actionItems, boolean hasRecData) {
			
			super(fromCache, moreAvailable, items);
			this.user = user;
			this.actionItems = actionItems;
			this.hasRecData = hasRecData;
		}
		
		public LHUserProfile getUserProfile() {
			return user;
		}
		
		public ArrayList<KVActionBarItem> getHeadData() {
			return actionItems;
		}
		
		public boolean isRefreshSuccess() {
			return hasRecData;
		}
	}
	
	@Override
	public void onDataAvailable(Object page) {
		handleEvent((DataPage) page);
	}
	
	@Override
	public Object readData() {
		return getPage();
	}
	
	/**
	 * Registers itself as the data source, so onDataAvailable and readData are called on this
	 * instance.
	 */
	public FeedHomeTask(long userId, int feedType) {
		this.userId = userId;
		this.requestType = feedType;
		this.setDataSource(this);
	}
	
	@Override
	protected Object createCacheHolder() {
		LHFeedHomeRequest request = new LHFeedHomeRequest();
		request.requestType = requestType;
		request.isFirstRefresh = firstRefresh;
		request.userId = userId;
		return ProtocolManager.getInstance()
				.sendRequest(ProtocolManager.nextRequestId(), request, this);
	}
	
	@Override
	public synchronized void loadCacheAsync() {
		// The flag is set before delegating so that any request createCacheHolder builds
		// afterwards carries isFirstRefresh true.
		firstRefresh = true;
		super.loadCacheAsync();
	}
	
	@Override
	public synchronized void ensureCacheHolder() {
		firstRefresh = false;
		super.ensureCacheHolder();
	}
	
	@Override
	protected Object createDataSource() {
		LHFeedHomeRequest request = new LHFeedHomeRequest();
		// pageContext is the inherited cursor; buildCachedPage also updates it from the file, so
		// the next page follows the cached one.
		request.pageContext = pageContext;
		request.requestType = requestType;
		request.isFirstRefresh = false;
		request.userId = userId;
		return ProtocolManager.getInstance()
				.sendRequest(ProtocolManager.nextRequestId(), request, this);
	}
	
	@Override
	protected int getResultCode(JceStruct response) {
		return ((LHFeedHomeResponse)response).errCode;
	}
	
	@Override
	protected String getPageContext(JceStruct response) {
		return ((LHFeedHomeResponse)response).pageContext;
	}
	
	@Override
	protected boolean hasMore(JceStruct response) {
		return ((LHFeedHomeResponse)response).hasNextPage;
	}
	
	@Override
	protected ArrayList<ViewItem> getItems(JceStruct response, boolean fromCache) {
		ArrayList<ViewItem> items = new ArrayList<ONAViewTools.ViewItem>();
		LHFeedHomeResponse feedHomeResponse = (LHFeedHomeResponse) response;
		final int size = AppUtils.size(feedHomeResponse.mainData);
		for (int i = 0; i < size; ++i)
		{
			items.add(ONAViewTools.buildViewItem(feedHomeResponse.mainData.get(i)));
		}
		
		// Only cache responses of a valid type are kept, and buildCachedPage's own read also
		// passes true, so lastResponse can be the file's own contents.
		if (fromCache && isFeedTypeValid()) {
			lastResponse = feedHomeResponse;
		}
		return items;
	}
	
	@Override
	protected DataPage<ViewItem> createPage(boolean fromCache,
			boolean moreAvailable, ArrayList<ViewItem> items, Object data) {
		
		LHFeedHomeResponse response = (LHFeedHomeResponse) data;
		// data may be null, which yields a page with no user, no action items and hasRecData
		// false.
		return new FeedHomePage(fromCache, moreAvailable, items, response == null ? null : response.user,
				response == null ? null : response.actionItems, response != null && response.hasRecData);
	}
	
	public DataPage<ViewItem> getPage()
	{
		// Type 3 gets no cached page, so readData returns null for it.
		if (isFeedTypeValid()) {
			return buildCachedPage();
		}
		return null;
	}
	
	public void handleEvent(DataPage dataPage)
	{
		// Only pages flagged as from cache trigger a write, and what is written is lastResponse,
		// not this page.
		if (isFeedTypeValid() && dataPage.isFromCache()) {
			saveResponse();
		}
	}

	private boolean isFeedTypeValid() {
		return requestType != 3;
	}
	
	private FeedHomePage buildCachedPage() {
		ArrayList<ViewItem> items = null;
		LHFeedHomeResponse feedHomeResponse = null;
		boolean hasRecData = false;
		// The file read and pageContext update happen under the task lock, the same lock the
		// synchronized load methods take.
		synchronized (this) {
			feedHomeResponse = new LHFeedHomeResponse();
			// If the read fails or mainData is empty, items stays null and pageContext is left as
			// it was, yet the page still takes hasNextPage, user and action items from whatever
			// the struct holds.
			if (ProtocolPackageHelper.readStructFromFile(feedHomeResponse, CacheKeys.buildPath(userId, requestType))
					&& !AppUtils.isEmpty(feedHomeResponse.mainData)) {
				
				items = getItems(feedHomeResponse, true);
				pageContext = feedHomeResponse.pageContext;
			}
			hasRecData = feedHomeResponse.hasRecData;
		}
		return new FeedHomePage(true, feedHomeResponse.hasNextPage, items, feedHomeResponse.user,
				feedHomeResponse.actionItems, hasRecData);
	}
	
	/*
	 * 存入缓存
	 */
	private void saveResponse() {
		// Nothing is written until getItems has stored a response.
		if (lastResponse != null && shouldSaveResponse()) {
			ProtocolPackageHelper.writeStructToFile(lastResponse, CacheKeys.buildPath(userId, requestType));
		}
	}
	
	/**
	 * Saves when the mode is supported and mainData is non-empty, or for type 1 when a user and
	 * action items are both present; e.g. type 1 with empty mainData but a user and two action
	 * items is still saved.
	 */
	private boolean shouldSaveResponse() {
		// 两种都无效，不存缓存
		return (HomeDataManager.isSupportedMode(requestType) && !AppUtils.isEmpty(lastResponse.mainData))
				|| (requestType == 1
						&& lastResponse.user != null
						&& !AppUtils.isEmpty(lastResponse.actionItems));
	}
}
