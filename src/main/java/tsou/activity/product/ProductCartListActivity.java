/*
 * Shows the current user's cart as InfoBean rows.
 */
package tsou.activity.product;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import tsou.activity.TsouListActivity;
import tsou.activity.adapter.InfoListAdapter;
import tsou.bean.InfoBean;
import tsou.bean.User;

/**
 * 购物车
 */
public class ProductCartListActivity extends TsouListActivity {

	@Override
	protected void initData() {
		super.initData();
		// Reads the user id at creation time; when nobody is logged in this gives
		// "Cart_List?uid=".
		setRequestParams("Cart_List?uid=" + User.getUserId(),
				new TypeToken<ArrayList<InfoBean>>() {
				}.getType(), false);
	}

	@Override
	protected void initView() {
		super.initView();
		setAdapter(new InfoListAdapter(this));
	}
}
