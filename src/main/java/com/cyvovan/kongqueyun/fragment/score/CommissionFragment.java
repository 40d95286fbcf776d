/*
 * Shows a pull-to-refresh list of commission records for one month and a period chosen from a
 * segmented control, with a header showing that period's total. `initData` reads the month and the
 * "tag" from the arguments. It installs the segment listener and then checks a default segment,
 * which fires the first request. Each later segment change or pull-down calls `loadYongjin` with
 * the current month and type. Each reply replaces the adapter and header text, and always ends the
 * refresh animation.
 */
package com.cyvovan.kongqueyun.fragment.score;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.adapter.CommissionAdapter;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.model.CommissionListCellModel;
import com.cyvovan.kongqueyun.model.CommissionListModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

public class CommissionFragment extends SubFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	@ViewInject(R.id.pull_to_refresh_listview)
	private PullToRefreshListView pull_to_refresh_listview;
	@ViewInject(R.id.commission_segment)
	private SegmentedGroup commission_segment;
	@ViewInject(R.id.commission_list_section)
	private TextView commission_list_section;
	@ViewInject(R.id.commission_class)
	private LinearLayout commission_class;
	private String month = "";
	/**
	 * Stays -1 only until `initData` checks a segment; afterwards it is one of 1 to 4, set from
	 * the checked radio id.
	 */
	private int type = -1;

	private CommissionAdapter adapter;
	/**
	 * Never advanced here, so every request asks for page 0 with 20 rows and a refresh replaces
	 * the list instead of appending.
	 */
	private int page = 0;
	private int pagesize = 20;

	@SuppressLint("InflateParams")
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		title = "佣金明细";
		View v = inflater.inflate(R.layout.fragment_score_commission, null);
		return v;
	}

	@Override
	protected void initData() {
		// Only pulling from the top is enabled, so there is no load-more gesture at the bottom of
		// the list.
		pull_to_refresh_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_to_refresh_listview.setScrollingWhileRefreshingEnabled(true);
		pull_to_refresh_listview.setOnRefreshListener(this);
		// The arguments must hold "month" and "tag"; "tag" is dereferenced with equals below, so
		// it must not be missing.
		month = getArguments().getString("month");
		// Installed before the `check` calls below so that the programmatic check reaches this
		// listener and performs the initial load.
		commission_segment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.radBtn_all:
							type = 4;
							break;
						case R.id.radBtn_week:
							type = 3;
							break;
						case R.id.radBtn_yestday:
							type = 2;
							break;
						case R.id.radBtn_month:
							type = 1;
							break;
						// An unknown id leaves type unchanged and sends no request.
						default:
							return ;
						}
						// 进行数据请求
						loadYongjin(month, type, page, pagesize);
					}
				});
		// "all" opens on the all-time segment (type 4); any other tag opens on the current-month
		// segment (type 1).
		if(getArguments().getString("tag").equals("all")){
			commission_segment.check(R.id.radBtn_all);
		}else{
			commission_segment.check(R.id.radBtn_month);
		}
		super.initData();
	}

	// 加载佣金列表数据
	private void loadYongjin(String month, int type, int page, int pagesize) {
		HttpHelper.getInstance().getfenyongList(month, type, page, pagesize,
				new MyHttpCallBack() {
					@Override
					public void onJsonRet(JsonObject obj) {
						// On failure the previous list and header are left untouched.
						if (obj.get("suc").getAsBoolean()) {
							// 成功后返回的数据
							if (obj.get("data") != null) {
								JsonObject data = obj.get("data")
										.getAsJsonObject();
								Gson gson = new Gson();
								CommissionListModel listM = gson.fromJson(
										data, CommissionListModel.class);
								List<CommissionListCellModel> fenyong_list = (List<CommissionListCellModel>) listM
										.getFenyong_list();
								// A new adapter is built from each reply, so the old rows are
								// replaced as a whole.
								adapter = new CommissionAdapter(getActivity(),
										fenyong_list);
								pull_to_refresh_listview.setAdapter(adapter);
								// This `type` is the method parameter, not the field, so the label
								// matches the request that produced the reply. For example, a
								// request sent with 3 gets the weekly label even if the user has
								// switched segments since.
								if (type == 4) {
									commission_list_section.setText("全部佣金总额￥"
											+ listM.getFenyong_total());
								} else if (type == 3) {
									commission_list_section.setText("本周佣金总额￥"
											+ listM.getFenyong_total());
								} else if (type == 2) {
									commission_list_section.setText("昨日佣金总额￥"
											+ listM.getFenyong_total());
								} else if (type == 1) {
									commission_list_section.setText("当月佣金总额￥"
											+ listM.getFenyong_total());
								}
							}
						}
						// Whatever the reply, the pull is over.
						if (pull_to_refresh_listview != null) {
							pull_to_refresh_listview.onRefreshComplete();
						}
					}
				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull-down repeats the request for the currently selected month and type, again for
		// page 0.
		loadYongjin(month, type, page, pagesize);
	}
}
