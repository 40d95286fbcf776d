/*
 * Lists verified customers for a chosen period in a pull-to-refresh list. A segmented control maps
 * each button to a numeric period code, stores it and requests that period; pulling down requests
 * the last stored code again. Each successful reply replaces the list adapter with a new one built
 * from client_list, and the refresh indicator is cleared after every reply.
 */
package com.cyvovan.kongqueyun.fragment.score;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.adapter.VerifyCustomerAdapter;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.model.VerifyCustomerCellModel;
import com.cyvovan.kongqueyun.model.VerifyCustomerModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VerifyCustomerFragment extends SubFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	@ViewInject(R.id.list_customer)
	private PullToRefreshListView list_customer;
	@ViewInject(R.id.customer_segment)
	private SegmentedGroup customer_segment;
	/**
	 * Recreated on each successful load, so the list shows only the newest reply.
	 */
	private VerifyCustomerAdapter verifyCustomerAdapter;
	private int type = -1;  // 2昨天，1本月，3本周，4所有
	/**
	 * Set once in initData to the current year-month and passed to every load.
	 */
	private String month = "";

	@Override
	@SuppressLint("InflateParams")
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		this.title = "验证客户";
		View v = inflater.inflate(R.layout.fragment_score_customer, null);
		return v;
	}

	@Override
	protected void initData() {

		// Refresh only by pulling from the top, and the list stays scrollable while a refresh
		// runs.
		list_customer.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		list_customer.setScrollingWhileRefreshingEnabled(true);
		list_customer.setOnRefreshListener(this);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
		month = format.format(new Date());

		// The listener is attached before the default selection below, so that selection fires it,
		// stores code 4 and triggers the first load.
		customer_segment
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// A local that shadows the field; an unknown id returns early and the
						// field keeps its previous code.
						int type;
						switch (checkedId) {
						case R.id.radBtn_yestday:
							type = 2;
							break;
						case R.id.radBtn_week:
							type = 3;
							break;
						case R.id.radBtn_month:
							type = 1;
							break;
						case R.id.radBtn_all:
							type = 4;
							break;
						default:
							return;
						}
						// remember the selection so pull-to-refresh reloads the same range
						VerifyCustomerFragment.this.type = type;
						loadVerifyCustomerData(month,type);
					}
				});
		// 默认选中
		customer_segment.check(R.id.radBtn_all);

		super.initData();
	}

	// 获取数据
	private void loadVerifyCustomerData(String month, int type) {

		// Only the period code changes between requests; the other arguments are fixed.
		HttpHelper.getInstance().getCustomerSalesList("",type,0,20, new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				if (obj.get("suc").getAsBoolean()
						&& obj.get("data") != null) {
					JsonObject data = obj.get("data")
							.getAsJsonObject();
					Gson gson = new Gson();
					VerifyCustomerModel listC = gson.fromJson(data, VerifyCustomerModel.class);
					// The adapter is built directly from the parsed client_list.
					List<VerifyCustomerCellModel> client_list = (List<VerifyCustomerCellModel>) listC.getClient_list();

					verifyCustomerAdapter = new VerifyCustomerAdapter(
							getActivity(), client_list);
					list_customer.setAdapter(verifyCustomerAdapter);
				}
				// Whatever the reply, the pull is over.
				list_customer.onRefreshComplete();

			}

		});

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reloads with the stored code, which is -1 only if no segment has been chosen yet.
		loadVerifyCustomerData(month,type);
	}
}
