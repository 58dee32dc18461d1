/*
 * Hosts the app's top-level tabs in a TabHost. The static fields must be filled before onCreate
 * runs. MAIN_TAB_ID maps each position to a tab id, TAB_INDEX maps a tab id back to its position,
 * and MAIN_TAB_COUNT bounds the loop, so a count of zero adds no tabs. A TabId extra chooses the
 * visible tab, both on first launch and on later intents, and activity results are forwarded to
 * the current tab when it is a list screen.
 */
package tsou.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import java.util.Arrays;

import tsou.activity.hand.kunming.R;
import tsou.activity.product.ProductCartListActivity;
import tsou.constant.NETWORK_CONST;

/**
 * 主界面: 每个标签一个界面, 由 strings 的 main_tab_N 配置
 */
@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity {
	/** 标签名, 下标即标签id **/
	private static final String[] TAB_NAMES = { "home", "cart" };
	public static final int[] MAIN_TAB_STRING_ID = { R.string.main_tab_1, R.string.main_tab_2 };
	public static int MAIN_TAB_COUNT;
	/** 每个位置上标签的id **/
	public static int[] MAIN_TAB_ID;
	/** 每个标签id所在的位置 **/
	public static int[] TAB_INDEX = new int[TAB_NAMES.length];

	/**
	 * Returns the index in TAB_NAMES: "cart" gives 1, and an unknown name gives -1.
	 */
	public static int getTabId(String tab) {
		return Arrays.asList(TAB_NAMES).indexOf(tab);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		for (int i = 0; i < MAIN_TAB_COUNT; i++) {
			int id = MAIN_TAB_ID[i];
			Intent intent;
			// Tab id 1 is the cart list; every other id gets the web home page.
			if (id == 1) {
				intent = new Intent(this, ProductCartListActivity.class);
				intent.putExtra("Title", "购物车");
			} else {
				intent = new Intent(this, TsouWebActivity.class);
				intent.putExtra("Url", NETWORK_CONST.port_serve + "Index_Page");
				intent.putExtra("HasMainHeader", true);
				intent.putExtra("HasHeader", false);
			}
			tabHost.addTab(tabHost.newTabSpec(TAB_NAMES[id])
					.setIndicator(id == 1 ? "购物车" : "首页").setContent(intent));
		}
		selectTab(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		selectTab(intent);
	}

	private void selectTab(Intent intent) {
		// A missing TabId extra means tab id 0, so the tab at position TAB_INDEX[0] is shown.
		getTabHost().setCurrentTab(TAB_INDEX[intent.getIntExtra("TabId", 0)]);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity current = getCurrentActivity();
		if (current instanceof TsouListActivity) {
			((TsouListActivity) current).handleActivityResult(requestCode, resultCode, data);
		}
	}
}
