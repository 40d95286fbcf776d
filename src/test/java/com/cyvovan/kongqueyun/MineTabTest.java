/*
 * Drives the tab at index 3 of the main activity through Robolectric, covering the profile header,
 * profile editing, avatar upload, show zone, share page and settings. Most tests log in as
 * stylist1 and open the tab. They then tap views and list rows through helpers that idle
 * afterwards, so the queued UI work has run before any assertion. Pushed pages are found by class
 * through page, and saved results are checked against the server's own answers via call and the
 * local DbUtils table. The nested Album provider is registered under the MediaStore authority so
 * that the photo picker reads one fixed photo.
 */
package com.cyvovan.kongqueyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvovan.kongqueyun.fragment.mine.AboutMeiyaFragment;
import com.cyvovan.kongqueyun.fragment.mine.ChangeHeadIconActivity;
import com.cyvovan.kongqueyun.fragment.mine.ChangePassFragment;
import com.cyvovan.kongqueyun.fragment.mine.EditUserInfoFragment;
import com.cyvovan.kongqueyun.fragment.mine.EditUserPropertyFragment;
import com.cyvovan.kongqueyun.fragment.mine.EditUserQrcodeFragment;
import com.cyvovan.kongqueyun.fragment.mine.SettingFragment;
import com.cyvovan.kongqueyun.fragment.mine.ShareFragment;
import com.cyvovan.kongqueyun.fragment.mine.ShowZoneFragment;
import com.cyvovan.kongqueyun.fragment.mine.SubmitAdviceFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.GroupInfoModel;
import com.cyvovan.kongqueyun.model.UserModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.Table;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Jobs 23-27: the mine tab (profile header and editing, show zone, share, settings). */
public class MineTabTest extends AppTestBase {

	/**
	 * Logging in comes before starting the main activity so the tab opens with the stored user. A
	 * test that must alter the stored row first calls login and startMain itself, as the
	 * completion test does.
	 */
	private void openMine() throws Exception {
		login("stylist1", "123456");
		startMain(3);
	}

	/** The page on top of the tab's stack (pushed pages are tagged with their class name). */
	private void tapRow(AdapterView<?> list, int position) {
		// performItemClick needs the row view, its position and an id, and the position is passed
		// for both. Idling afterwards runs whatever the click posted, such as pushing a page onto
		// the tab.
		list.performItemClick(row(list, position), position, position);
		idle();
	}

	private String shown(int id) {
		// Searches the whole window's decor view, so header fields are found whichever fragment
		// holds them.
		return text(main.getWindow().getDecorView(), id);
	}

	private void tap(View view) {
		view.performClick();
		idle();
	}

	private ListView editList() {
		// Tapping the header pushes the edit page, and its list is then found inside the view of
		// the EditUserInfoFragment page.
		tap(main.findViewById(R.id.HeaderLayout));
		return (ListView) page(EditUserInfoFragment.class).findViewById(R.id.editinfo_listview);
	}

	private JsonObject detail() throws Exception {
		// Reads the stylist's detail straight from the server, so assertions check what was saved
		// remotely rather than what the screen shows.
		return call("app_user", "hairstylist_detail", "uid", userId).getAsJsonObject("data").getAsJsonObject("detail");
	}

	@Test
	public void headerShowsTheStoredUserAndCompletion() throws Exception {
		openMine();
		assertEquals("王丽", shown(R.id.name_textview));
		assertEquals("stylist1", shown(R.id.phone_textview));
		// With every counted field filled, the header reads 100%.
		assertEquals("资料完成100%", shown(R.id.complete_textview));
	}

	@Test
	public void completionCountsElevenFieldsAndTruncates() throws Exception {
		login("stylist1", "123456");
		// 8 of 11 filled: 800/11 = 72.7
		DbUtils db = DbUtils.create(app);
		// Empties three of the eleven counted fields directly in the local user table, between
		// login and startMain, so the header is computed from the edited row. Two fields are set
		// to empty strings and one to NULL, and both kinds count as unfilled.
		db.execNonQuery(new SqlInfo("UPDATE " + Table.get(db, UserModel.class).tableName
				+ " SET hobby='', style=NULL, qrcode='' WHERE user_id=?", userId));
		startMain(3);
		// 800/11 is 72.7, and the label shows 72, so the percentage is truncated, not rounded to
		// 73.
		assertEquals("资料完成72%", shown(R.id.complete_textview));
	}

	@Test
	public void editingAPropertySavesItAndRefusesAnEmptyName() throws Exception {
		openMine();
		ListView list = editList();
		// There is one row per counted field; row 2 holds the gender and row 6 the hobby, which
		// the later steps edit.
		assertEquals(11, list.getCount());
		assertEquals("女", text(row(list, 2), R.id.edituserinfolist_content_textview));
		assertEquals("旅行", text(row(list, 6), R.id.edituserinfolist_content_textview));

		tapRow(list, 1);
		((TextView) page(EditUserPropertyFragment.class).findViewById(R.id.property_editText)).setText("");
		// The right bar item saves. An empty name is refused with a toast, and the name stored on
		// the server stays the same.
		tap(main.rightBarItem);
		assertEquals("姓名 不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals("王丽", detail().get("name").getAsString());
		// The left bar item returns to the edit list.
		tap(main.leftBarItem);

		tapRow(list, 6);
		((TextView) page(EditUserPropertyFragment.class).findViewById(R.id.property_editText)).setText("");
		tap(main.rightBarItem);
		// The save answers asynchronously, so the test waits for the success toast and then idles
		// so the list refresh posted after it has run.
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		// An empty hobby is accepted and written to the server, the local row and the list row.
		assertEquals("", detail().get("hobby").getAsString());
		assertEquals("", DbUtils.create(app).findById(UserModel.class, userId).getHobby());
		assertEquals("", text(row(list, 6), R.id.edituserinfolist_content_textview));
		tap(main.leftBarItem);
		// With one of eleven fields empty, 1000/11 = 90.9, which is truncated to 90%.
		assertEquals("资料完成90%", shown(R.id.complete_textview));
	}

	@Test
	public void propertyPageIsRebuiltAfterRecreationAndSaves() throws Exception {
		openMine();
		tapRow(editList(), 6);
		// The activity is recreated while the property page is on top; the rebuilt page must still
		// show the current hobby and save to the right property.
		recreate();
		TextView edit = (TextView) page(EditUserPropertyFragment.class).findViewById(R.id.property_editText);
		assertEquals("旅行", edit.getText().toString());
		edit.setText("滑雪");
		tap(main.rightBarItem);
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("滑雪", detail().get("hobby").getAsString());
	}

	@Test
	public void qrCodePageShowsTheFullUrlAndSavesOnLongPress() throws Exception {
		openMine();
		// Row 10, the last of the eleven, opens the QR code page.
		tapRow(editList(), 10);
		final ImageView qrcode = (ImageView) page(EditUserQrcodeFragment.class).findViewById(R.id.edit_qrcode_imgview);
		// the 96 px stand-in image, not the 64 px placeholder
		waitFor(() -> qrcode.getDrawable().getIntrinsicWidth() == 96);
		// A long press saves the shown image. The toast and a non-empty file under external
		// storage confirm the save.
		assertTrue(qrcode.performLongClick());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "meiya/myimage.png").length() > 0);
	}

	@Test
	public void avatarIsPickedFromTheAlbumAndUploaded() throws Exception {
		openMine();
		// Row 0 starts ChangeHeadIconActivity by intent rather than pushing a page, so the intent
		// is taken from the shadow and the activity is built by hand from it.
		tapRow(editList(), 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangeHeadIconActivity.class.getName(), intent.getComponent().getClassName());
		File photo = new File(app.getCacheDir(), "photo.png");
		// A copy of a known image becomes the album's only photo, so the upload can later be
		// compared byte for byte.
		Files.copy(new File("stubs/server/img/head2.png").toPath(), photo.toPath());
		Album.path = photo.getPath();
		// Album must be registered for MediaStore's authority before the picker is built, because
		// the picker queries it on setup.
		Robolectric.setupContentProvider(Album.class, MediaStore.AUTHORITY);
		ChangeHeadIconActivity picker = Robolectric.buildActivity(ChangeHeadIconActivity.class, intent).setup().get();
		idle();
		// Picks the album folder first and then the photo in the grid; picking the photo finishes
		// the picker.
		tapRow((ListView) picker.findViewById(R.id.lv_gallery), 0);
		tapRow((AdapterView<?>) picker.findViewById(R.id.gv_imggrid), 0);
		assertTrue(picker.isFinishing());

		waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
		String head = detail().get("head_ico").getAsString();
		// The server stores the upload under a relative upload/ path, and the same path must be
		// saved locally. genUrl makes the path fetchable, and the fetched bytes must equal the
		// picked photo.
		assertTrue(head.startsWith("upload/"));
		assertEquals(head, DbUtils.create(app).findById(UserModel.class, userId).getHead_ico());
		try (java.io.InputStream in = new java.net.URL(HttpHelper.genUrl(head)).openStream()) {
			assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()), in.readAllBytes()));
		}
	}

	/** The album the photo picker reads: one photo in folder "Camera". */
	public static class Album extends ContentProvider {
		/**
		 * The field is static because Robolectric creates the provider instance itself, so the
		 * test sets the path before registering the provider.
		 */
		static String path;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the selection and sort and returns a single row of path and folder name.
		 * MatrixCursor rejects a row whose length differs from the projection, so the caller must
		 * request exactly two columns, path first.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { path, "Camera" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * The album is read-only: insert, delete and update change nothing.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void showZoneListsPostsWorksAndDetailsAndDeletesSelectedWorks() throws Exception {
		openMine();
		// Row 0 of the tab's panel list opens the stylist's own show zone.
		tapRow((ListView) main.findViewById(R.id.panel_listview), 0);
		View zone = page(ShowZoneFragment.class);
		final ListView posts = (ListView) zone.findViewById(R.id.list_msg);
		final AdapterView<?> works = (AdapterView<?>) zone.findViewById(R.id.gv_mian_showzone_photos);
		// Posts and works load separately from the server, so the test waits until both adapters
		// are set.
		waitFor(() -> posts.getAdapter() != null && works.getAdapter() != null);
		assertEquals("王丽", text(zone, R.id.tv_name));
		assertEquals(2, posts.getCount());
		assertEquals("秋季流行发色推荐", text(row(posts, 0), R.id.mine_showzone_remark));
		assertEquals(10, ((ListView) zone.findViewById(R.id.list_info)).getCount());
		assertEquals(2, works.getCount());

		// Tapping a work opens the gallery activity with every work's URL and the tapped index,
		// here 1 of 2.
		tapRow(works, 1);
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(GalleryUrlActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getStringArrayExtra("TABTWOURL").length);
		assertEquals(1, gallery.getIntExtra("CURRENT_ITEM", -1));

		((TabHost) zone.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// On the works tab the right bar item offers selection, and tapping it shows an unchecked
		// mark on each work.
		assertEquals("选择", main.rightBarItem.getText().toString());
		tap(main.rightBarItem);
		ImageView mark = (ImageView) row(works, 0).findViewById(R.id.isselected);
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals(R.drawable.uncheck, shadowOf(mark.getDrawable()).getCreatedFromResId());
		// Work 0 is selected, while work 1 is selected and then unselected, so only work 0 is
		// marked for deletion.
		tapRow(works, 0);
		tapRow(works, 1);
		tapRow(works, 1); // tapped again: unselected
		assertEquals(R.drawable.check,
				shadowOf(((ImageView) row(works, 0).findViewById(R.id.isselected)).getDrawable()).getCreatedFromResId());
		// Work 1's id is read before the delete because it is the work that must survive.
		String kept = call("app_user", "opus_list", "uid", userId).getAsJsonObject("data").getAsJsonArray("opus_list")
				.get(1).getAsJsonObject().get("opus_id").getAsString();
		tap(zone.findViewById(R.id.delete));
		// After the delete, one work remains, the delete button and marks are hidden, and the
		// server lists only the kept work.
		waitFor(() -> works.getCount() == 1);
		assertEquals(View.GONE, zone.findViewById(R.id.delete).getVisibility());
		assertEquals(View.GONE, row(works, 0).findViewById(R.id.isselected).getVisibility());
		assertEquals("[{\"opus_id\":" + kept + ",\"img\":\"img/hair1.png\"}]",
				call("app_user", "opus_list", "uid", userId).getAsJsonObject("data").get("opus_list").toString());
	}

	@Test
	public void anotherStylistsZoneOpensFromAPostsAuthor() throws Exception {
		openMine();
		// Switches to tab 2, whose fragment is tagged with the groups label string.
		main.mTabHost.setCurrentTab(2);
		idle();
		final ListView feed = ((PullToRefreshListView) main.getSupportFragmentManager()
				.findFragmentByTag(main.getString(R.string.groups_label)).getView().findViewById(R.id.lv_group))
				.getRefreshableView();
		waitFor(() -> feed.getCount() > 2);
		ListAdapter adapter = feed.getAdapter();
		int i = 0;
		// Skips rows that are not GroupInfoModel and stops at the first post by user 2.
		while (!(adapter.getItem(i) instanceof GroupInfoModel) || !"2".equals(((GroupInfoModel) adapter.getItem(i)).getUser_id())) {
			i++;
		}
		// Builds that row's view directly from the adapter and taps its avatar, which opens the
		// author's show zone.
		tap(adapter.getView(i, null, feed).findViewById(R.id.header_imgview));
		View zone = page(ShowZoneFragment.class);
		final ListView posts = (ListView) zone.findViewById(R.id.list_msg);
		final AdapterView<?> works = (AdapterView<?>) zone.findViewById(R.id.gv_mian_showzone_photos);
		// The author's name is part of the wait, so the checks run only once that stylist's
		// profile has arrived.
		waitFor(() -> posts.getAdapter() != null && works.getAdapter() != null && "李强".equals(text(zone, R.id.tv_name)));
		assertEquals("发型是一种态度", text(zone, R.id.tv_remark));
		assertEquals(2, posts.getCount());
		assertEquals(1, works.getCount());
		assertEquals(10, ((ListView) zone.findViewById(R.id.list_info)).getCount());
		assertEquals(View.INVISIBLE, main.rightBarItem.getVisibility()); // no selecting another's works
	}

	@Test
	public void sharePageLoadsTheSpreadLinkAndOpensTheSharePanel() throws Exception {
		openMine();
		// Row 1 opens the share page, whose web view must load the spread link carrying the
		// logged-in user's id.
		tapRow((ListView) main.findViewById(R.id.panel_listview), 1);
		android.webkit.WebView web = (android.webkit.WebView) page(ShareFragment.class).findViewById(R.id.web);
		assertEquals(HttpHelper.getInstance().spreadLink(), shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("action=extend&user_id=" + userId));
		// The right bar item asks the share library for its panel. The check looks for that
		// library's log entry saying the panel was not shown.
		tap(main.rightBarItem);
		assertTrue(ShadowLog.getLogsForTag("UMSocialService").stream().anyMatch(l -> l.msg.equals("share panel not shown")));
	}

	@Test
	public void settingsAboutPasswordFeedbackAndLogout() throws Exception {
		openMine();
		tapRow((ListView) main.findViewById(R.id.panel_listview), 2);
		View settings = page(SettingFragment.class);

		// The about page loads aboutUrl, and the left bar item returns to the settings page.
		tap(settings.findViewById(R.id.aboutMeiya));
		android.webkit.WebView web = (android.webkit.WebView) page(AboutMeiyaFragment.class).findViewById(R.id.web);
		assertEquals(HttpHelper.getInstance().aboutUrl(), shadowOf(web).getLastLoadedUrl());
		tap(main.leftBarItem);

		// The second change in the session checks and sends the password the first one set.
		String[][] tries = { { "111111", "654321", "654321", "原密码输入错误" },
				{ "123456", "654321", "654320", "新密码输入不一致,请重新输入" }, { "123456", "654321", "654321", "修改密码成功" },
				{ "654321", "111111", "111111", "修改密码成功" } };
		for (String[] t : tries) {
			// A failed try leaves the password page open. The page is reopened only when no
			// ChangePassFragment is tagged, as after a success.
			if (main.getSupportFragmentManager().findFragmentByTag(ChangePassFragment.class.getName()) == null) {
				tap(settings.findViewById(R.id.changePass));
			}
			View pass = page(ChangePassFragment.class);
			((TextView) pass.findViewById(R.id.edt_oldPass)).setText(t[0]);
			((TextView) pass.findViewById(R.id.edt_newPass)).setText(t[1]);
			((TextView) pass.findViewById(R.id.edt_newPassAgain)).setText(t[2]);
			// Resetting first stops a toast left from an earlier try from ending the wait at once;
			// the third and fourth tries expect the same text.
			ShadowToast.reset();
			tap(pass.findViewById(R.id.btn_confirmPass));
			waitFor(() -> t[3].equals(ShadowToast.getTextOfLatestToast()));
		}

		// Feedback is typed into the advice page and sent, and the test waits for the thank-you
		// toast.
		tap(settings.findViewById(R.id.submitAdvice));
		((TextView) page(SubmitAdviceFragment.class).findViewById(R.id.edt_advice)).setText("希望增加预约提醒");
		tap(page(SubmitAdviceFragment.class).findViewById(R.id.btn_submitAdvice));
		waitFor(() -> "发送成功~感谢您的支持!".equals(ShadowToast.getTextOfLatestToast()));

		// Logging out deletes the stored user, clears the saved id, finishes the main activity and
		// starts LoginActivity.
		tap(settings.findViewById(R.id.tv_exit));
		assertEquals(null, DbUtils.create(app).findById(UserModel.class, userId));
		assertEquals("", ResHelper.getInstance(app).getUserid());
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Logging in with 111111, the password the last change set, returns code 1, so that change
		// reached the server.
		assertEquals("1", call("app_login", "index", "username", "stylist1", "password",
				CommonUtil.getMD5String("111111")).get("code").getAsString());
	}
}
