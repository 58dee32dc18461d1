/*
 * Performs blocking HTTP requests for background workers and turns the JSON reply into the Java
 * type each request asks for. getData builds a form body for POST requests, calls the server
 * address plus the relative path, parses the body with Gson, and writes the result and a status
 * code back into the same TaskData. request does the raw exchange with fixed timeouts and treats
 * any status other than 200 as an IOException.
 */
package tsou.protocol;

import android.content.Context;

import com.google.gson.Gson;

import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import tsou.constant.NETWORK_CONST;
import tsou.utils.UtilString;

/**
 * 与服务器的HTTP通讯, 返回的JSON用Gson解析
 */
public class Protocol {
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 10000;
	private static Protocol sInstance;
	private final Gson mGson = new Gson();

	public static synchronized Protocol getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Protocol();
		}
		return sInstance;
	}

	/**
	 * 请求 taskData.mUrl, 把结果解析成 mDataType 放入 mResultData
	 */
	public void getData(TaskData taskData) {
		try {
			String post = null;
			if (taskData.mMethod == 2) {
				post = "";
				for (NameValuePair pair : taskData.mRequestParams) {
					// Joins the pairs as name=value separated by '&', passing each value through
					// UtilString.UTF_8. A name "a" and a password "b" give "name=a&password=b".
					post += (post.length() == 0 ? "" : "&") + pair.getName() + "="
							+ UtilString.UTF_8(pair.getValue());
				}
			}
			Object data = mGson.fromJson(request(toUrl(NETWORK_CONST.port_serve + taskData.mUrl), post),
					taskData.mDataType);
			taskData.mResultData = data;
			// A JSON null or an empty body gives code 0, "[]" parsed to a list gives 2, and any
			// other parsed value gives 1.
			if (data == null) {
				taskData.mResultCode = 0;
			} else if (data instanceof List && ((List<?>) data).isEmpty()) {
				taskData.mResultCode = 2;
			} else {
				taskData.mResultCode = 1;
			}
		} catch (Exception e) {
			// Network, HTTP status and JSON errors all end here as code 0.
			taskData.mResultCode = 0;
		}
	}

	/**
	 * 上报IMEI, 返回服务器的应答
	 */
	public String getJsonIMEI(String url) throws HttpHostConnectException,
			ConnectTimeoutException {
		URL u = null;
		try {
			u = toUrl(url);
			return request(u, null);
		} catch (ConnectException e) {
			// Connection refusal and timeouts are rethrown as the Apache exception types this
			// method declares; any other I/O error returns null.
			throw new HttpHostConnectException(new HttpHost(u.getHost(), u.getPort()), e);
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException(e.getMessage());
		} catch (IOException e) {
			return null;
		}
	}

	/** 地址中的中文等字符按UTF-8编码 **/
	private static URL toUrl(String url) throws IOException {
		try {
			// Passing through URI encodes non-ASCII characters as UTF-8 percent escapes. A syntax
			// error is rethrown as MalformedURLException, so callers only deal with IOException.
			return new URL(new URI(url).toASCIIString());
		} catch (URISyntaxException e) {
			throw new MalformedURLException(e.getMessage());
		}
	}

	private String request(URL url, String post) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			if (post != null) {
				// Any non-null body, even an empty one, turns the request into a form POST.
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(post.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// Decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
