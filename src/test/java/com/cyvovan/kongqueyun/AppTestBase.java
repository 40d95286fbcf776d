package com.cyvovan.kongqueyun;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.UserModel;
import com.cyvovan.kongqueyun.server.StandInServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Each test gets a fresh server stand-in (seed state) on this JVM's port, which the host setting
 * points HttpHelper at, and the HttpHelper service created as Android would when the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Application app;
	protected StandInServer server;
	protected String token;
	protected String userId;
	protected MainActivity main;
	private ActivityController<MainActivity> controller;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer(port(), new File("stubs/server/seed.json"));
		server.start();
		app = RuntimeEnvironment.getApplication();
		Field instance = ResHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // the singleton holds the previous test's application
		Robolectric.buildService(HttpHelper.class).create();
	}

	/** Requests still in flight fail now and reach their callbacks within this test. */
	@After
	public void stopServer() throws Exception {
		server.stop();
		waitFor(() -> true);
	}

	/** One port for the JVM: HttpHelper reads the host once. */
	private static int port() throws Exception {
		String host = System.getProperty("kongqueyun.host");
		if (host == null) {
			try (ServerSocket socket = new ServerSocket(0)) {
				host = "http://127.0.0.1:" + socket.getLocalPort();
			}
			System.setProperty("kongqueyun.host", host);
		}
		return Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
	}

	/** What LoginActivity keeps after a successful login. */
	protected void login(String username, String password) throws Exception {
		JsonObject data = call("app_login", "index", "username", username, "password",
				com.cyvovan.kongqueyun.utils.CommonUtil.getMD5String(password)).getAsJsonObject("data");
		UserModel user = new Gson().fromJson(data, UserModel.class);
		token = user.getToken();
		userId = user.getUser_id();
		ResHelper res = ResHelper.getInstance(app);
		res.setValueForKey(token, "token");
		res.setValueForKey(userId, "userid");
		res.setValueForKey(user.getUsername(), "user_login_id");
		DbUtils.create(app).save(user);
	}

	protected MainActivity startMain() {
		return startMain(0);
	}

	/** MainActivity opened on a tab, as LoginActivity opens a chosen tab. */
	protected MainActivity startMain(int tab) {
		controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("show_item_index", tab)).setup();
		main = controller.get();
		idle();
		return main;
	}

	/** MainActivity rebuilt by the system from its saved state, its pages included. */
	protected void recreate() {
		controller.recreate();
		main = controller.get();
		idle();
	}

	/** The view of the page pushed onto the current tab. */
	protected View page(Class<? extends Fragment> cls) {
		return main.getSupportFragmentManager().findFragmentByTag(cls.getName()).getView();
	}

	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** True when no request of the app is queued or running, so every reply is on the main looper. */
	private static boolean quiet() throws Exception {
		Field executor = HttpUtils.class.getDeclaredField("EXECUTOR");
		executor.setAccessible(true);
		ThreadPoolExecutor requests = (ThreadPoolExecutor) executor.get(null);
		return requests.getTaskCount() == requests.getCompletedTaskCount();
	}

	/**
	 * Runs the main looper until cond holds with no request in flight, so that no reply lands after
	 * it (a RadioGroup's check() fires its listener twice, for one); fails after 20 s. The clock
	 * moves on with real time, as delayed messages (Picasso's delivery, for one) need.
	 */
	protected void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			idle();
			if (quiet()) {
				idle();
				if (quiet() && cond.call()) {
					return;
				}
			}
			if (System.currentTimeMillis() > end) {
				StringBuilder seen = new StringBuilder(); // what the app logged last, such as its replies
				List<LogItem> logs = ShadowLog.getLogs();
				for (LogItem log : logs.subList(Math.max(0, logs.size() - 8), logs.size())) {
					seen.append('\n').append(log.tag).append(": ").append(log.msg);
				}
				fail("condition not reached in 20 s; the last toast: " + ShadowToast.getTextOfLatestToast() + seen);
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** Posts straight to the stand-in, with the logged-in user's token and id. */
	protected JsonObject call(String controller, String action, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		if (token != null) {
			body.append("token=").append(token).append("&user_id=").append(userId);
		}
		for (int i = 0; i < keyValues.length; i += 2) {
			body.append(body.length() > 0 ? "&" : "").append(keyValues[i]).append('=')
					.append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpHelper.genUrl(controller, action)).openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = conn.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}
}
