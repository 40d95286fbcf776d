/*
 * Robolectric tests for the groups tab: the paged post feed with pull-to-refresh, likes, comments
 * with emoticons and replies, the own-post menu, the unread-message banner, composing a post from
 * camera and album, and full-screen images. Helpers open MainActivity on tab 2 and reach the
 * pull-to-refresh list inside the tab's fragment. They lay that list out at a fixed 480 by 800 so
 * row views exist to inspect. A Media provider, registered under the MediaStore authority, serves
 * copies of seed images as the album and answers the camera file hand-off. next() then builds each
 * activity the app starts from the recorded intent.
 */
package com.cyvovan.kongqueyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovan.kongqueyun.fragment.group.ComposePhotoActivity;
import com.cyvovan.kongqueyun.fragment.group.ComposePhotoFragment;
import com.cyvovan.kongqueyun.fragment.group.ComposePhotoSubActivity;
import com.cyvovan.kongqueyun.fragment.mine.ChangeHeadIconActivity;
import com.cyvovan.kongqueyun.utils.EmoticonsUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/** Jobs 17-22: the groups tab. */
public class GroupTabTest extends AppTestBase {

	/** Logs in as stylist1, opens the groups tab and waits for the feed. */
	private Fragment groups() throws Exception {
		login("stylist1", "123456");
		return open();
	}

	private Fragment open() throws Exception {
		startMain(2); // as the group image of the login screen opens it
		final Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.group_tab);
		// The wait needs both the fragment's view and at least one feed row, so every test starts
		// with the first page shown.
		waitFor(() -> f.getView() != null && rows(feed(f)) > 0);
		return f;
	}

	private static PullToRefreshListView ptr(Fragment f) {
		return (PullToRefreshListView) f.getView().findViewById(R.id.lv_group);
	}

	private static ListView feed(Fragment f) {
		return ptr(f).getRefreshableView();
	}

	/** What the list reports when released after a pull from that end (the gesture itself is not replayed). */
	@SuppressWarnings("unchecked")
	private static void pull(Fragment f, PullToRefreshBase.Mode end) {
		// The mode is set before the listener is called and reset to BOTH after it, so the call
		// sees only the end being simulated. The fragment must implement
		// OnRefreshListener<ListView>, or the cast fails.
		ptr(f).setMode(end);
		((PullToRefreshBase.OnRefreshListener<ListView>) f).onRefresh(ptr(f));
		ptr(f).setMode(PullToRefreshBase.Mode.BOTH);
	}

	private static int rows(ListView lv) {
		// Counts data rows only: 22 adapter items with one header and one footer give 20. Before
		// any adapter is set it gives 0.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount()
				- lv.getFooterViewsCount();
	}

	/** The laid-out view of row i (scrolled to). */
	private View row(ListView lv, int i) {
		// Lets pending replies reach the adapter before the row is looked up.
		idle();
		// The selection is an adapter position, so headers are added. After layout, the child
		// index is that position minus the first visible position, since the list holds children
		// only for rows on screen.
		lv.setSelection(lv.getHeaderViewsCount() + i);
		layout(lv);
		return lv.getChildAt(lv.getHeaderViewsCount() + i - lv.getFirstVisiblePosition());
	}

	private static void layout(ListView lv) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
	}

	private ViewGroup review(ListView lv, int i) {
		return (ViewGroup) row(lv, i).findViewById(R.id.lv_review);
	}

	private JsonArray serverFeed() throws Exception {
		// A page size of 100 from circle 0 fetches the whole feed in one reply, which the tests
		// index newest first.
		return call("app_circle", "circle_list", "circle_id", "0", "slide_type", "up", "page_size", "100")
				.getAsJsonObject("data").getAsJsonArray("circle_list");
	}

	private static void tapItem(AdapterView<?> v, int position) {
		// Clicks by position with a null view and the adapter's id for that position.
		v.performItemClick(null, position, v.getAdapter().getItemId(position));
	}

	@Test
	public void feedLoadsTheNewestPageThenNewerAndOlder() throws Exception {
		login("stylist1", "123456");
		// Twenty new posts fill the first page, so the four seeded posts lie beyond it.
		for (int i = 1; i <= 20; i++)
			call("app_circle", "circle_apply", "content", "动态" + i);
		Fragment f = open();
		ListView lv = feed(f);
		assertEquals(20, rows(lv));
		assertEquals("动态20", text(row(lv, 0), R.id.content));
		assertEquals("刚刚", text(row(lv, 0), R.id.tv_time));

		// pull up at the bottom: the 4 seeded posts, older than the last shown, below it
		row(lv, 19);
		int first = lv.getFirstVisiblePosition();
		pull(f, PullToRefreshBase.Mode.PULL_FROM_END);
		// 20 shown plus the 4 seeded posts.
		waitFor(() -> rows(lv) == 24);
		layout(lv);
		assertTrue("the list went back up", lv.getFirstVisiblePosition() >= first);
		View oldest = row(lv, 23);
		assertEquals("今天给顾客做的短发造型，清爽又利落", text(oldest, R.id.content));
		assertEquals(2, ((LinearLayout) oldest.findViewById(R.id.img_hair)).getChildCount());
		assertEquals("1", text(oldest, R.id.tv_num));
		assertEquals("李强", text(oldest, R.id.tv_praise));
		assertEquals(2, ((LinearLayout) oldest.findViewById(R.id.lv_review)).getChildCount());

		// pull down: only what is newer than the first shown
		call("app_circle", "circle_apply", "content", "最新");
		// A pull from the start leaves only posts newer than the first shown, here the single new
		// one.
		pull(f, PullToRefreshBase.Mode.PULL_FROM_START);
		waitFor(() -> rows(lv) == 1);
		assertEquals("最新", text(row(lv, 0), R.id.content));

		// a pull whose request fails still ends
		server.stop();
		// setRefreshing(false) puts the list into its refreshing state without scrolling, so the
		// wait shows that the failed request ends it.
		ptr(f).setRefreshing(false);
		pull(f, PullToRefreshBase.Mode.PULL_FROM_START);
		waitFor(() -> !ptr(f).isRefreshing());
	}

	@Test
	public void likeThenUnlike() throws Exception {
		ListView lv = feed(groups());
		// Row 1 starts with one like from another user.
		final View post = row(lv, 1); // 秋季流行发色推荐, liked by 李强
		post.findViewById(R.id.btn_like).performClick();
		// Rows are fetched again after each reply, since the list may rebuild its views. Liking
		// appends the current user's name after a comma, and the server's islike flag turns true;
		// a second tap undoes both.
		waitFor(() -> "2".equals(text(row(lv, 1), R.id.tv_num)));
		assertEquals("李强，王丽", text(row(lv, 1), R.id.tv_praise));
		assertTrue(serverFeed().get(1).getAsJsonObject().get("islike").getAsBoolean());
		row(lv, 1).findViewById(R.id.btn_like).performClick();
		waitFor(() -> "1".equals(text(row(lv, 1), R.id.tv_num)));
		assertEquals("李强", text(row(lv, 1), R.id.tv_praise));
		assertFalse(serverFeed().get(1).getAsJsonObject().get("islike").getAsBoolean());
	}

	@Test
	public void commentWithEmoticonReplyAndDeleteOwnComment() throws Exception {
		Fragment f = groups();
		ListView lv = feed(f);
		View bar = f.getView().findViewById(R.id.input_bar_layout);
		EditText edt = (EditText) f.getView().findViewById(R.id.edt_reply);
		// The input bar stays hidden until a reply button is tapped.
		assertEquals(View.GONE, bar.getVisibility());
		row(lv, 1).findViewById(R.id.btn_reply).performClick(); // 秋季流行发色推荐, own
		assertEquals(View.VISIBLE, bar.getVisibility());
		edt.setText("好");
		// The cursor sits after the text, so the emoticon is inserted there.
		edt.setSelection(1);
		f.getView().findViewById(R.id.emoticons).performClick();
		ViewPager pager = (ViewPager) f.getView().findViewById(R.id.emoticons_pager);
		assertEquals(View.VISIBLE, pager.getVisibility());
		pager.setCurrentItem(1);
		idle();
		GridView page = (GridView) pager.getChildAt(1);
		// The first cell of the pager's second page inserts emoticon 21.
		page.getAdapter().getView(0, null, page).findViewById(R.id.item).performClick(); // index 21
		assertEquals("好" + EmoticonsUtils.emoticonsText[21], edt.getText().toString());
		f.getView().findViewById(R.id.tv_send).performClick();
		// The post had two comments. The new one is appended as the third and the bar hides again.
		waitFor(() -> review(lv, 1).getChildCount() == 3);
		assertEquals(View.GONE, bar.getVisibility());
		ViewGroup review = review(lv, 1);
		assertEquals("王丽：好" + EmoticonsUtils.emoticonsText[21], ((TextView) review.getChildAt(2)).getText());
		assertEquals("王丽 回复 李强：回头给你也染一个", ((TextView) review.getChildAt(1)).getText());

		// reply to 李强's comment, then delete it (own)
		review.getChildAt(0).performClick();
		assertEquals("回复李强", edt.getHint().toString());
		edt.setText("谢谢");
		f.getView().findViewById(R.id.tv_send).performClick();
		waitFor(() -> review(lv, 1).getChildCount() == 4);
		review = review(lv, 1);
		assertEquals("王丽 回复 李强：谢谢", ((TextView) review.getChildAt(3)).getText());
		// Tapping an own comment asks to delete it. Confirming removes it from the row and from
		// the server, leaving three.
		review.getChildAt(3).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> review(lv, 1).getChildCount() == 3);
		JsonArray comments = serverFeed().get(1).getAsJsonObject().getAsJsonArray("commend_list");
		assertEquals(3, comments.size());
		assertEquals("好" + EmoticonsUtils.emoticonsText[21], comments.get(2).getAsJsonObject().get("content")
				.getAsString());
	}

	@Test
	public void ownPostMenuAddsToWorksAndDeletes() throws Exception {
		ListView lv = feed(groups());
		// The more button shows only on the current user's posts.
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.tv_more).getVisibility()); // 李强's
		row(lv, 3).findViewById(R.id.tv_more).performClick(); // own, hair1 (a work already) and hair2
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_collection).performClick();
		waitFor(() -> "已加入作品集".equals(ShadowToast.getTextOfLatestToast()));
		JsonArray works = call("app_user", "opus_list", "uid", "1").getAsJsonObject("data")
				.getAsJsonArray("opus_list");
		// The post's first image was already a work, so only its second is added.
		assertEquals(3, works.size()); // hair1, hair4 seeded + hair2

		row(lv, 1).findViewById(R.id.tv_more).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
		// Deleting row 1 drops the feed from 4 rows to 3, and the former row 2 moves up.
		waitFor(() -> rows(lv) == 3);
		assertEquals("新学的烫发技巧，大家看看效果", text(row(lv, 1), R.id.content));
		assertEquals(3, serverFeed().size());
	}

	@Test
	public void unreadBannerLeadsToMessagesAndThePostDetail() throws Exception {
		final Fragment f = groups();
		final View banner = f.getView().findViewById(R.id.lin_group_msg);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		// The banner's count must equal the server's unread count.
		int num = call("app_circle", "get_msg_num").getAsJsonObject("data").get("num").getAsInt();
		assertEquals(num + "条消息", text(f.getView(), R.id.tv_group_msgnum));
		banner.performClick();
		idle();
		Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.group_tab);
		final ListView messages = (ListView) main.findViewById(R.id.lv_messageList);
		waitFor(() -> messages.getAdapter() != null);
		assertEquals(num, messages.getAdapter().getCount());
		// An id asked for past the last item comes back as 0 instead of throwing.
		assertEquals(0, messages.getAdapter().getItemId(num)); // past the end
		tapItem(messages, 0); // 李强 liked 秋季流行发色推荐
		idle();
		final Fragment detail = main.getSupportFragmentManager().findFragmentByTag(
				"com.cyvovan.kongqueyun.fragment.mine.CircleDetailFragment");
		waitFor(() -> rows(feed(detail)) == 1);
		assertEquals("秋季流行发色推荐", text(row(feed(detail), 0), R.id.content));
		// Opening the post from a message clears the unread count on the server.
		assertEquals(0, call("app_circle", "get_msg_num").getAsJsonObject("data").get("num").getAsInt());
	}

	/** MediaStore images: rows (path, folder) served to the picker. */
	public static class Media extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance itself; album() fills it before
		 * registering.
		 */
		static List<String[]> images = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] image : images)
				c.addRow(image);
			return c;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) { // scanFile of the camera's output file
			// Hands back a file uri of the given path under EXTRA_STREAM.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		// @formatter:off
		@Override public boolean onCreate() { return true; }
		/**
		 * The write operations are left as no-ops.
		 */
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		// @formatter:on
	}

	/** n copies of a seed picture in folder "Camera", registered as MediaStore images. */
	private void album(int n) throws Exception {
		// Cleared first, so the rows of an earlier test do not carry over.
		Media.images.clear();
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		for (int i = 0; i < n; i++) {
			File file = new File(app.getCacheDir(), "photo" + i + ".png");
			// Copies cycle through the four seed images: i = 5 uses hair2.
			Files.copy(new File("stubs/server/img/hair" + (i % 4 + 1) + ".png").toPath(), file.toPath(),
					StandardCopyOption.REPLACE_EXISTING);
			Media.images.add(new String[] { file.getPath(), "Camera" });
		}
	}

	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Fails unless the next started activity is of the expected class, then builds it with
		// that same intent.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Taps a button of the shown action sheet. */
	private void sheet(FragmentActivity a, String title) {
		// Idles before, so the sheet is shown, and after, so the tap's effects have run.
		idle();
		click(a.getSupportFragmentManager().findFragmentByTag("actionSheet").getView(), title);
		idle();
	}

	/**
	 * Walks the whole tree and clicks every TextView whose text equals the title, not just the
	 * first.
	 */
	private static void click(View v, String title) {
		if (v instanceof TextView && title.equals(((TextView) v).getText().toString()))
			v.performClick();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			click(((ViewGroup) v).getChildAt(i), title);
	}

	/** The picker's folder list, then the grid of folder 0. */
	private static GridView openFolder(NavigationActivity a) {
		ListView folders = (ListView) a.findViewById(R.id.lv_gallery);
		// Every seeded image is in folder Camera, so exactly one folder is listed.
		assertEquals(1, folders.getAdapter().getCount());
		tapItem(folders, 0);
		return (GridView) a.findViewById(R.id.gv_imggrid);
	}

	@Test
	public void composeFromCameraAndAlbumThenSend() throws Exception {
		album(3);
		Fragment f = groups();
		main.rightBarItem.performClick();
		sheet(main, "拍照");
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/server/img/hair1.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The picture is written to the path the camera intent asked for, then the result arrives
		// with no data intent.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		ComposePhotoActivity compose = next(main, ComposePhotoActivity.class);
		GridView grid = (GridView) compose.findViewById(R.id.gv_choose);
		assertEquals(2, grid.getAdapter().getCount()); // the photo and the add tile

		// Position 1 is the add tile, which opens the source sheet.
		tapItem(grid, 1);
		sheet(compose, "手机相册");
		ComposePhotoSubActivity sub = next(compose, ComposePhotoSubActivity.class);
		GridView photos = openFolder(sub);
		tapItem(photos, 0);
		tapItem(photos, 2);
		// One photo is already chosen, so the picker allows 9 - 1 = 8 more.
		assertEquals("完成(2/8)", sub.rightBarItem.getText().toString());
		sub.rightBarItem.performClick();
		assertTrue(sub.isFinishing());
		// 1 camera photo + 2 album photos + the add tile.
		assertEquals(4, grid.getAdapter().getCount());
		// Tapping a chosen photo removes it.
		tapItem(grid, 0); // removes the camera photo
		assertEquals(3, grid.getAdapter().getCount());

		((EditText) compose.findViewById(R.id.edt_idea)).setText("两张新作品");
		compose.rightBarItem.performClick();
		waitFor(() -> compose.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JsonObject post = serverFeed().get(0).getAsJsonObject();
		assertEquals("两张新作品", post.get("content").getAsString());
		assertEquals(2, post.getAsJsonArray("img_list").size());
		// A pull from the start then shows only the new post, with both images.
		pull(f, PullToRefreshBase.Mode.PULL_FROM_START);
		waitFor(() -> rows(feed(f)) == 1);
		assertEquals(2, ((ViewGroup) row(feed(f), 0).findViewById(R.id.img_hair)).getChildCount());
	}

	@Test
	public void cameraPhotoReachesComposeAfterRecreationAndWithAResultIntent() throws Exception {
		album(0); // the media provider the camera's file is handed to
		groups();
		main.rightBarItem.performClick();
		sheet(main, "拍照");
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(new File("stubs/server/img/hair1.png").toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The result reaches the new activity with an empty intent and the recorded request code.
		// The photo must still come from the file path chosen before recreation.
		recreate(); // while the camera was in front
		shadowOf(main).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
		ComposePhotoActivity compose = next(main, ComposePhotoActivity.class);
		assertEquals(2, ((GridView) compose.findViewById(R.id.gv_choose)).getAdapter().getCount());
	}

	@Test
	public void pickerTakesAtMostNineOrOneForTheAvatar() throws Exception {
		album(10);
		groups();
		main.rightBarItem.performClick();
		sheet(main, "手机相册");
		ComposePhotoActivity compose = next(main, ComposePhotoActivity.class);
		GridView photos = openFolder(compose);
		for (int i = 0; i < 10; i++)
			tapItem(photos, i);
		// The tenth tap is refused with a toast, and the counter stays at 9 of 9.
		assertEquals("最多选择9张", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(9/9)", compose.rightBarItem.getText().toString());
		compose.rightBarItem.performClick();
		idle();
		GridView grid = (GridView) compose.findViewById(R.id.gv_choose);
		// Nine photos fill the grid, so there is no add tile. Removing one leaves 8 paths in the
		// static list, and the add tile returns as the ninth cell.
		assertEquals(9, grid.getAdapter().getCount()); // no add tile
		tapItem(grid, 8); // removes the ninth photo
		assertEquals(8, ComposePhotoFragment.filePaths.size());
		assertEquals(9, grid.getAdapter().getCount()); // the add tile is back
		// Position 8 is now the add tile; choosing the camera starts an image capture.
		tapItem(grid, 8);
		sheet(compose, "拍照");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(compose).getNextStartedActivityForResult().intent.getAction());

		ChangeHeadIconActivity avatar = Robolectric.buildActivity(ChangeHeadIconActivity.class).setup().get();
		// The avatar picker takes a single image: one tap broadcasts the crop action with that
		// image's path.
		tapItem(openFolder(avatar), 4);
		Intent crop = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("upload_user_header_crop", crop.getAction());
		assertEquals(Media.images.get(4)[0], crop.getStringExtra("file"));
	}

	@Test
	public void postImagesOpenFullScreen() throws Exception {
		ListView lv = feed(groups());
		View post = row(lv, 3); // 今天给顾客做的短发造型 with hair1, hair2
		((ViewGroup) post.findViewById(R.id.img_hair)).getChildAt(1).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(GalleryUrlActivity.class.getName(), intent.getComponent().getClassName());
		GalleryUrlActivity gallery = Robolectric.buildActivity(GalleryUrlActivity.class, intent).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewer);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("img/hair2.png", intent.getStringArrayExtra("IMG_URL")[1]);
	}
}
