/*
 * A ListView with a text footer for paged loading. A footer click, or scrolling until the footer
 * is visible, calls the listener's onLoadMore. The caller then reports back through stopLoadMore,
 * finishLoadMore or stopRefresh. The page index, loading flag and has-more flag together allow one
 * request at a time and stop after the last page; startLoad resets them to page one.
 */
package tsou.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 分页列表: 底部的"更多"在点击或滚动到时加载下一页
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private final TextView mFooter;
	/**
	 * This is the page the caller should fetch next. It starts at 1 and advances only when
	 * stopLoadMore is told the load succeeded.
	 */
	private int mPageIndex = 1;
	private boolean mPullLoadEnable;
	private boolean mIsLoading;
	private boolean mHasMore = true;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, 24, 0, 24);
		mFooter.setText("更多");
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		// Added as not selectable, so item-click handling skips the footer; the footer's own click
		// listener still fires.
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		// Loading stays disabled until this is called with true, so the footer shows but does
		// nothing before then.
		mFooter.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 没有下拉刷新的头部, 刷新由 startLoad 进行 **/
	public void setPullRefreshEnable(boolean enable) {
	}

	/** 从第一页重新加载 **/
	public void startLoad() {
		mPageIndex = 1;
		mHasMore = true;
		// Clears a loading flag left over from an unfinished request, which would otherwise block
		// this reload.
		mIsLoading = false;
		loadMore();
	}

	public int getNextPageIndex() {
		return mPageIndex;
	}

	/** 本次加载结束; loaded 为true时下次加载下一页 **/
	public void stopLoadMore(boolean loaded) {
		if (loaded) {
			mPageIndex++;
		}
		mIsLoading = false;
		mFooter.setText("更多");
	}

	/** 没有更多页了 **/
	public void finishLoadMore() {
		mIsLoading = false;
		mHasMore = false;
		mFooter.setText("没有更多了");
	}

	public void stopRefresh() {
		mIsLoading = false;
	}

	private void loadMore() {
		// Any one of these makes the call a no-op: no listener, loading disabled, last page
		// reached, or a request already running.
		if (mListener != null && mPullLoadEnable && mHasMore && !mIsLoading) {
			mIsLoading = true;
			mFooter.setText("加载中…");
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// The list must hold more rows than the headers plus the footer, so a list showing only
		// its footer never loads. With no header, ten rows and the footer (11 in total), a first
		// visible row of 3 and 8 visible rows reach 11, so it loads.
		if (totalItemCount > getHeaderViewsCount() + 1 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
