/*
 * Lists comments for the item named by the id and type extras, enables the footer comment box, and
 * reloads the list after a comment is sent successfully.
 */
package tsou.activity.personal;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tsou.activity.TsouListActivity;
import tsou.activity.adapter.InfoListAdapter;
import tsou.bean.InfoBean;

/**
 * 评论列表, 底部可发表评论
 */
public class WebMessageCommentListActivity extends TsouListActivity {

	@Override
	protected void initData() {
		super.initData();
		mHasFooterComments = true;
		setRequestParams("DisAll_List?id=" + mId + "&type=" + mType,
				new TypeToken<ArrayList<InfoBean>>() {
				}.getType());
	}

	@Override
	protected void initView() {
		super.initView();
		setAdapter(new InfoListAdapter(this));
	}

	@Override
	protected void onSendCommentResult(boolean isSuccess) {
		super.onSendCommentResult(isSuccess);
		if (isSuccess) {
			refresh();
		}
	}
}
