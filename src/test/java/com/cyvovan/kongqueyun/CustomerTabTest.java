/*
 * Robolectric tests for the customer tab: the cached-then-server customer list with its overdue
 * dots and search, calling, importing phone contacts, the customer detail pages, and writing,
 * sending and saving message templates. Each test logs in through the base class and seeds rows,
 * either in the xUtils database or on the test server through direct calls. It then drives
 * MainActivity by tapping views and runs the main looper until replies land. Checks cover both the
 * screens and the server's data, read back through the same direct calls.
 */
package com.cyvovan.kongqueyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvovan.kongqueyun.fragment.customer.ChooseMessageFragment;
import com.cyvovan.kongqueyun.fragment.customer.CustomerPayFragment;
import com.cyvovan.kongqueyun.fragment.customer.ImportContactsFragment;
import com.cyvovan.kongqueyun.fragment.customer.SendMessageFragment;
import com.cyvovan.kongqueyun.model.ConsumerModel;
import com.cyvovan.kongqueyun.model.CustomerCellModel;
import com.cyvovan.kongqueyun.model.SaveMessageModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 11-16: customer list, call, import contacts, customer detail, send message, templates. */
public class CustomerTabTest extends AppTestBase {

	/** The phone's contacts, as ContactsContract's phone rows. */
	public static class Contacts extends ContentProvider {
		/**
		 * Returns the same three rows whatever the uri, selection or sort. Columns come from the
		 * projection, which must therefore have exactly two entries, name then number, or addRow
		 * throws. The numbers carry dashes, spaces or neither, and the import test later finds
		 * them on the server as plain digits.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {"郭靖", "139-0000-0302"});
			c.addRow(new Object[] {"黄蓉", "139 0000 0301"});
			c.addRow(new Object[] {"张敏", "13800000101"});
			return c;
		}

		/**
		 * The write operations are left as no-ops; onCreate returns true so the provider counts as
		 * loaded.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A cached customer row as CustomerFragment stores it. */
	private void cache(String login, String userId, String name, String visittime) throws Exception {
		JsonObject o = new JsonObject();
		// The id is the MD5 of the login id followed by the customer's user id. Login 1 and
		// customer 101 give the MD5 of "1101", the key the list test looks up afterwards.
		o.addProperty("id", CommonUtil.getMD5String(login + userId));
		o.addProperty("user_id", userId);
		o.addProperty("name", name);
		// For example, user id 101 gives the mobile 1370000101.
		o.addProperty("mobile", "1370000" + userId);
		o.addProperty("visittime", visittime);
		// Ties the row to one login; the list test caches a row under login 2 and expects it not
		// to appear for stylist1.
		o.addProperty("login_userid", login);
		DbUtils.create(app).save(new Gson().fromJson(o, CustomerCellModel.class));
	}

	private ListView customers() {
		return (ListView) main.findViewById(R.id.list_customer);
	}

	/** Opens the customer tab of stylist1 and waits for the server's rows. */
	private ListView openCustomers(final int rows) throws Exception {
		startMain();
		// Tab index 1 is the customer tab.
		main.mTabHost.setCurrentTab(1);
		// Waiting for the exact count, not just a non-empty list, stops the cached rows, which
		// show first, from ending the wait early.
		waitFor(() -> customers().getCount() == rows);
		return customers();
	}

	/**
	 * Fetches the list with the logged-in token and returns the entry whose mobile matches, or
	 * null, on which a following get() would throw.
	 */
	private JsonObject serverCustomer(String mobile) throws Exception {
		for (JsonElement e : call("app_client", "client_list").getAsJsonObject("data").getAsJsonArray("client_list"))
			if (e.getAsJsonObject().get("mobile").getAsString().equals(mobile))
				return e.getAsJsonObject();
		return null;
	}

	/** Row tap of 刘洋 (45 days), or message icon of 张敏 (3 days, last row). */
	private View open(Class<? extends Fragment> cls) throws Exception {
		// With nothing cached the server gives four customers. Row 1, last seen 45 days ago, opens
		// the detail page on a row tap; row 3, the last, opens the send page through its message
		// icon.
		ListView list = openCustomers(4);
		if (cls == CustomerPayFragment.class)
			list.performItemClick(row(list, 1), 1, list.getAdapter().getItemId(1));
		else
			row(list, 3).findViewById(R.id.customer_message_imgview).performClick();
		// Lets the fragment transaction run so page() finds the fragment under its class-name tag.
		idle();
		return page(cls);
	}

	@Test
	public void listShowsThisLoginsCacheThenServerRowsWithDotsAndSearch() throws Exception {
		login("stylist1", "123456");
		cache("1", "101", "张敏旧", "");
		cache("2", "201", "别人的顾客", "");
		// Inside this block only this login's cached row is expected. The row cached under login 2
		// is not shown, and the server's rows have not replaced it yet.
		synchronized (server) {
			startMain();
			main.mTabHost.setCurrentTab(1);
			idle();
			assertEquals(1, customers().getCount());
			assertEquals("张敏旧", text(row(customers(), 0), R.id.tv_customer_name));
		}
		// openCustomers calls startMain again, which builds a new MainActivity, then waits for the
		// four server rows.
		ListView list = openCustomers(4);
		assertEquals("客户数  4", text(main.getWindow().getDecorView(), R.id.tv_customer_num));
		String[] names = {"陈静", "刘洋", "赵磊", "张敏"}; // never visited first, then the oldest visit
		// A dot marks a customer never visited or last seen long ago; the next test pins the edge
		// at 30 days.
		int[] dots = {View.VISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE}; // none, 45, 12, 3 days
		for (int i = 0; i < 4; i++) {
			assertEquals(names[i], text(row(list, i), R.id.tv_customer_name));
			assertEquals(dots[i], row(list, i).findViewById(R.id.customer_red_dot).getVisibility());
		}
		// Server rows are written back to the cache under the same id, so the old cached name for
		// this key is replaced by the server's.
		assertEquals("张敏", DbUtils.create(app).findById(CustomerCellModel.class,
				CommonUtil.getMD5String("1101")).getName());
		EditText search = (EditText) main.findViewById(R.id.edt_search);
		// Search also matches digits inside a number: only row 1's mobile, 13800000102, contains
		// 0102.
		search.setText("0102");
		assertEquals(1, customers().getCount());
		assertEquals("刘洋", text(row(customers(), 0), R.id.tv_customer_name));
		search.setText("赵");
		assertEquals("赵磊", text(row(customers(), 0), R.id.tv_customer_name));
	}

	@Test
	public void redDotFromThirtyDaysAgoOrUnknown() throws Exception {
		login("stylist1", "123456");
		// Dates are stored as yyyy-MM-dd text from LocalDate.toString.
		cache("1", "901", "二十九天", LocalDate.now().minusDays(29).toString());
		cache("1", "902", "三十天", LocalDate.now().minusDays(30).toString());
		// The two cached rows join the server's four, sorted by last visit. The 30-day row lands
		// at index 2 and shows the dot; the 29-day row at index 3 does not.
		ListView list = openCustomers(6); // last visit: none, 45, 30, 29, 12, 3 days ago
		assertEquals("三十天", text(row(list, 2), R.id.tv_customer_name));
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.customer_red_dot).getVisibility());
		assertEquals("二十九天", text(row(list, 3), R.id.tv_customer_name));
		assertEquals(View.INVISIBLE, row(list, 3).findViewById(R.id.customer_red_dot).getVisibility());
	}

	@Test
	public void searchMatchesNameFollowedByNumberLiterally() throws Exception {
		login("stylist1", "123456");
		openCustomers(4);
		EditText search = (EditText) main.findViewById(R.id.edt_search);
		// The query is matched against the name directly followed by the number, so it may span
		// the end of a name and the start of its mobile.
		search.setText("敏1380"); // across name and number
		assertEquals(1, customers().getCount());
		// No row matches, so the dot is taken literally, not as a wildcard; the empty query then
		// brings back all four rows.
		search.setText("1380000010.");
		assertEquals(0, customers().getCount());
		search.setText("");
		assertEquals(4, customers().getCount());
	}

	@Test
	public void phoneIconAsksThenCalls() throws Exception {
		login("stylist1", "123456");
		ListView list = openCustomers(4);
		row(list, 0).findViewById(R.id.customer_call_imgview).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Row 0's customer has mobile 13800000103. Cancelling the dialog starts nothing;
		// confirming starts ACTION_CALL with a tel: uri of that number.
		assertEquals("13800000103", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		row(list, 0).findViewById(R.id.customer_call_imgview).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000103", call.getDataString());
	}

	@Test
	public void importsTheChosenContacts() throws Exception {
		// Registers the Contacts provider under the contacts authority, so the import page's query
		// reads its three rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login("stylist1", "123456");
		openCustomers(4);
		// On the customer tab the right bar item opens the import page.
		main.rightBarItem.performClick();
		idle();
		View page = page(ImportContactsFragment.class);
		ListView list = (ListView) page.findViewById(R.id.lv_contacts_view);
		assertEquals(3, list.getCount());
		EditText search = (EditText) page.findViewById(R.id.edt_contacts_position);
		// Filtering by 0301 leaves one contact, tapped at filtered position 0. With the filter
		// cleared, position 0 is the first contact of the full list, making two selected.
		search.setText("0301");
		assertEquals("黄蓉", text(row(list, 0), R.id.tv_contacts_name));
		list.performItemClick(null, 0, 0);
		search.setText("");
		list.performItemClick(null, 0, 0); // 郭靖
		assertEquals("已选择2人", text(page, R.id.tv_checked));
		page.findViewById(R.id.tv_import).performClick();
		// The page pops itself after the success toast, so the next assertion finds no fragment
		// under its tag.
		waitFor(() -> "导入成功".equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag(ImportContactsFragment.class.getName()));
		assertEquals("黄蓉", serverCustomer("13900000301").get("name").getAsString());
		assertEquals("郭靖", serverCustomer("13900000302").get("name").getAsString());
		// The server's total rises from 4 to 6: both chosen contacts were added.
		assertEquals(6, call("app_client", "client_list").getAsJsonObject("data").get("client_total").getAsInt());
	}

	@Test
	public void detailShowsRecordsOnTwoPagesAndIconsRecordTheVisit() throws Exception {
		login("stylist1", "123456");
		View page = open(CustomerPayFragment.class);
		assertEquals("刘洋", text(page, R.id.name_textview3));
		final ListView consume = (ListView) page.findViewById(R.id.consume_listview);
		final ListView comment = (ListView) page.findViewById(R.id.comment_listview);
		// Both adapters are set only once their replies arrive, so the wait checks each one.
		waitFor(() -> consume.getAdapter() != null && comment.getAdapter() != null);
		assertEquals(4, consume.getCount());
		assertEquals("烫发", ((ConsumerModel) consume.getAdapter().getItem(0)).getName());
		View review = row(comment, 0);
		assertEquals("卷度自然，就是时间有点长", text(review, R.id.reply_content_textview));
		// The fourth star is drawn with one drawable and the fifth with the other, marking where
		// this review's rating ends.
		assertEquals(R.drawable.star, shadowOf(((ImageView) review.findViewById(R.id.star4_imgview))
				.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star2, shadowOf(((ImageView) review.findViewById(R.id.star5_imgview))
				.getDrawable()).getCreatedFromResId());
		// The comment radio button moves the detail pager to its second page, index 1.
		main.findViewById(R.id.radBtn_comment).performClick();
		assertEquals(1, ((ViewPager) page.findViewById(R.id.pay_viewpager)).getCurrentItem());

		// Calling after confirming and texting both start intents for this customer's number,
		// 13800000102.
		page.findViewById(R.id.telphone_imgview1).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("tel:13800000102", shadowOf(main).getNextStartedActivity().getDataString());
		page.findViewById(R.id.sendmsg_imgview1).performClick();
		assertEquals("smsto:13800000102", shadowOf(main).getNextStartedActivity().getDataString());
		// Polls the server until the customer's visit date is today, showing that these icons
		// record a visit.
		waitFor(() -> LocalDate.now().toString().equals(serverCustomer("13800000102").get("visittime").getAsString()));
	}

	@Test
	public void sendPagePrefillsSendsSharesAndSaves() throws Exception {
		login("stylist1", "123456");
		View page = open(SendMessageFragment.class);
		// The header names the customer whose message icon was tapped.
		assertEquals("回复 张敏：", text(page, R.id.tv_customer_reply_name));
		EditText edt = (EditText) page.findViewById(R.id.edt_customer_reply_msg);
		assertEquals("您好，我是发型师王丽，您已经有一个月没有护理头发了，欢迎随时预约光临！", edt.getText().toString());
		// The trailing space is trimmed; the sms_body extra holds the text without it.
		edt.setText("周末来店八折 ");
		page.findViewById(R.id.tv_customer_sendmsg).performClick();
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals("smsto:13800000101", sms.getDataString());
		assertEquals("周末来店八折", sms.getStringExtra("sms_body"));
		// The WeChat share is checked only through the social library's log line under tag
		// UMSocialService naming WEIXIN.
		page.findViewById(R.id.tv_customer_weixin).performClick();
		assertTrue(ShadowLog.getLogsForTag("UMSocialService").get(0).msg.contains("WEIXIN"));

		// Save shows an action sheet. Button 2 stores the text as template type 2 and opens the
		// chooser on that type's tab, which is why radBtn_hate is checked and the new text is its
		// first row.
		page.findViewById(R.id.tv_customer_save).performClick();
		idle();
		sheetButton(2).performClick();
		idle();
		View choose = page(ChooseMessageFragment.class);
		assertEquals(R.id.radBtn_hate, ((RadioGroup) choose.findViewById(R.id.segmented06)).getCheckedRadioButtonId());
		assertEquals("周末来店八折", text(row((ListView) choose.findViewById(R.id.list_customer_message), 0),
				R.id.tv_message));
	}

	@Test
	public void sendPageIsRebuiltForItsCustomerAfterRecreation() throws Exception {
		login("stylist1", "123456");
		open(SendMessageFragment.class);
		// After recreation the fragment manager restores the send page, and it must still name the
		// same customer.
		recreate();
		assertEquals("回复 张敏：", text(page(SendMessageFragment.class), R.id.tv_customer_reply_name));
	}

	/**
	 * Labels of the save sheet's buttons in type order: the button at index i stores type i, as
	 * eachSaveButtonStoresItsTemplateType checks.
	 */
	private static final String[] TYPES = {"节日祝福", "生日祝福", "疏远提醒", "消费提醒"};

	/**
	 * Finds the button by its label inside the sheet's fragment, tagged with the sheet title;
	 * get(0) throws if the sheet is not showing.
	 */
	private View sheetButton(int type) {
		ArrayList<View> found = new ArrayList<>();
		main.getSupportFragmentManager().findFragmentByTag("保存短信到模板库").getView()
				.findViewsWithText(found, TYPES[type], View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	@Test
	public void eachSaveButtonStoresItsTemplateType() throws Exception {
		login("stylist1", "123456");
		View page = open(SendMessageFragment.class);
		EditText edt = (EditText) page.findViewById(R.id.edt_customer_reply_msg);
		for (int i = 0; i < 4; i++) {
			edt.setText("模板" + i);
			page.findViewById(R.id.tv_customer_save).performClick();
			idle();
			sheetButton(i).performClick();
			idle();
			// Closes the chooser that each save opens, returning to the send page for the next
			// round.
			main.popFragment();
			idle();
		}
		// Each of types 0 to 3 holds exactly one row, with its own text.
		for (int i = 0; i < 4; i++) {
			List<SaveMessageModel> saved = DbUtils.create(app).findAll(
					Selector.from(SaveMessageModel.class).where("type", "=", i + ""));
			assertEquals(1, saved.size());
			assertEquals("模板" + i, saved.get(0).getContent());
		}
	}

	@Test
	public void chosenTemplateFillsTheReplyBox() throws Exception {
		String[][] saved = {{"0", "节日快乐"}, {"1", "生日快乐"}};
		login("stylist1", "123456");
		// Templates of types 0 and 1 are saved straight into the database before the page opens.
		for (String[] s : saved) {
			SaveMessageModel m = new SaveMessageModel();
			m.setType(s[0]);
			m.setContent(s[1]);
			DbUtils.create(app).save(m);
		}
		View page = open(SendMessageFragment.class);
		page.findViewById(R.id.tv_customer_selectmsg).performClick();
		idle();
		View choose = page(ChooseMessageFragment.class);
		ListView list = (ListView) choose.findViewById(R.id.list_customer_message);
		// The chooser's items are maps holding the text under key "0"; the first tab shows type 0.
		assertEquals("节日快乐", ((Map<?, ?>) list.getAdapter().getItem(0)).get("0"));
		choose.findViewById(R.id.radBtn_birthday).performClick();
		assertEquals(1, list.getCount());
		// The birthday tab leaves one template. Tapping it fills the reply box of the send page
		// below it.
		list.performItemClick(row(list, 0), 0, 0);
		idle();
		assertEquals("生日快乐", ((EditText) page.findViewById(R.id.edt_customer_reply_msg)).getText().toString());
	}
}
