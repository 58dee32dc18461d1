/*
 * Detail screen built on TsouActivity's hook methods. initData enables footer comments and clears
 * the base footer's collect and share flags. initView wires this layout's own btnCollect and
 * btnShare views to collect() and share(). It also makes the header extra button open comments and
 * lets the content block toggle between brief and full text. setData supplies the title and
 * content. getData adds a comment-count load to the base loading.
 */
package tsou.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tsou.activity.hand.kunming.R;
import tsou.utils.HelpClass;
import tsou.utils.UtilString;

public class TsouDetailsActivity extends TsouActivity {
	/** 底部收藏按钮 **/
	private View mBtnCollect;
	/** 底部分享按钮 **/
	private View mBtnShare;

	private TextView mTvContent;

	private ImageView mContentIndicator;

	private String mContent;

	/**
	 * True while the full text is shown, so the next tap collapses it. It starts false to match
	 * the brief text that setData displays.
	 */
	private boolean mIsBrief = false;

	private TextView mTvTitle;

	@Override
	protected void initData() {
		super.initData();
		
		mHasFooterComments = true;
		mHasBtnFooterCollect = false;
		mHasBtnFooterShare = false;
	}

	@Override
	protected void initView() {
		super.initView();

		mBtnHeaderExtra.setVisibility(View.VISIBLE);
		mBtnHeaderExtra.setBackgroundResource(R.drawable.details_header_btn);
		mBtnHeaderExtra.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				comment();
			}
		});
		
		mBtnCollect = findViewById(R.id.btnCollect);
		mBtnCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				collect();
			}

		});
		mBtnShare = findViewById(R.id.btnShare);
		mBtnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share();
			}

		});

		mTvContent = (TextView) findViewById(R.id.content);
		mContentIndicator = (ImageView) findViewById(R.id.contentIndicator);

		findViewById(R.id.blockContent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Taps do nothing until setData has provided non-empty content.
						if (!HelpClass.isEmpty(mContent)) {
							if (mIsBrief) {
								mTvContent.setText(UtilString
										.getBriefString(mContent));
								mContentIndicator
										.setImageResource(R.drawable.details_content_indicator_collapsed);
							} else {
								mTvContent.setText(mContent);
								mContentIndicator
										.setImageResource(R.drawable.details_content_indicator_expanded);
							}
							// Flipped after the text is swapped, so the flag always describes what
							// is now on screen.
							mIsBrief = !mIsBrief;
						}
					}
				});
		
		mTvTitle = (TextView) findViewById(com.tsou.share.library.R.id.title);
	}

	/**
	 * 设置标题和内容
	 */
	protected void setData(String title, String content) {
		// Requires initView to have run, since both text views are looked up there. The full text
		// is kept for later expansion, while only the brief form is shown.
		mContent = content;
		mTvContent.setText(UtilString.getBriefString(mContent));
		
		mTvTitle.setText(title);
	}

	@Override
	protected void getData() {
		super.getData();
		
		// The comment count is loaded after the base class's own data request.
		getCommentCount();
	}
	
	@Override
	protected void onSendCommentResult(boolean isSuccess) {
		super.onSendCommentResult(isSuccess);
		
		// A successful send triggers the same comment() action as the header button; a failed one
		// gets only the base handling.
		if(isSuccess) {
			comment();
		}
	}

}
