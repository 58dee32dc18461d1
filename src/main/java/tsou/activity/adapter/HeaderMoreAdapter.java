/*
 * Supplies the channel list for the header's "more" popup. The constructor first shows any cached
 * channel JSON, then requests the current list. On success it overwrites the cache and replaces
 * the rows; on failure the cached rows stay in place.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tsou.activity.hand.kunming.R;
import tsou.bean.ChannelBean;
import tsou.constant.CONST;
import tsou.datacache.DataCacheManager;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;

/**
 * 头部"更多"弹出的频道列表; 先显示缓存, 再从服务器更新
 */
public class HeaderMoreAdapter extends TsouListAdapter {
	private static final Type TYPE = new TypeToken<ArrayList<ChannelBean>>() {
	}.getType();

	public HeaderMoreAdapter(Context context) {
		super(context);
		final Gson gson = new Gson();
		String cache = DataCacheManager.get(DataCacheManager.CHANNEL_DATA);
		if (cache != null) {
			List<ChannelBean> list = gson.fromJson(cache, TYPE);
			setData(list);
		}
		TaskData taskData = new TaskData();
		// Relative to the server address; CONST.CID is read when the adapter is constructed.
		taskData.mUrl = "Chid_List?cid=" + CONST.CID;
		taskData.mDataType = TYPE;
		new TsouAsyncTask(context).start(taskData, new TsouAsyncTask.OnPostExecuteListener() {
			@Override
			public void onPostExecute(TaskData taskData) {
				if (taskData.mResultCode == 1) {
					List<?> list = (List<?>) taskData.mResultData;
					// Serialised again with the same Gson, so the next construction can parse it
					// back with TYPE.
					DataCacheManager.put(DataCacheManager.CHANNEL_DATA, gson.toJson(list));
					setData(list);
				}
			}
		});
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row layout's root must be a TextView, since it is cast directly below.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_header_city,
					parent, false);
		}
		((TextView) convertView).setText(((ChannelBean) getItem(position)).getTitle());
		return convertView;
	}
}
