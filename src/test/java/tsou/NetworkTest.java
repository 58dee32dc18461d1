/*
 * Tests the request layer directly, without screens. They check result code 1 for data, 2 for an
 * empty page and 0 for a failed connection. They also check that a task drops a start while one is
 * running and refuses to start offline, and that the IMEI report throws on a refused connection.
 * Requests decode into a list of InfoBean through a Gson type token.
 */
package tsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tsou.activity.hand.kunming.R;
import tsou.bean.InfoBean;
import tsou.constant.NETWORK_CONST;
import tsou.protocol.Protocol;
import tsou.protocol.TaskData;
import tsou.protocol.TsouAsyncTask;

/** The request path that every screen rests on: result codes, dropped starts, offline, IMEI errors. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest extends Screens {
	private final Application mApp = RuntimeEnvironment.getApplication();

	private TaskData request(String url) {
		TaskData data = new TaskData();
		data.mUrl = url;
		data.mDataType = new TypeToken<ArrayList<InfoBean>>() {
		}.getType();
		// getData runs on the calling thread and fills the result code and data into the passed
		// object before returning.
		Protocol.getInstance(mApp).getData(data);
		return data;
	}

	@Test
	public void resultCodesForDataEmptyPageAndStoppedServer() {
		TaskData data = request("News_List?id=1&page=1");
		assertEquals(1, data.mResultCode);
		@SuppressWarnings("unchecked")
		List<InfoBean> items = (List<InfoBean>) data.mResultData;
		assertEquals("滇池海鸥归来", items.get(0).getTitle());
		// Page 9 is past the data and gives code 2.
		assertEquals(2, request("News_List?id=1&page=9").mResultCode);
		NETWORK_CONST.port_serve = "http://localhost:1/";
		assertEquals(0, request("News_List?id=1&page=1").mResultCode);
	}

	@Test
	public void startIsDroppedWhileRunningAndRefusedOffline() {
		TsouAsyncTask task = new TsouAsyncTask(mApp);
		List<TaskData> done = new ArrayList<TaskData>();
		TaskData first = new TaskData();
		first.mUrl = "DisAll_Count?id=1&type=news";
		first.mDataType = int.class;
		// start returns 1 when it launches, 0 when a request is already running, and 2 when
		// offline, as the asserts in this test show.
		assertEquals(1, task.start(first, done::add));
		// This start is dropped before its empty TaskData is used, so done receives only the first
		// request.
		assertEquals(0, task.start(new TaskData(), done::add));
		waitFor(() -> done.size() == 1);
		assertSame(first, done.get(0));
		assertEquals(1, first.mResultCode);

		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(2, task.start(first, done::add));
		waitToast(string(R.string.waiting_no_net));
	}

	@Test(expected = HttpHostConnectException.class)
	public void imeiReportToARefusingHostThrowsHttpHostConnectException() throws Exception {
		Protocol.getInstance(mApp).getJsonIMEI("http://localhost:1/IMEI/saveImei?imei=");
	}
}
