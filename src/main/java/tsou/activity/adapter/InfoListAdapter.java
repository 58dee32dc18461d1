/*
 * Renders InfoBean rows, reusing the recycled row view and filling in a title and a shortened
 * content text from UtilString.getBriefString.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tsou.activity.hand.kunming.R;
import tsou.bean.InfoBean;
import tsou.utils.UtilString;

/**
 * 信息、评论和购物车的列表行
 */
public class InfoListAdapter extends TsouListAdapter {

	public InfoListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_info, parent, false);
		}
		// The screens shown here all request InfoBean lists, so this cast matches their data.
		InfoBean data = (InfoBean) getItem(position);
		((TextView) convertView.findViewById(R.id.title)).setText(data.getTitle());
		((TextView) convertView.findViewById(R.id.content)).setText(UtilString
				.getBriefString(data.getContent()));
		return convertView;
	}
}
