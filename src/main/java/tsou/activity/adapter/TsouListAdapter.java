/*
 * Base adapter that keeps rows in one mutable list. Each change method notifies the attached view.
 * setData clears the list and then appends, so replacing the rows triggers a single change
 * notification. Positions double as item ids.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表数据的Adapter父类
 */
public abstract class TsouListAdapter extends BaseAdapter {
	protected final Context mContext;
	protected final List<Object> mData = new ArrayList<Object>();

	public TsouListAdapter(Context context) {
		mContext = context;
	}

	public void clearData() {
		mData.clear();
		notifyDataSetChanged();
	}

	public void addData(List<?> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void setData(List<?> data) {
		mData.clear();
		addData(data);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
