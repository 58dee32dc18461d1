/*
 * Opens the page named by the "Url" intent extra in a WebView, with JavaScript, file access and
 * built-in zoom turned on and password saving turned off. A flag raised when a page starts and
 * cleared when it finishes stops getData from starting another load while one is running. tel:
 * links open the dialer, http and https links are loaded in the same WebView, and any other scheme
 * falls back to the default handling.
 */
package tsou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import tsou.activity.hand.kunming.R;
import tsou.utils.Utils;

/**
 * 加载web页面的Activity父类
 * 
 */
public class TsouWebActivity extends TsouActivity {

	protected String mUrl;
	private WebView mWebView;
	/**
	 * Set by onPageStarted and cleared by onPageFinished; getData reads it.
	 */
	private boolean mIsGettingData = false;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_web);
	}

	@Override
	protected void initData() {
		super.initData();
		mUrl = getIntent().getStringExtra("Url");
		mUrl = mUrl == null ? "" : mUrl;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {
		super.initView();
		mWebView = (WebView) findViewById(R.id.web);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSavePassword(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true); // built in zoom controls
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!mIsGettingData) {
					mIsGettingData = true;
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mIsGettingData = false;
			}

			/**
			 * 判断是否是打电话的网址
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean b = true;
				// Returns true for tel:, http and https links, so the WebView does not load them
				// itself; the http and https ones are loaded explicitly in this view.
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri
							.parse(url));
					startActivity(intent);
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					view.loadUrl(url);
				} else {
					b = super.shouldOverrideUrlLoading(view, url);
				}

				return b;
			}
		});
	}

	@Override
	protected void getData() {
		super.getData();

		if (!mIsGettingData) {
			// Without a connection, only a toast is shown and nothing is loaded; a later getData
			// call can try again.
			if (Utils.isConnect(this)) {
				mWebView.loadUrl(mUrl);
			} else {
				Toast.makeText(TsouWebActivity.this, R.string.waiting_no_net,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
