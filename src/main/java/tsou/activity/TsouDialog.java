/*
 * Base dialog whose constructor runs the hooks initData, setContentView, initView and getData in
 * that order. Subclasses set mHasDialogHeader and mDialogTitle in initData because initView reads
 * them. A subclass's field initializers run only after these hooks finish and would overwrite
 * values assigned inside them.
 */
package tsou.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tsou.activity.hand.kunming.R;

public class TsouDialog extends Dialog {
	protected View mBtnDialogBack;
	/** Dialog标题 **/
	protected TextView mTvDialogTitle;
	/** 头部额外的按钮 **/
	protected Button mBtnDialogExtra;
	/** Dialog标题 **/
	protected String mDialogTitle;
	/** 是否需要标题头 **/
	protected boolean mHasDialogHeader=true;

	public TsouDialog(final Context context, int theme) {
		super(context, theme);
		initData();

		setContentView();
		initView();
		getData();
	}

	public TsouDialog(final Context context) {
		this(context, R.style.dialog);
	}

	/**
	 * Overrides must set a layout containing header, header_title, header_btn_back and
	 * header_btn_extra, because initView looks up each one unconditionally.
	 */
	protected void setContentView() {
	}

	protected void initData() {
	}

	/**
	 * The header is hidden with GONE when disabled. The back button always dismisses the dialog,
	 * and the extra button stays INVISIBLE, keeping its space, unless a subclass shows it
	 * afterwards.
	 */
	protected void initView() {
		View header=findViewById(com.tsou.share.library.R.id.header);
		if(mHasDialogHeader){
			header.setVisibility(View.VISIBLE);
		}else{
			header.setVisibility(View.GONE);
		}
		mTvDialogTitle = (TextView) findViewById(R.id.header_title);
		mTvDialogTitle.setText(mDialogTitle);
		
		mBtnDialogBack = findViewById(R.id.header_btn_back);
		mBtnDialogBack.setVisibility(View.VISIBLE);
		mBtnDialogBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mBtnDialogExtra = (Button) findViewById(R.id.header_btn_extra);
		mBtnDialogExtra.setVisibility(View.INVISIBLE);
	}

	protected void getData() {
	}

}
