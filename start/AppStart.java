package tsou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tsou.activity.MainActivity;
import tsou.activity.hand.kunming.R;

/**
 * The start: runs the app in Robolectric as a phone would (TsouApplication from the manifest,
 * then MainActivity and each tab's activity), prints what each screen shows and writes
 * target/home.png of the first tab. Run through ./start.sh, which starts the stub server first.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends Screens {

	@Test
	public void start() throws IOException {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<Activity> screens = mainTabs(launcher);
		MainActivity main = (MainActivity) screens.get(0);
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		System.out.println("launcher: " + main.getClass().getName() + ", current tab "
				+ main.getTabHost().getCurrentTabTag());
		// the header's weather and the cart come from the stub server
		waitFor(() -> texts(screens.get(1)).contains("℃") && texts(screens.get(2)).contains("没有更多了"));
		for (Activity screen : screens.subList(1, screens.size())) {
			System.out.println("== " + screen.getClass().getSimpleName());
			System.out.println("   shows: " + texts(screen));
			WebView web = screen.findViewById(R.id.web);
			if (web != null) {
				System.out.println("   web page: " + shadowOf(web).getLastLoadedUrl());
			}
		}
		View root = screens.get(1).getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("first tab drawn to target/home.png");
	}
}
