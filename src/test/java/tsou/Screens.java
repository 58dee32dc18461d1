package tsou;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tsou.activity.MainActivity;
import tsou.protocol.TsouAsyncTask;
import tsou.stub.StubServer;

/** Base of the tests and the start: the stub server, waiting, screens and what they show. */
public class Screens {

	/** Before the application starts, so that its IMEI report finds the server. */
	@BeforeClass
	public static void serve() throws IOException {
		StubServer.start(8321);
	}

	/** Lets requests still on their way answer in this test, not in the next one's start. */
	@After
	public void settle() {
		do {
			waitFor(Screens::noRequestRunning);
			shadowOf(Looper.getMainLooper()).idle();
		} while (!noRequestRunning());
	}

	private static boolean noRequestRunning() {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.noneMatch(f -> f.getClassName().startsWith(TsouAsyncTask.class.getName()));
	}

	/** Runs the main looper until the condition holds (background requests post to it). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Waits for a toast with the text, shown in this test. */
	public static void waitToast(String text) {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	public static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Starts an activity as the system would, with extras as name, value pairs. */
	public static <T extends Activity> T open(Class<T> cls, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2) {
			Object v = extras[i + 1];
			if (v instanceof Boolean) {
				intent.putExtra((String) extras[i], (Boolean) v);
			} else {
				intent.putExtra((String) extras[i], String.valueOf(v));
			}
		}
		return open(intent, null);
	}

	/** Starts the intent's activity; a parent is set as a TabActivity host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent, Activity parent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
			if (parent != null) {
				shadowOf(controller.get()).setParent(parent);
			}
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The activity that the given one started last, started in turn. */
	public static <T extends Activity> T next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			fail("nothing started");
		}
		return open(intent, null);
	}

	/** MainActivity with each tab's activity started as the TabActivity host would. */
	public static List<Activity> mainTabs(Intent intent) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		List<Activity> tabs = new ArrayList<Activity>();
		tabs.add(main);
		for (int i = 0; i < MainActivity.MAIN_TAB_COUNT; i++) {
			TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(
					string(MainActivity.MAIN_TAB_STRING_ID[i]));
			tabs.add(open(shadowOf(spec).getContentAsIntent(), main));
		}
		return tabs;
	}

	/** The texts that a person sees on the view, in order. */
	public static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	public static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}
}
