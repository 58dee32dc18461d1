/*
 * Stand-in for the maker's share library (not available here): instead of the library's share
 * panel it hands the content to Android's share chooser (ACTION_SEND) and removes itself.
 */
package com.tsou.share.library;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class ShareFragment extends Fragment {
	private final ShareModel mModel;

	public ShareFragment(ShareModel model, String appKey, String redirectUrl, boolean showPanel) {
		mModel = model;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, mModel.getTitle());
		send.putExtra(Intent.EXTRA_TEXT, mModel.getContent());
		startActivity(Intent.createChooser(send, mModel.getTitle()));
		getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
	}
}
