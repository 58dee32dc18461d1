/*
 * Shows a list that loads more rows when pulled at the bottom, with a search box, an optional
 * header button back to the main screen and an optional ad banner added as a list header. initData
 * reads the intent extras and creates one async task for the list and one for the ads. A subclass
 * supplies the row adapter through setAdapter and the request through setRequestParams. getData
 * then loads the ads and calls refresh, which empties the adapter and asks the XListView to start
 * loading. The XListView callbacks onLoadMore and onRefresh call back into getListData and
 * refresh, and each page that comes back is appended to the adapter. Taps and long presses are
 * turned into the adapter's item, skipping header rows, and handed to overridable hooks.
 */
package tsou.activity;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tsou.activity.adapter.BannerItemAdapter;
import tsou.activity.adapter.TsouListAdapter;
import tsou.activity.hand.kunming.R;
import tsou.bean.AdvertisingBean;
import tsou.constant.ACTIVITY_CONST;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;
import tsou.widget.BannerGallery;
import tsou.widget.PointIndicator;
import tsou.widget.listview.XListView;

/**
 * 包含下拉刷新/更多的列表
 * 
 */
public class TsouListActivity extends TsouActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static final String TAG = "TsouListActivity";
	/**
	 * When onActivityResult gets RESULT_OK for either of these request codes, the list is reloaded
	 * from scratch.
	 */
	public static final int REQUEST_CODE_PUBLISH_FROM_NEEDS_SUPPLY = 1;
	public static final int REQUEST_CODE_PUBLISH_FROM_NEEDS_PURCHASE = 2;
	/**
	 * Base request path for the list, set by setRequestParams; getListData copies it into each
	 * request and adds the page number when mHasPage is true.
	 */
	private String mUrl = "";
	private boolean mHasPage;
	/**
	 * Only setRequestParams sets these flags; getAdvData reads mHasAdv, so it must be set before
	 * getData runs.
	 */
	private boolean mHasAdv;

	protected XListView mListView;
	protected String mTypeId;
	protected String mArea;
	protected String mSearchWord;
	protected TextView mTvListTitle;
	protected boolean mIsSearchResult = false;
	/**
	 * Type handed to the async task so the response is parsed into a list of this element type.
	 */
	private Type mDataType;
	/**
	 * Two separate tasks, so the ad request and the list request are started and answered
	 * independently.
	 */
	private TsouAsyncTask mTaskGetListData;
	private TsouAsyncTask mTaskGetAdvData;

	private View mAdvView;
	private BannerGallery mBannerGallery;
	private PointIndicator mPointIndicator;
	private TextView mAdvTitle;
	private BannerItemAdapter mAdvAdapter;
	protected View mVFooter;
	protected TextView mTvFooterTitle;
	protected Button mBtnFooterBtn;
	protected Button mBtnSearch;
	protected EditText mEtSearchKeyword;
	protected View mVSearch;
	/**
	 * 列表Adapter
	 */
	private TsouListAdapter mListAdapter;

	@Override
	protected void setContentView() {
		// The layout with a comments footer replaces the plain footer, and in that case mVFooter,
		// mTvFooterTitle and mBtnFooterBtn stay null.
		int resId = R.layout.activity_list;
		if (mHasFooterComments) {
			resId = R.layout.activity_list_has_report;
		}
		mMainView = LayoutInflater.from(this).inflate(resId, null);
		setContentView(mMainView);
	}

	@Override
	protected void initData() {
		super.initData();
		Intent intent = getIntent();
		mIsSearchResult = intent.getBooleanExtra("IsSearchResult", false);
		mTypeId = intent.getStringExtra("TypeId");
		mArea = intent.getStringExtra("Area");
		mSearchWord = intent.getStringExtra("SearchWord");

		// Missing extras become empty strings, so later string building never adds the text
		// "null".
		mType = mType == null ? "" : mType;
		mTypeId = mTypeId == null ? "" : mTypeId;
		mArea = mArea == null ? "" : mArea;
		mSearchWord = mSearchWord == null ? "" : mSearchWord;

		mTaskGetListData = new TsouAsyncTask(this);
		mTaskGetAdvData = new TsouAsyncTask(this);
	}

	@Override
	protected void initView() {
		super.initView();
		initSearch();

		if (CONST.HAS_HEADER_EXTRA_BTN_GO_TO_HOME_PAGE) {
			mBtnHeaderExtra.setVisibility(View.VISIBLE);
			mBtnHeaderExtra.setText(getResources().getString(
					R.string.header_btn_extra));
			mBtnHeaderExtra.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TsouListActivity.this,
							MainActivity.class);
					// CLEAR_TOP drops the activities above an existing MainActivity, and TabId 0
					// selects its first tab.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("TabId", 0);
					startActivity(intent);
				}
			});
		} else {
			mBtnHeaderExtra.setVisibility(View.INVISIBLE);
		}

		// The plain footer views are looked up only when the comments layout is not used;
		// subclasses must null-check them otherwise.
		if (!mHasFooterComments) {
			mVFooter = findViewById(R.id.footer);
			mTvFooterTitle = (TextView) mVFooter.findViewById(R.id.footerTitle);
			mBtnFooterBtn = (Button) mVFooter.findViewById(R.id.footerBtn);
		}

		mTvListTitle = (TextView) findViewById(R.id.listTitle);
		mListView = (XListView) findViewById(R.id.list);
		// Only pull-up loading is on. Pull-down refresh is off, so a reload happens through
		// refresh() alone.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setXListViewListener(this);
		View galleryView = initAdvertisement();
		if (galleryView != null) {
			// The banner header is added here, before any setAdapter call, as older ListView
			// versions require.
			mListView.addHeaderView(galleryView);
		}
	}

	private void initSearch() {
		mVSearch = findViewById(R.id.search);
		mEtSearchKeyword = (EditText) mVSearch.findViewById(R.id.keyword);
		mBtnSearch = (Button) mVSearch.findViewById(R.id.btnSearch);
		// The keyboard's search action, or an Enter key release, clicks the search button, so the
		// search runs through the button's click listener alone; returning true consumes the key.
		mEtSearchKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| (event != null
								&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event
									.getAction() == KeyEvent.ACTION_UP)) {
					mBtnSearch.performClick();
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Returns null when channel ads are off. Otherwise it builds the banner header with the
	 * gallery hidden until getAdvData receives at least one ad.
	 */
	private View initAdvertisement() {
		View view = null;
		if (CONST.HAS_CHANNEL_ADVERTISEMENT) {
			mAdvView = LayoutInflater.from(this).inflate(
					R.layout.block_gallery_main, null);
			mBannerGallery = (BannerGallery) mAdvView
					.findViewById(R.id.gallery);
			mBannerGallery.setPager(ACTIVITY_CONST.sViewPager);
			mBannerGallery.setSpacing(0);
			mBannerGallery.setSelection(0);
			mBannerGallery.setVisibility(View.GONE);
			mBannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TsouListAdapter adapter = (TsouListAdapter) parent
							.getAdapter();
					AdvertisingBean data = (AdvertisingBean) adapter
							.getItem(position);
					if (data != null) {
						Intent intent = new Intent(TsouListActivity.this,
								TsouWebActivity.class);
						intent.putExtra("Title", data.getTitle());
						intent.putExtra("Url", NETWORK_CONST.port_serve
								+ "Adv_Page?id=" + data.getId());
						startActivity(intent);
					}
				}
			});
			// Keeps the ad title and the dot indicator in step with whichever banner item is
			// selected.
			mBannerGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							TsouListAdapter adapter = (TsouListAdapter) parent
									.getAdapter();
							AdvertisingBean data = (AdvertisingBean) adapter
									.getItem(position);
							mAdvTitle.setText(data.getTitle());
							mPointIndicator.setSelection(position);
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			mAdvAdapter = new BannerItemAdapter(this);
			mBannerGallery.setAdapter(mAdvAdapter);
			mAdvTitle = (TextView) mAdvView
					.findViewById(R.id.advertisement_title);
			mPointIndicator = (PointIndicator) mAdvView
					.findViewById(R.id.pointIndicator);
			view = mAdvView;
		}
		return view;
	}

	@Override
	protected void getData() {
		super.getData();
		getAdvData();
		refresh();
	}

	private void getAdvData() {
		// Both the global switch and this screen's mHasAdv flag must be true.
		if (CONST.HAS_CHANNEL_ADVERTISEMENT && mHasAdv) {
			TaskData taskData = new TaskData();
			taskData.mUrl = "Adv_chidList?id=" + mId;
			taskData.mDataType = new TypeToken<ArrayList<AdvertisingBean>>() {
			}.getType();

			mTaskGetAdvData.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {

				@Override
				public void onPostExecute(TaskData taskData) {
					// Only result code 1 with a non-empty list shows the banner; any other outcome
					// leaves it GONE.
					if (taskData.mResultCode == 1) {
						@SuppressWarnings("unchecked")
						List<AdvertisingBean> list = (List<AdvertisingBean>) taskData.mResultData;
						if (list != null && list.size() > 0) {
							int count = list.size();
							mBannerGallery.setVisibility(View.VISIBLE);
							mAdvAdapter.setData(list);
							mPointIndicator.setCount(count);
							// 设置位置使得能够向左滑动
							int position = 1073741823;
							mBannerGallery.setSelection(position);
							mPointIndicator.setSelection(position);
							// Worked example: with 3 ads, 1073741823 % 3 = 0, so the first ad's
							// title is shown; with 2 ads the remainder is 1, so the second ad's
							// title is shown.
							position = position % count;
							String imgString = list.get(position).getTitle();
							mAdvTitle.setText(imgString);
						}
					}
				}
			});
		}
	}

	/**
	 * ListView wraps this adapter in a HeaderViewListAdapter when headers exist, which is why the
	 * click handlers unwrap it.
	 */
	protected void setAdapter(TsouListAdapter adapter) {
		mListAdapter = adapter;
		mListView.setAdapter(mListAdapter);
	}

	protected void refresh() {
		// Rows are cleared and the hook is told before loading starts again, so subclasses can
		// update their views for the empty list.
		mListAdapter.clearData();
		onDataListChanged();

		mListView.startLoad();
	}

	protected void setRequestParams(String url, Type dataType) {
		// Defaults are paging on and ads off.
		setRequestParams(url, dataType, true, false);
	}

	protected void setRequestParams(String url, Type dataType, boolean hasPage) {
		setRequestParams(url, dataType, hasPage, false);
	}

	protected void setRequestParams(String url, Type dataType, boolean hasPage,
			boolean hasAdv) {
		mUrl = url;
		mDataType = dataType;
		mHasPage = hasPage;
		mHasAdv = hasAdv;
	}

	/**
	 * 调用此方法前, {@link #mUrl}、{@link #mDataType} 需要已经设置好了
	 */
	protected void getListData() {
		// A fresh TaskData is built for each call, so the page suffix is added to the base URL and
		// never builds up across pages.
		TaskData taskData = new TaskData();
		taskData.mDataType = mDataType;
		taskData.mUrl = mUrl;

		if (mHasPage) {
			// The suffix starts with "&", so a paged URL is expected to already contain a query
			// part, as in "X?id=5&page=2".
			taskData.mUrl += "&page=" + mListView.getNextPageIndex();
		}

		if (mTaskGetListData.start(taskData, new TsouAsyncTask.OnPostExecuteListener() {

			@Override
			public void onPostExecute(TaskData taskData) {
				// 0 shows a failure toast and stops loading with false. 1 appends the rows, then
				// stops with true when paging, or ends load-more when the whole list came in one
				// response. 2 ends load-more and shows a no-data toast.
				switch (taskData.mResultCode) {
				case 0:
					mListView.stopRefresh();
					mListView.stopLoadMore(false);
					showToast(R.string.get_data_fail);
					break;
				case 1:
					@SuppressWarnings("unchecked")
					List<Object> dataList = (List<Object>) taskData.mResultData;
					// 加载下页数据有效
					mListAdapter.addData(dataList);
					mListView.stopRefresh();
					if (mHasPage) {
						mListView.stopLoadMore(true);
					} else {
						mListView.finishLoadMore();
					}

					onDataListChanged();
					break;
				case 2:
					mListView.stopRefresh();
					mListView.finishLoadMore();

					showToast(R.string.not_data);
					break;
				default:
					break;
				}
			}
		}) == 2) {
			// When start itself returns 2, the load-more state is stopped with false at once.
			mListView.stopLoadMore(false);
		}
	}

	/**
	 * Hook called after the rows are cleared and after each page is appended; empty by default.
	 */
	protected void onDataListChanged() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Worked example: with the ad banner as one header, tapped position 3 becomes item index 2
		// of the wrapped adapter.
		ListView listView = (ListView) parent;
		int headerCount = listView.getHeaderViewsCount();
		position -= headerCount;
		if (position >= 0 && position < listView.getCount()) {
			Adapter adapter = parent.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			onItemClick(adapter.getItem(position), position);
		} else {
			Log.v(TAG, "Invalid position:" + position + " headerCount:"
					+ headerCount);
		}
	}

	/**
	 * The default passes the item on and drops the position, so subclasses may override either
	 * overload.
	 */
	protected void onItemClick(Object itemData, int position) {
		onItemClick(itemData);
	}

	protected void onItemClick(Object itemData) {

	}

	@Override
	public void onRefresh() {
		refresh();
	}

	@Override
	public void onLoadMore() {
		getListData();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Uses the same header-offset lookup as onItemClick. The hook's result is returned, and
		// true consumes the long press.
		boolean handled = false;
		ListView listView = (ListView) parent;
		int headerCount = listView.getHeaderViewsCount();
		position -= headerCount;
		if (position >= 0 && position < listView.getCount()) {
			Adapter adapter = parent.getAdapter();
			if (adapter instanceof HeaderViewListAdapter) {
				adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
			}
			handled = onItemLongClick(adapter.getItem(position));
		} else {
			Log.v(TAG, "Invalid position:" + position + " headerCount:"
					+ headerCount);
		}
		return handled;
	}

	/**
	 * 
	 * @param itemData
	 * @return 返回true,表示有后续处理，不会继续跳转到单项点击时的界面上
	 */
	protected boolean onItemLongClick(Object itemData) {
		return false;
	}

	/**
	 * Public entry that lets other code pass a result into onActivityResult, so the same reload
	 * rule applies.
	 */
	public void handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_PUBLISH_FROM_NEEDS_SUPPLY:
		case REQUEST_CODE_PUBLISH_FROM_NEEDS_PURCHASE:
			if (resultCode == RESULT_OK) {
				refresh();
			}
			break;
		default:
			break;
		}
	}
}
