/*
 * Checks the score tab against the server's own answers. Each expectation is fetched with call
 * through data, and the screen is polled with waitFor until its texts or rows match. Cached
 * StatModel and RankModel rows are checked both before replies are used and after they are
 * written. Pushed pages are found by their class-name tag, and list rows are compared field by
 * field with the server's JSON. Two tests restart the server with one extra sale so that the pie
 * and ranks take a known shape.
 */
package com.cyvovan.kongqueyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovan.kongqueyun.fragment.score.CommissionFragment;
import com.cyvovan.kongqueyun.fragment.score.VerifyCustomerFragment;
import com.cyvovan.kongqueyun.fragment.score.VerifyProjectFragment;
import com.cyvovan.kongqueyun.model.RankModel;
import com.cyvovan.kongqueyun.model.StatModel;
import com.cyvovan.kongqueyun.server.StandInServer;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Jobs 6-10: score summary, monthly pie, commission list, verified customers and projects. */
public class ScoreTabTest extends AppTestBase {
	/**
	 * These are parallel arrays in which index t is segment type t+1, from month (1) to all (4);
	 * the name prefixes the commission section label.
	 */
	private static final String[] SEGMENT_NAMES = {"当月", "昨日", "本周", "全部"};
	private static final int[] SEGMENTS = {R.id.radBtn_month, R.id.radBtn_yestday, R.id.radBtn_week, R.id.radBtn_all};

	private String text(int id) {
		return text(main.getWindow().getDecorView(), id);
	}

	private JsonObject data(String action, String... keyValues) throws Exception {
		return call("app_achievement", action, keyValues).getAsJsonObject("data");
	}

	/** Starts the main tabs while the stand-in is held, so only the cached values can show. */
	private void startMainBeforeReplies(Runnable whileHeld) throws Exception {
		// The checks run while this monitor on the server object is held, so they depend on
		// replies waiting for it.
		synchronized (server) {
			startMain();
			whileHeld.run();
		}
	}

	private View push(int layoutId, Class<?> page) {
		main.findViewById(layoutId).performClick();
		idle();
		// Pushed pages are tagged with their class name, which is how the fragment manager finds
		// them.
		return main.getSupportFragmentManager().findFragmentByTag(page.getName()).getView();
	}

	/** The app's adapter, without the pull-to-refresh header. */
	private static ListAdapter adapter(View page, int listId) {
		ListAdapter a = ((PullToRefreshListView) page.findViewById(listId)).getRefreshableView().getAdapter();
		// The pull-to-refresh header wraps the adapter in a HeaderViewListAdapter. Unwrapping it
		// gives the app's adapter, whose positions start at the first data row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static List<Object> rows(View page, int listId) {
		ListAdapter a = adapter(page, listId);
		List<Object> rows = new ArrayList<>();
		// A null adapter gives an empty list, so a wait keeps polling until the list is filled.
		for (int i = 0; a != null && i < a.getCount(); i++) rows.add(a.getItem(i));
		return rows;
	}

	/** The shown rows hold the server's rows, field by field. */
	private static boolean same(List<Object> shown, JsonArray server) {
		if (shown.size() != server.size()) return false;
		for (int i = 0; i < shown.size(); i++)
			for (Map.Entry<String, JsonElement> e : new Gson().toJsonTree(shown.get(i)).getAsJsonObject().entrySet())
				if (!e.getValue().equals(server.get(i).getAsJsonObject().get(e.getKey()))) return false;
		return true;
	}

	/** Taps each segment and waits for the rows the server gives for its type (month 1 ... all 4). */
	private void checkSegments(View page, int listId, String action, String key) throws Exception {
		for (int t = 0; t < 4; t++) {
			page.findViewById(SEGMENTS[t]).performClick();
			// The expected rows come from the same action with type t+1, page 0 and 20 rows,
			// fetched after the tap.
			JsonArray expected = data(action, "type", "" + (t + 1), "page", "0", "page_siae", "20")
					.getAsJsonArray(key);
			// The test polls until the list matches, so rows left from the previous segment cannot
			// pass.
			waitFor(() -> same(rows(page, listId), expected));
		}
	}

	@Test
	public void summaryShowsCachedThenFetchedTotalsAndCachesThem() throws Exception {
		login("stylist1", "123456");
		StatModel cached = new StatModel();
		cached.setUser_id(userId);
		cached.setFenyong_total("9.6");
		cached.setService_total("7");
		cached.setClient_total("5");
		DbUtils.create(app).save(cached);
		startMainBeforeReplies(() -> {
			// The cached 9.6 shows as 10, so the commission total is rounded to a whole number.
			assertEquals("10", text(R.id.commisionTotalTextView));
			assertEquals("7", text(R.id.verifyProjNumTextView));
			assertEquals("5", text(R.id.verifyCustomerNumTextView));
		});
		JsonObject d = data("index_data");
		// The fetched total is rounded the same way before comparing; Math.round gives 13 for
		// 12.5.
		String total = "" + Math.round(Float.parseFloat(d.get("fenyong_total").getAsString()));
		waitFor(() -> text(R.id.commisionTotalTextView).equals(total));
		assertEquals(d.get("service_total").getAsString(), text(R.id.verifyProjNumTextView));
		assertEquals(d.get("client_total").getAsString(), text(R.id.verifyCustomerNumTextView));
		// After the reply, the row keyed by user id holds the server's raw strings, not the
		// rounded text.
		StatModel row = DbUtils.create(app).findById(StatModel.class, userId);
		assertEquals(d.get("fenyong_total").getAsString(), row.getFenyong_total());
		assertEquals(d.get("client_total").getAsString(), row.getClient_total());
	}

	@Test
	public void summaryCacheIsPerUser() throws Exception {
		login("stylist2", "123456");
		StatModel other = new StatModel();
		other.setUser_id("1");
		other.setFenyong_total("9.6");
		DbUtils.create(app).save(other);
		// Stylist2 must not see user 1's cached row, so the header reads -- until the reply
		// arrives.
		startMainBeforeReplies(() -> assertEquals("--", text(R.id.commisionTotalTextView)));
		waitFor(() -> !text(R.id.commisionTotalTextView).equals("--"));
		DbUtils db = DbUtils.create(app);
		assertEquals(data("index_data").get("fenyong_total").getAsString(),
				db.findById(StatModel.class, "2").getFenyong_total());
		// The other user's cached row stays untouched.
		assertEquals("9.6", db.findById(StatModel.class, "1").getFenyong_total());
	}

	/** Waits for the pie of month ym in view type 0 (commission) or 1 (service). */
	private void checkPie(YearMonth ym, int type) throws Exception {
		JsonObject d = data("fenyong_census_month", "month", ym.toString());
		// The label pads the month to two digits, so month 3 gives 03 after the year and 年.
		String label = ym.getYear() + "年" + String.format("%02d", ym.getMonthValue()) + "月";
		// Type 0 shows the month's commission in the centre, and type 1 shows its service count.
		String centre = type == 0 ? "当月总佣金\n " + d.get("fenyong").getAsString() + "元"
				: "当月验证项目数\n " + d.get("service").getAsString() + "个";
		PieChart chart = (PieChart) main.findViewById(R.id.mchart);
		waitFor(() -> text(R.id.datePickerTextView).equals(label) && chart.getCenterText().toString().equals(centre));
		assertEquals("在发型师中排在第" + d.get(type == 0 ? "f_rank" : "s_rank").getAsString() + "位,加油噢~",
				text(R.id.tv_rank));
		assertEquals("￥" + d.get("fenyong").getAsString(), text(R.id.checkCommissionTotalTextView));
		PieData pie = chart.getData();
		JsonArray slices = d.getAsJsonArray(type == 0 ? "fenyong_list" : "service_list");
		// The slices must match in number and order, each with the price as its x value and the
		// server's ratio as its value, within 0.001.
		assertEquals(slices.size(), pie.getXVals().size());
		for (int i = 0; i < slices.size(); i++) {
			JsonObject s = slices.get(i).getAsJsonObject();
			assertEquals(s.get("price").getAsString(), pie.getXVals().get(i));
			assertEquals(s.get("ratio").getAsFloat(), pie.getDataSet().getEntries().get(i).getVal(), 0.001f);
		}
	}

	/** Restarts the stand-in on its port with the seed plus one sale: [stylist, customer, service, price, commission, days_ago]. */
	private void restartWithSale(String sale) throws Exception {
		// Reads the seed file, appends one sale to its sales array and writes a temporary copy
		// that is deleted when the JVM exits.
		JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(new File("stubs/server/seed.json").toPath()),
				StandardCharsets.UTF_8)).getAsJsonObject();
		seed.getAsJsonArray("sales").add(JsonParser.parseString(sale));
		File file = File.createTempFile("seed", ".json");
		file.deleteOnExit();
		Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
		// The new server reuses the old port, so the address the app already uses still reaches
		// it.
		int port = server.getPort();
		server.stop();
		server = new StandInServer(port, file);
		server.start();
	}

	@Test
	public void pieShowsTheMonthStepsSwitchesAndReloads() throws Exception {
		// stylist2's large commission today makes stylist1 2nd by commission, still 1st by services.
		restartWithSale("[\"2\", 201, \"烫发\", 288, 1000, 0]");
		login("stylist1", "123456");
		startMain();
		YearMonth now = YearMonth.now();
		checkPie(now, 0);
		// The centre layout toggles between the commission and service views, and the arrows step
		// one month back or forward.
		main.findViewById(R.id.circleCenterLayout).performClick();
		checkPie(now, 1);
		main.findViewById(R.id.circleCenterLayout).performClick();
		checkPie(now, 0);
		main.findViewById(R.id.dateLeftArrow_imgview).performClick();
		checkPie(now.minusMonths(1), 0);
		main.findViewById(R.id.dateRightArrow_imgview).performClick();
		checkPie(now, 0);
		main.findViewById(R.id.dateLeftArrow_imgview).performClick();
		checkPie(now.minusMonths(1), 0);

		// A push while last month is shown loads the current month, label included.
		((TextView) main.findViewById(R.id.tv_rank)).setText("");
		((TextView) main.findViewById(R.id.commisionTotalTextView)).setText("");
		// The two texts are cleared first, so the wait knows that values from the
		// broadcast-triggered reload have arrived.
		app.sendBroadcast(new Intent("refresh_score"));
		waitFor(() -> !text(R.id.tv_rank).isEmpty() && !text(R.id.commisionTotalTextView).isEmpty());
		checkPie(now, 0);
	}

	@Test
	public void zeroRatioCommissionSlicesAreDroppedAndBothRanksCached() throws Exception {
		// A sale today without commission: its price level has commission ratio 0, service ratio > 0.
		restartWithSale("[\"1\", 101, \"剪刘海\", 15, 0, 0]");
		login("stylist1", "123456");
		startMain();
		PieChart chart = (PieChart) main.findViewById(R.id.mchart);
		// Waits until the chart has data with a non-empty first label.
		waitFor(() -> chart.getData() != null && !chart.getData().getXVals().get(0).isEmpty());
		// The commission view drops the slice at price 15, and the service view shows it.
		assertFalse(chart.getData().getXVals().contains("15"));
		main.findViewById(R.id.circleCenterLayout).performClick();
		assertTrue(chart.getData().getXVals().contains("15"));

		String month = YearMonth.now().toString();
		List<RankModel> ranks = DbUtils.create(app).findAll(RankModel.class);
		// One rank row is cached per view type. Each id is the MD5 of user id, month and type, and
		// only the type 1 list holds the 15 price.
		assertEquals(2, ranks.size());
		for (RankModel r : ranks) {
			assertEquals(CommonUtil.getMD5String(userId + month + r.getType()), r.getId());
			assertEquals(r.getType() == 1, r.getList().contains("15:"));
		}
	}

	@Test
	public void commissionListShowsEachSegmentsRowsAndTotal() throws Exception {
		login("stylist1", "123456");
		startMain();
		View page = push(R.id.CommissionLayout, CommissionFragment.class);
		String month = YearMonth.now().toString();
		for (int t = 0; t < 4; t++) {
			page.findViewById(SEGMENTS[t]).performClick();
			JsonObject d = data("fenyong_list", "month", month, "type", "" + (t + 1), "page", "0", "page_siae", "20");
			// The section label joins the segment name and the server's total, and the wait
			// requires the rows to match as well.
			String label = SEGMENT_NAMES[t] + "佣金总额￥" + d.get("fenyong_total").getAsString();
			waitFor(() -> text(page, R.id.commission_list_section).equals(label)
					&& same(rows(page, R.id.pull_to_refresh_listview), d.getAsJsonArray("fenyong_list")));
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aPullWhoseRequestFailsStillEnds() throws Exception {
		login("stylist1", "123456");
		startMain();
		// With the server stopped, every request from the pages fails.
		server.stop();
		int[][] pages = {{R.id.CommissionLayout, R.id.pull_to_refresh_listview}, {R.id.VerifyCustomerLayout,
				R.id.list_customer}, {R.id.VerifyProjLayout, R.id.lv_project}};
		Class<?>[] classes = {CommissionFragment.class, VerifyCustomerFragment.class, VerifyProjectFragment.class};
		for (int i = 0; i < 3; i++) {
			PullToRefreshListView list = (PullToRefreshListView) push(pages[i][0], classes[i]).findViewById(pages[i][1]);
			// Puts the list into its refreshing state and then calls onRefresh on the fragment,
			// which acts as the listener, so that the failing request runs. The refresh must still
			// end.
			list.setRefreshing(false);
			((PullToRefreshBase.OnRefreshListener<ListView>) main.getSupportFragmentManager()
					.findFragmentByTag(classes[i].getName())).onRefresh(list);
			waitFor(() -> !list.isRefreshing());
			// Pops back so that the next layout is on the tab again.
			main.popFragment();
			idle();
		}
	}

	@Test
	public void verifiedCustomersShowEachSegmentsRows() throws Exception {
		login("stylist1", "123456");
		startMain();
		View page = push(R.id.VerifyCustomerLayout, VerifyCustomerFragment.class);
		checkSegments(page, R.id.list_customer, "client_sales_list", "client_list");
		// Checks how the first row of the all segment is formatted: a currency sign before the sum
		// and a count suffix after the times.
		JsonObject first = data("client_sales_list", "type", "4").getAsJsonArray("client_list").get(0).getAsJsonObject();
		// Calling getView without a convert view or parent builds a fresh row.
		View row = adapter(page, R.id.list_customer).getView(0, null, null);
		assertEquals(first.get("name").getAsString(), text(row, R.id.tv_verify_customer_name));
		assertEquals("￥" + first.get("sum").getAsString(), text(row, R.id.tv_verify_customer_sum));
		assertEquals(first.get("times").getAsString() + "次", text(row, R.id.tv_verify_customer_times));
	}

	@Test
	public void verifiedProjectsShowEachSegmentsRows() throws Exception {
		login("stylist1", "123456");
		startMain();
		View page = push(R.id.VerifyProjLayout, VerifyProjectFragment.class);
		checkSegments(page, R.id.lv_project, "service_list", "service_list");
		JsonObject first = data("service_list", "type", "4").getAsJsonArray("service_list").get(0).getAsJsonObject();
		View row = adapter(page, R.id.lv_project).getView(0, null, null);
		assertEquals(first.get("name").getAsString(), text(row, R.id.service_name_textview));
		assertEquals("￥" + first.get("price").getAsString(), text(row, R.id.service_price_textview));
		assertEquals(first.get("date").getAsString(), text(row, R.id.service_date_textview));
	}
}
