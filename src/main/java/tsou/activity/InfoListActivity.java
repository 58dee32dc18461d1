/*
 * Lists the items of one channel, or the search results within it, and opens a detail screen when
 * a row is tapped. initData builds the list request from the type and id extras, and appends the
 * keyword when the screen was started as a search result. A search click does not filter in place:
 * it starts a fresh copy of this activity with the same channel extras plus the keyword.
 */
package tsou.activity;

import android.content.Intent;
import android.view.View;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tsou.activity.adapter.InfoListAdapter;
import tsou.bean.InfoBean;
import tsou.constant.CONST;
import tsou.constant.NETWORK_CONST;
import tsou.utils.UtilString;

/**
 * 频道的信息列表, 带广告栏和搜索
 */
public class InfoListActivity extends TsouListActivity {

	@Override
	protected void initData() {
		super.initData();
		String url = CONST.getRequestStr(mType) + "_List?id=" + mId;
		if (mIsSearchResult) {
			url += "&keyword=" + UtilString.UTF_8(mSearchWord);
		}
		setRequestParams(url, new TypeToken<ArrayList<InfoBean>>() {
		}.getType(), true, true);
	}

	@Override
	protected void initView() {
		super.initView();
		setAdapter(new InfoListAdapter(this));
		if (CONST.HAS_LIST_SEARCH) {
			mVSearch.setVisibility(View.VISIBLE);
			mEtSearchKeyword.setText(mSearchWord);
			mBtnSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(InfoListActivity.this, InfoListActivity.class);
					intent.putExtra("Id", mId);
					intent.putExtra("Type", mType);
					intent.putExtra("Title", mTitle);
					intent.putExtra("SearchWord", mEtSearchKeyword.getText().toString());
					intent.putExtra("IsSearchResult", true);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onItemClick(Object itemData) {
		InfoBean data = (InfoBean) itemData;
		Intent intent = new Intent(this, CONST.USE_WEB_IN_DETAILS ? TsouWebActivity.class
				: InfoDetailsActivity.class);
		intent.putExtra("Id", data.getId());
		intent.putExtra("Type", mType);
		intent.putExtra("Title", data.getTitle());
		// Both possible targets get the same extras. For type "news" and id 3 the Url is
		// port_serve followed by "News_Page?id=3".
		intent.putExtra("Url", NETWORK_CONST.port_serve + CONST.getRequestStr(mType) + "_Page?id="
				+ data.getId());
		startActivity(intent);
	}
}
