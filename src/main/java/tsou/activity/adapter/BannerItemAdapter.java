/*
 * Feeds a Gallery banner that appears to loop forever: the reported count is huge and every
 * position wraps onto the loaded ads. Each logo URL is fetched once on the TaskManager worker. The
 * bitmap is then stored in mImages on the main thread, followed by a refresh so the visible views
 * pick it up.
 */
package tsou.activity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import tsou.activity.hand.kunming.R;
import tsou.bean.AdvertisingBean;
import tsou.task.Task;
import tsou.task.TaskManager;

/**
 * 循环的广告栏: 位置对广告数取模, 图片从广告的图片地址加载
 */
@SuppressWarnings("deprecation")
public class BannerItemAdapter extends TsouListAdapter {
	private final Map<String, Bitmap> mImages = new HashMap<String, Bitmap>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public BannerItemAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE makes scrolling effectively endless. Zero when empty keeps getItem's
		// modulo from dividing by zero.
		return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// With 3 ads, position 7 maps to ad 7 % 3 = 1.
		return mData.get(position % mData.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(mContext);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		final String url = ((AdvertisingBean) getItem(position)).getLogo();
		Bitmap bitmap = mImages.get(url);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			// Shows a placeholder until the bitmap for this URL arrives.
			view.setImageResource(R.drawable.list_default);
			loadImage(url);
		}
		return view;
	}

	private void loadImage(final String url) {
		if (url == null || mImages.containsKey(url)) {
			return;
		}
		// A null entry marks the URL as requested, so repeated getView calls don't queue it again.
		// If loading fails the entry stays null and the URL is never fetched again.
		mImages.put(url, null);
		TaskManager.getInstance().submit(new Task(Task.TASK_PRIORITY_NORMAL) {
			@Override
			protected void doTask() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Written on the main thread, the same thread on which getView reads
							// the map.
							mImages.put(url, bitmap);
							notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
