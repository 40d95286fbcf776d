/*
 * Shows the logged-in user's customers, kept in a local table and refreshed from the server.
 * initData first fills the list from the database, then posts a network load whose results are
 * saved or updated in the table and shown again. A search box filters the same table by name and
 * phone text. Each row offers a call dialog, a send-message screen, and a red dot when the last
 * visit is missing, unreadable or 30 or more days old. The right bar item opens contact import,
 * and tapping a row opens CustomerPayFragment.
 */
package com.cyvovan.kongqueyun.fragment.customer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.CustomerCellModel;
import com.cyvovan.kongqueyun.model.CustomerModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 客户Fragment
 */
@SuppressLint("InflateParams")
public class CustomerFragment extends SuperFragment {
	/**
	 * Page name passed to the Umeng page start and end calls in onResume and onPause.
	 */
	String TAG = "CustomerFragment";
	private View mFragmentView;
	@ViewInject(R.id.tv_customer_num)
	private TextView tv_customer_num;
	@ViewInject(R.id.edt_search)
    private EditText edt_search;
	@ViewInject(R.id.list_customer)
	private ListView list_customer;
	private ContactListAdapter listAdapter;

	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
							 Bundle bundle) {
		mFragmentView = inflater.inflate(R.layout.fragment_customer, null);
		// Set here because setNavigationBar, run from initData, reads title.
		title = getResources().getString(R.string.customer_label);

		return mFragmentView;
	}

	@Override
	public void setNavigationBar() {
		super.setNavigationBar();
		// The right item shows text rather than an icon, then gets its click action.
		setRightBarItem("导入通讯录");
		showRightBarItem(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CustomerFragment.this.pushFragment(CustomerFragment.this, new ImportContactsFragment());
			}
		});
	}
	
	protected void initData() {
		super.initData();
		initCustomer();
		list_customer.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ContactListAdapter adapter = (ContactListAdapter) parent.getAdapter();
				// The id comes from getItemId, which parses getUser_id as an int, so "42" gives
				// "42" but "007" gives "7".
				String user_id = adapter.getItemId(position) + "";
				TextView customer_name = (TextView) view.findViewById(R.id.tv_customer_name);
				TextView tv_customer_phone = (TextView) view.findViewById(R.id.tv_customer_phone);
				// The name and phone are taken from the tapped row's views, not from the model.
				CustomerFragment.this.pushFragment(CustomerFragment.this, new CustomerPayFragment(customer_name.getText().toString(), tv_customer_phone.getText().toString(), user_id));
				
			}
			
		});
		
		// Posted to run after the current message, so the local list appears before the network
		// request starts.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				loadCustomer();
			}
		});
		
		edt_search.addTextChangedListener(new watcher());
	}
	
	//已经导入的客户
		private void initCustomer() {
			setCustomer();
		}
		
		/**
		 * 从本地数据库读取当前登录用户的客户列表
		 */
		private void setCustomer() {
			DbUtils db = DbUtils.create(getActivity());
			List<CustomerCellModel> list = null;
			try {
				// Only rows saved for the current login user are read, sorted on visittime with
				// the descending flag off.
				list = db.findAll(Selector.from(CustomerCellModel.class)
						.where("login_userid", "=",
								ResHelper.getInstance(getActivity()).getUserid()).orderBy("visittime", false));
			} catch (DbException e) {
				e.printStackTrace();
			}
			// A failed or empty lookup becomes an empty list, so the count reads 0 and the adapter
			// never gets null.
			if (list == null) {
				list = new ArrayList<CustomerCellModel>();
			}
			tv_customer_num.setText("客户数  " + list.size());
			listAdapter = new ContactListAdapter(getActivity(), list);
			list_customer.setAdapter(listAdapter);
		}
		
		private void loadCustomer() {
			HttpHelper.getInstance().getCustomerListWithFinishedBlock(new MyHttpCallBack() {
				@Override
				public void onJsonRet(JsonObject obj) {
					// The response must carry a boolean "suc"; rows are saved only when it is true
					// and "data" is present.
					if (obj.get("suc").getAsBoolean() && obj.get("data") != null) {
						JsonObject data = obj.get("data").getAsJsonObject();
						Gson gson = new Gson();
						CustomerModel listC = gson.fromJson(data, CustomerModel.class);
						// This server total is shown briefly; setCustomer below replaces it with
						// the local row count.
						tv_customer_num.setText("客户数  " + listC.getClient_total());
						Collection<CustomerCellModel> client_list = listC.getClient_list();
						//获取登陆用户的id
						String userid = ResHelper.getInstance(getActivity()).getUserid();
						DbUtils db = DbUtils.create(getActivity());
						for(CustomerCellModel model : client_list){
							// The row id is the MD5 of login user id plus customer user id, for
							// example MD5 of "542" for user "5" and customer "42". The same
							// customer then maps to one row per login user, and a refetch finds it
							// again.
							model.setId(CommonUtil.getMD5String(userid + model.getUser_id()));
							model.setLogin_userid(userid);
							try {
								// Inserts new ids and updates existing ones, so repeated loads do
								// not duplicate rows.
								if(db.findById(CustomerCellModel.class, model.getId()) == null){
									db.save(model);
								}else{
									db.update(model);
								}
							} catch (DbException e) {
								e.printStackTrace();
							}
						}
						// The list is redrawn from the table, so it also keeps stored rows that
						// this response left out.
						setCustomer();
					}
					
				}
			});
		}
		
	private class ContactListAdapter extends BaseAdapter {
		private Context context;
		private List<CustomerCellModel> client_list;
		/**
		 * Visit dates must be yyyy-MM-dd. An unparseable date counts as unknown, so the dot shows.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		
		public ContactListAdapter(Context context, List<CustomerCellModel> client_list) {
			this.context = context;
			this.client_list = client_list;
		}
		
		@Override
		public int getCount() {
			// All three lookups tolerate a null list; getView does not.
			return client_list != null ? client_list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (client_list != null && client_list.size() > position) ? 
					client_list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return (client_list != null && client_list.size() > position) ? 
					Integer.parseInt(client_list.get(position).getUser_id()) : -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row view is inflated once, and its child views are cached in a ViewHolder tag for
			// reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.customer_item,
						null);
				holder.tv_customer_name = (TextView) convertView.findViewById(R.id.tv_customer_name);
				holder.tv_customer_phone = (TextView) convertView.findViewById(R.id.tv_customer_phone);
				holder.customer_call_imgview = (ImageView) convertView.findViewById(R.id.customer_call_imgview);
				holder.customer_message_imgview = (ImageView) convertView.findViewById(R.id.customer_message_imgview);
				holder.red_dot_imgview = (ImageView) convertView.findViewById(R.id.customer_red_dot);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			CustomerCellModel cellModel = client_list.get(position);
			holder.tv_customer_name.setText(cellModel.getName());
			holder.tv_customer_phone.setText(cellModel.getMobile());
			// The trimmed phone text is captured for both the call button and the message button.
			final String phoneNum = holder.tv_customer_phone.getText().toString().trim();
			holder.customer_call_imgview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
					dialog.setMessage(phoneNum);
					dialog.setNegativeButton("取消", null);
					dialog.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// ACTION_CALL dials at once, without the system dialer step; the
							// dialog is the only confirmation.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
							startActivity(intent);
						}
					});
					dialog.show();
					MobclickAgent.onEvent(getActivity(),"telphone");  
				}
			});
			final String name = cellModel.getName();
			// This passes the MD5 row id, unlike a row tap, which passes the numeric user id.
			final String user_id = cellModel.getId();
			holder.customer_message_imgview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoSendMessageFragment(name, phoneNum,user_id);
					MobclickAgent.onEvent(getActivity(),"pay_return");
				}

			});
			String lastVisitTime = cellModel.getVisittime();
			// A null or empty visit time shows the dot.
			if(TextUtils.isEmpty(lastVisitTime)){
				holder.red_dot_imgview.setVisibility(View.VISIBLE);
			}else{
				try {
					Date date = format.parse(lastVisitTime);
					//距离上次拜访已经超过30天
					if((new Date().getTime() - date.getTime()) / 1000 >= 2592000){
						holder.red_dot_imgview.setVisibility(View.VISIBLE);
					}else{
						holder.red_dot_imgview.setVisibility(View.INVISIBLE);
					}
				} catch (ParseException e) {
					// An unparseable date is treated as unknown, so the dot shows.
					holder.red_dot_imgview.setVisibility(View.VISIBLE);
					e.printStackTrace();
				}
			}
			return convertView;
		}
		
		protected void gotoSendMessageFragment(String name, String phone, String user_id) {
			CustomerFragment.this.pushFragment(CustomerFragment.this, new SendMessageFragment(name, phone, user_id));
		}
		
	}
	
	/**
	 * Caches one row's child views so getView skips findViewById on reuse.
	 */
	private final class ViewHolder {
		TextView tv_customer_name;
		TextView tv_customer_phone;
		ImageView customer_call_imgview;
		ImageView customer_message_imgview;
		ImageView red_dot_imgview;
	}
	
	//搜索框添加响应事件
    class watcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each keystroke rereads all of the login user's rows, without the visittime sort that
			// setCustomer uses.
			DbUtils db = DbUtils.create(getActivity());
			List<CustomerCellModel> list = null;
			try {
				list = db.findAll(Selector.from(CustomerCellModel.class)
						.where("login_userid", "=",
								ResHelper.getInstance(getActivity()).getUserid()));
			} catch (DbException e) {
				e.printStackTrace();
			}
			
			if (list == null) {
				list = new ArrayList<CustomerCellModel>();
			}
			String content = s.toString();
			// 按字面文本匹配姓名和手机号
			Pattern pattern = Pattern.compile(Pattern.quote(content));
			List<CustomerCellModel> search = new ArrayList<CustomerCellModel>();
			for(int i = 0; i<list.size(); i++){
				Matcher matcher;
				CustomerCellModel cellModel = list.get(i);
				// Name and mobile are joined before matching, so a query can span both; for
				// example "王13" matches name "王" with mobile "138…".
				matcher = pattern.matcher(cellModel.getName() + cellModel.getMobile());
				if(matcher.find()){
					search.add(cellModel);
				}
			}
			// Only the list view gets the filtered adapter; the listAdapter field keeps the full
			// list.
			ContactListAdapter adapter = new ContactListAdapter(getActivity(), search);
			list_customer.setAdapter(adapter);
		}

		@Override
		public void afterTextChanged(Editable s) {}
    	
	}
    
    @Override
	public void onResume() {
		super.onResume();
		// Start and end are paired over the resume and pause cycle so Umeng times this page.
		MobclickAgent.onPageStart(TAG);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}
