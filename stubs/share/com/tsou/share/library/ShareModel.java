/*
 * Stand-in for the maker's share library (not available here): the content of one share.
 */
package com.tsou.share.library;

public class ShareModel {
	private String mTitle;
	private String mUrl;
	private String mContent;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}
}
