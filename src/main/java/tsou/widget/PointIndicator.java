/*
 * Draws a row of dot images and highlights one of them. setCount must run first to build dots with
 * ids 0 to count-1, then setSelection wraps its index onto those ids.
 */
package tsou.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import tsou.activity.hand.kunming.R;

public class PointIndicator extends LinearLayout {

	public PointIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public PointIndicator(Context context) {
		super(context);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
	}

	public void setCount(int count) {
		removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView piece = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.point_indicator, null);
			piece.setImageResource(R.drawable.bt_roll);
			// The id is the dot's position, which setSelection compares against.
			piece.setId(i);
			addView(piece);
		}
	}

	public void setSelection(int index) {
		int count = getChildCount();
		int cur = 0;
		if (count > 0) {
			// Wraps the index, so index 7 with 3 dots selects dot 1.
			cur = index % count;
			for (int i = 0; i < getChildCount(); i++) {
				ImageView piece = (ImageView) getChildAt(i);
				if (piece.getId() == cur) {
					piece.setImageResource(R.drawable.bt_roll2);
				} else {
					piece.setImageResource(R.drawable.bt_roll);
				}
			}
		}
	}
}
