/*
 * Robolectric tests walk the app from the splash screen through the guide, login and the four-tab
 * main screen, and end with push message handling. Each test builds activities with Robolectric
 * and drives them by clicking views, typing into fields or sending key events. It then checks the
 * next started activity or service, toasts, stored preferences, the local database and broadcasts.
 * Asynchronous results are awaited with waitFor, and the main looper is idled so that posted work
 * runs before the asserts. Several tests rely on the base class's login and startMain helpers to
 * sign in a user first.
 */
package com.cyvovan.kongqueyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cyvovan.kongqueyun.fragment.customer.CustomerFragment;
import com.cyvovan.kongqueyun.fragment.group.GroupFragment;
import com.cyvovan.kongqueyun.fragment.mine.MineFragment;
import com.cyvovan.kongqueyun.fragment.score.ScoreFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.UserModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1-5: launch, guide, login, main tabs, push messages. */
public class StartTest extends AppTestBase {

	/** Launches the splash, lets 1.5 s pass and returns the activity it went to. */
	private Class<?> launch() throws Exception {
		// setup() runs the splash through create, start and resume. The splash must start the
		// HttpHelper service, and Robolectric only records that start, so the service is taken
		// from the shadow queue and created here by hand.
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(HttpHelper.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(HttpHelper.class, service).create();
		// Moving the main looper clock on by 1.5 s lets the splash's timed routing run, after
		// which the splash must be finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(init.isFinishing());
		// Class.forName turns the recorded component name back into a class, so callers can
		// compare the result with .class literals.
		return Class.forName(shadowOf(init).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void launchRegistersTheDeviceAndRoutesByState() throws Exception {
		// On fresh state the splash goes to the guide. The stored device token must match the push
		// registration id, and the alias must be the MD5 of that token.
		assertEquals(GuideActivity.class, launch());
		ResHelper res = ResHelper.getInstance(app);
		String deviceToken = res.getDeviceToken();
		assertEquals(PushAgent.getInstance(app).getRegistrationId(), deviceToken);
		assertEquals(CommonUtil.getMD5String(deviceToken), res.getAlias());

		// With the "guide" flag set, launching goes to login instead, and after a login it goes to
		// the main screen: guide first, then login, then main.
		res.setValueForKey(true, "guide");
		assertEquals(LoginActivity.class, launch());
		login("stylist1", "123456");
		assertEquals(MainActivity.class, launch());
	}

	@Test
	public void guideStartButtonMarksTheGuideSeen() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
		// The guide has four pages and the start button belongs to the last one (index 3), so the
		// pager is moved there before the click.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3);
		guide.findViewById(R.id.start_imgview).performClick();
		assertTrue(ResHelper.getInstance(app).showGuide());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Each call builds a fresh LoginActivity, so every case starts with empty fields. The activity
	 * is returned so callers can wait on what it starts.
	 */
	private LoginActivity typeLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.userid_textview)).setText(user);
		((TextView) login.findViewById(R.id.password_textview)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		return login;
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		// Empty fields are refused at once with a toast, so these two checks need no waiting.
		typeLogin("", "123456");
		assertEquals("请输入登录用户名", ShadowToast.getTextOfLatestToast());
		typeLogin("stylist1", "");
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());
		final LoginActivity login = typeLogin("stylist1", "wrong");
		// The wrong-password reply comes back asynchronously. The toast must start with the
		// failure prefix and, as the next assert checks, carry a reason after it.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("登录失败 "));
		assertNotEquals("登录失败 ", ShadowToast.getTextOfLatestToast());
		// A failed login stores no token and leaves the login screen open.
		assertEquals("", ResHelper.getInstance(app).getToken());
		assertFalse(login.isFinishing());
	}

	@Test
	public void loginStoresTheUserAndOpensTheTabs() throws Exception {
		final LoginActivity login = typeLogin("stylist1", "123456");
		// A started activity shows that the login reply has been handled.
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		ResHelper res = ResHelper.getInstance(app);
		// The test account is expected to have user id "1". The user row is read from the DbUtils
		// database by that id, and its password is stored as the MD5 of the plain text.
		assertEquals("1", res.getUserid());
		assertEquals("stylist1", res.getUserLoginId());
		UserModel user = DbUtils.create(app).findById(UserModel.class, "1");
		assertEquals(res.getToken(), user.getToken());
		assertEquals(CommonUtil.getMD5String("123456"), user.getPassword());
	}

	@Test
	public void groupImageOpensTheGroupsTabsFeedWithoutLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.entergroup_imgview).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		// Index 2 selects the group tab. The default of 0 means a missing extra would fail this
		// check.
		assertEquals(2, intent.getIntExtra("show_item_index", 0));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle();
		assertEquals(2, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		// Only the tab that is shown gets its fragment, so the score tab's container holds none.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.group_tab) instanceof GroupFragment);
		assertEquals(null, main.getSupportFragmentManager().findFragmentById(R.id.score_tab));
		ListView feed = ((PullToRefreshListView) main.findViewById(R.id.group_tab).findViewById(R.id.lv_group)).getRefreshableView();
		// The feed counts as loaded once its adapter holds more rows than its headers and footers
		// together; for example, with 1 header and 1 footer it needs at least 3 rows.
		waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() > feed.getHeaderViewsCount() + feed.getFooterViewsCount());
		// Loading the feed without a login must not send the user to another screen.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void tabsKeepTheirStacksAndAStaleTokenReturnsToLogin() throws Exception {
		login("stylist1", "123456");
		startMain();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The two arrays line up with the tab indexes 0 to 3.
		int[] containers = { R.id.score_tab, R.id.customer_tab, R.id.group_tab, R.id.mine_tab };
		Class<?>[] roots = { ScoreFragment.class, CustomerFragment.class, GroupFragment.class, MineFragment.class };
		for (int i = 0; i < 4; i++) {
			tabs.setCurrentTab(i);
			idle();
			assertTrue(roots[i].isInstance(main.getSupportFragmentManager().findFragmentById(containers[i])));
		}
		// After the loop the last tab (index 3) is current. Tapping the header pushes exactly one
		// back-stack entry, and the back key must pop it again.
		main.findViewById(R.id.HeaderLayout).performClick();
		idle();
		assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

		token = null; // a login elsewhere makes the app's token stale
		// Logging in directly through the base helper, with the MD5 password as the app sends it,
		// makes the server issue a new token.
		call("app_login", "index", "username", "stylist1", "password", CommonUtil.getMD5String("123456"));
		// A one-element array lets the anonymous callback hand its reply back to the waitFor
		// lambda.
		final JsonObject[] reply = new JsonObject[1];
		HttpHelper.getInstance().getScoreStatWithFinishedBlock(new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				reply[0] = obj;
			}
		});
		waitFor(() -> reply[0] != null);
		// The request with the stale token must fail. Idling then lets the app react by starting
		// LoginActivity.
		assertFalse(reply[0].get("suc").getAsBoolean());
		idle();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void pushMessagesBecomeBroadcasts() throws Exception {
		// Each pair is a push notify_type and the broadcast action it must produce; three of the
		// types share get_new_message_cnt.
		String[][] cases = { { "money_checkin", "refresh_score" }, { "new_comment", "get_new_message_cnt" },
				{ "new_like", "get_new_message_cnt" }, { "new_reply", "get_new_message_cnt" } };
		for (String[] c : cases) {
			// Clearing before each case makes the size check mean exactly one broadcast per
			// message.
			shadowOf(app).clearBroadcastIntents();
			UMessage msg = new UMessage();
			msg.custom = "{\"notify_type\":\"" + c[0] + "\"}";
			// The custom payload is JSON and is handed to the message handler registered on the
			// PushAgent.
			PushAgent.getInstance(app).getMessageHandler().dealWithCustomMessage(app, msg);
			List<Intent> sent = shadowOf(app).getBroadcastIntents();
			assertEquals(c[0], 1, sent.size());
			assertEquals(c[1], sent.get(0).getAction());
		}
		shadowOf(app).clearBroadcastIntents();
		UMessage other = new UMessage();
		other.custom = "{\"notify_type\":\"new_register\"}";
		// An unknown type passed as a notification message must produce no broadcast at all.
		PushAgent.getInstance(app).getMessageHandler().dealWithNotificationMessage(app, other);
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
	}
}
