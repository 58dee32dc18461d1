/*
 * Robolectric tests of the detail screen and the comment list, run against the stub server. They
 * cover brief and full text toggling, comment posting with duplicate refusal, and a picture taken
 * or picked, cropped and sent with a comment. They also cover collect and share, the cart, the
 * login redirect when logged out, and map navigation with a download fallback. Each test starts
 * logged in as user 1 and waits on the main looper for background requests through helpers from
 * the Screens base.
 */
package tsou;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import tsou.activity.InfoDetailsActivity;
import tsou.activity.hand.kunming.R;
import tsou.activity.personal.LoginOrRegister;
import tsou.activity.personal.WebMessageCommentListActivity;
import tsou.activity.product.ProductCartListActivity;
import tsou.bean.InfoBean;
import tsou.bean.User;
import tsou.stub.StubServer;
import tsou.utils.Utils;

/** Details, comments, collect, share, cart and navigate. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest extends Screens {

	@Before
	public void login() {
		// Runs before every test, so a test that logs out does not carry that state into the next
		// one.
		User.setUserId("1");
	}

	private static InfoDetailsActivity details(String type, int id) {
		InfoDetailsActivity details = open(InfoDetailsActivity.class, "Id", id, "Type", type, "Title", "详情");
		// The title is filled only when the detail request returns, so waiting on it ensures later
		// reads see loaded data.
		waitFor(() -> ((TextView) details.findViewById(R.id.title)).getText().length() > 0);
		return details;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void detailsShowBriefThenFullTextAndTheCommentCountOpensComments() {
		InfoDetailsActivity details = details("news", 1);
		assertEquals("滇池海鸥归来", text(details, R.id.title));
		String brief = text(details, R.id.content);
		assertTrue(brief.endsWith("…"));
		click(details, R.id.blockContent);
		String full = text(details, R.id.content);
		// The brief without its ellipsis must be a prefix of the full text, and the full text must
		// be longer.
		assertTrue(full.startsWith(brief.substring(0, brief.length() - 1)) && full.length() > brief.length());
		click(details, R.id.blockContent);
		assertEquals(brief, text(details, R.id.content));
		// The comment count arrives from a separate request, so it is awaited; item 1 is expected
		// to have none.
		waitFor(() -> text(details, R.id.header_btn_extra).equals("0"));
		click(details, R.id.header_btn_extra);
		Intent comments = shadowOf(details).getNextStartedActivity();
		assertEquals(WebMessageCommentListActivity.class.getName(), comments.getComponent().getClassName());
		// The comment list receives the same Id and Type as the detail screen.
		assertEquals("1", comments.getStringExtra("Id"));
		assertEquals("news", comments.getStringExtra("Type"));
	}

	private static WebMessageCommentListActivity comments() {
		// Id is given as the number 3, and open stores it as the string "3".
		return open(WebMessageCommentListActivity.class, "Id", 3, "Type", "news", "Title", "春城花市开市");
	}

	/** The row of the list whose content is given, or null. */
	private static InfoBean comment(Activity list, String content) {
		ListView view = list.findViewById(R.id.list);
		// Scans every adapter position, headers and footer included; rows that are not InfoBean
		// are skipped.
		for (int i = 0; i < view.getCount(); i++) {
			Object item = view.getItemAtPosition(i);
			if (item instanceof InfoBean && content.equals(((InfoBean) item).getContent())) {
				return (InfoBean) item;
			}
		}
		return null;
	}

	@Test
	public void commentsAreSentOnceAndListedAndTheKeyboardShowsTheSendButton() {
		WebMessageCommentListActivity list = comments();
		View root = list.findViewById(R.id.keyboard_1);
		View send = list.findViewById(R.id.btnSend);
		// the keyboard shrinks the screen; the next layout pass restores it
		root.layout(0, 0, 320, 470);
		// The full height is laid out first, so the shrink below is a real height change for the
		// keyboard layout.
		shadowOf(Looper.getMainLooper()).idle();
		root.layout(0, 0, 320, 200);
		// Only one queued task runs here, so the check sees the state right after the shrink.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals(View.VISIBLE, send.getVisibility());
		root.layout(0, 0, 320, 470);
		shadowOf(Looper.getMainLooper()).idle();
		// Restoring the height hides the send button again.
		assertEquals(View.GONE, send.getVisibility());

		send.performClick();
		// Empty text is refused with a toast.
		waitToast("请填写评论内容");
		// nanoTime makes the text unique, so a comment left on the stub server by an earlier test
		// cannot match.
		String text = "好文章" + System.nanoTime();
		((EditText) list.findViewById(R.id.comments)).setText(text);
		send.performClick();
		waitToast("发表成功");
		waitFor(() -> comment(list, text) != null);
		// The new row carries the poster name of user 1 in its title field.
		assertEquals("kunming", comment(list, text).getTitle());
		((EditText) list.findViewById(R.id.comments)).setText(text);
		send.performClick();
		// Sending the same text a second time is refused.
		waitToast("不能重复评论");
	}

	@Test
	public void pickedOrTakenPictureIsCroppedAndSentAsBase64() {
		WebMessageCommentListActivity list = comments();
		// External storage is reported as mounted before the picture menu is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(list, R.id.btnPicture);
		// Menu item 0 is the camera and item 1 is the gallery, as the asserted actions show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result carries no intent; the crop then opens the file URI that was given to
		// the camera as its output.
		shadowOf(list).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());

		click(list, R.id.btnPicture);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// A picked image comes back as the result's data URI, which is handed to the crop
		// unchanged.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop = shadowOf(list).getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		Bitmap photo = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
		// The crop returns a 600 by 600 bitmap in the "data" extra, which becomes the picture sent
		// with the next comment.
		shadowOf(list).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		String text = "有图" + System.nanoTime();
		((EditText) list.findViewById(R.id.comments)).setText(text);
		// Shrinks the screen as the keyboard would, so the send button shows.
		list.findViewById(R.id.keyboard_1).layout(0, 0, 320, 200);
		shadowOf(Looper.getMainLooper()).idle();
		// the picture is a thumbnail: the comment box and the send button stay in the footer
		View send = list.findViewById(R.id.btnSend);
		// A width over 100 pixels shows the thumbnail has not squeezed the comment box out.
		assertTrue(list.findViewById(R.id.comments).getWidth() > 100);
		assertTrue(send.isShown() && send.getRight() <= list.findViewById(R.id.footer).getWidth());
		click(list, R.id.btnSend);
		waitFor(() -> comment(list, text) != null);
		// The logo field carries the encoded picture, so a length over 100 characters shows it was
		// sent.
		assertTrue(comment(list, text).getLogo().length() > 100);
		// the next comment goes without the picture
		String plain = "无图" + System.nanoTime();
		((EditText) list.findViewById(R.id.comments)).setText(plain);
		click(list, R.id.btnSend);
		// Stub server comment rows hold the text at index 3 and the picture at index 4. An empty
		// picture field means the picture was not sent a second time.
		waitFor(() -> StubServer.comments.stream().anyMatch(c -> c[3].equals(plain)));
		assertTrue(StubServer.comments.stream().anyMatch(c -> c[3].equals(plain) && c[4].isEmpty()));
	}

	@Test
	public void collectTwiceGivesSucceedThenRepeat() {
		InfoDetailsActivity details = details("news", 2);
		click(details, R.id.btnCollect);
		// The first collect of item 2 succeeds, and the second is reported as a repeat.
		waitToast(string(R.string.collect_succeed));
		click(details, R.id.btnCollect);
		waitToast(string(R.string.delete_repeat));
	}

	@Test
	public void shareOpensTheChooserAndIsRecorded() {
		InfoDetailsActivity details = details("news", 4);
		click(details, R.id.btnShare);
		// Waits both for the share record on the stub server, which names item 4, and for the
		// started chooser.
		waitFor(() -> StubServer.shares.stream().anyMatch(s -> s.contains("obj.infoid=4"))
				&& shadowOf(details).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://localhost:8321/News_Page?id=4"));
	}

	@Test
	public void addToCartTwiceThenTheCartListsTheProduct() {
		InfoDetailsActivity details = details("pro", 13);
		// Product details hide the navigate button.
		assertEquals(View.GONE, details.findViewById(R.id.btnNavigate).getVisibility());
		click(details, R.id.btnAddToCart);
		waitToast("已成功添加至购物车");
		click(details, R.id.btnAddToCart);
		// Adding the same product a second time is refused.
		waitToast("不能重复购买");
		click(details, R.id.btnCart);
		ProductCartListActivity cart = next(details);
		// The cart is searched by the product's content text, reusing the comment-row search.
		waitFor(() -> comment(cart, "357克熟茶饼。") != null);
	}

	@Test
	public void loggedOutEachActionOpensLogin() {
		InfoDetailsActivity details = details("group", 15);
		// The user is logged out after the screen has loaded, so what is tested is each button's
		// own login check.
		User.setUserId("");
		for (int id : new int[] { R.id.btnCollect, R.id.btnShare, R.id.btnAddToCart, R.id.btnCart, R.id.btnSend }) {
			click(details, id);
			// next fails the test if nothing was started; otherwise it opens the started intent,
			// so the type check proves the target.
			assertTrue(next(details) instanceof LoginOrRegister);
		}
	}

	@Test
	public void navigateOpensTheMapsAppOrDownloadsIt() {
		InfoDetailsActivity details = details("com", 16);
		click(details, R.id.btnNavigate);
		Intent maps = shadowOf(details).getNextStartedActivity();
		assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
		// The map intent targets the maps package with the item's coordinates as the destination.
		assertTrue(maps.getDataString().contains("daddr=25.048,102.705"));

		// With activity checks on, the maps intent cannot be resolved, so the screen asks about
		// downloading instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(details, R.id.btnNavigate);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// Checks are switched off again so the installer intent started after the download is
		// recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download runs behind the static waiting dialog; once that dialog exists and is no
		// longer showing, the download has ended.
		waitFor(() -> Utils.sWaitingDialog != null && !Utils.sWaitingDialog.isShowing());
		Intent installer = shadowOf(details).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer points at a non-empty file on disk, which shows the download was written.
		assertTrue(new File(installer.getData().getPath()).length() > 0);
	}
}
