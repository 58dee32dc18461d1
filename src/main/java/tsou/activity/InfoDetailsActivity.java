/*
 * Shows one item's detail page. getData requests the item by type and id, keeps the parsed
 * InfoBean in mInfo and hands its title and content to the parent's setData. initView reveals
 * extra buttons by content type: add-to-cart and cart for products and group buys, navigate for
 * companies. The navigate click reads mInfo, so it does nothing until the request has succeeded.
 */
package tsou.activity;

import android.view.LayoutInflater;
import android.view.View;

import tsou.activity.hand.kunming.R;
import tsou.bean.InfoBean;
import tsou.constant.CONST;
import tsou.constant.TYPE_CONST;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;

/**
 * 信息详情: 商品和团购可加入购物车, 商家可导航
 */
public class InfoDetailsActivity extends TsouDetailsActivity {
	private InfoBean mInfo;

	@Override
	protected void setContentView() {
		mMainView = LayoutInflater.from(this).inflate(R.layout.activity_details, null);
		setContentView(mMainView);
	}

	@Override
	protected void initView() {
		super.initView();
		if (mType.equals(TYPE_CONST.PRODUCT) || mType.equals(TYPE_CONST.GROUP)) {
			show(R.id.btnAddToCart).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addToCart();
				}
			});
			show(R.id.btnCart).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cart();
				}
			});
		} else if (mType.equals(TYPE_CONST.COMPANY)) {
			show(R.id.btnNavigate).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mInfo != null) {
						navigate(mInfo.getLatitude(), mInfo.getLongitude());
					}
				}
			});
		}
	}

	/**
	 * Makes a hidden layout view visible and returns it, so the click listener can be attached in
	 * the same expression.
	 */
	private View show(int id) {
		View view = findViewById(id);
		view.setVisibility(View.VISIBLE);
		return view;
	}

	@Override
	protected void getData() {
		super.getData();
		TaskData taskData = new TaskData();
		// Relative to the server address. For example, type "pro" with id 7 gives "Pro_Info?id=7",
		// because getRequestStr capitalises the first letter.
		taskData.mUrl = CONST.getRequestStr(mType) + "_Info?id=" + mId;
		taskData.mDataType = InfoBean.class;
		new TsouAsyncTask(this).start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(TaskData taskData) {
				// On failure mInfo stays null, so the navigate button stays inert.
				if (taskData.mResultCode == 1) {
					mInfo = (InfoBean) taskData.mResultData;
					setData(mInfo.getTitle(), mInfo.getContent());
				} else {
					showToast(R.string.get_data_fail);
				}
			}
		});
	}
}
