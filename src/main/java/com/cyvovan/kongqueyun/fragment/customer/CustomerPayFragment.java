/*
 * Shows one customer's name and phone above a two-page pager holding a consumption list and a
 * review list, switched by a segment control placed in the title bar. inflaterView builds both
 * pages and the title view; initData fills the labels, links segment and pager both ways, and
 * starts two requests whose callbacks attach the list adapters. The call and message buttons open
 * the dialer or messaging screen and report the contact through updateVisit. Name, phone and
 * server id come from the constructor and survive recreation through onSaveState and
 * onRestoreState.
 */
package com.cyvovan.kongqueyun.fragment.customer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.adapter.ConsumerAdapter;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.model.ConsumerMainModel;
import com.cyvovan.kongqueyun.model.ConsumerModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 顾客详情: 消费记录和评价记录两页, 标题上的分段切换
 */
@SuppressLint("InflateParams")
public class CustomerPayFragment extends SubFragment {

	/**
	 * Bound by the xUtils injection in IFragment.onCreateView, after inflaterView returns and
	 * before initData uses them.
	 */
	@ViewInject(R.id.name_textview3)
	private TextView name_textview3;
	@ViewInject(R.id.phone_textview3)
	private TextView phone_textview3;
	@ViewInject(R.id.pay_viewpager)
	private ViewPager pay_viewpager;

	/**
	 * Segment title inflated with the pages and handed to the navigation bar in setNavigationBar.
	 */
	private View titleView;
	private RadioGroup radio_title;
	private ListView consume_listview;
	private ListView comment_listview;

	private String name;
	private String phone;
	/** 服务器顾客id */
	private String user_id;

	/**
	 * Used when the system recreates the page; onRestoreState then brings the three values back.
	 */
	public CustomerPayFragment() {
	}

	/**
	 * The values live only in fields, not in the fragment's arguments, so onSaveState is what
	 * carries them across recreation.
	 */
	public CustomerPayFragment(String name, String phone, String user_id) {
		this.name = name;
		this.phone = phone;
		this.user_id = user_id;
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// IFragment calls this before initData, so the labels and both requests there use the
		// restored values.
		name = savedInstanceState.getString("name");
		phone = savedInstanceState.getString("phone");
		user_id = savedInstanceState.getString("user_id");
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		outState.putString("name", name);
		outState.putString("phone", phone);
		outState.putString("user_id", user_id);
	}

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View v = inflater.inflate(R.layout.fragment_customer_pay, null);
		titleView = inflater.inflate(R.layout.pay_fragment_segment_title_view, null);
		radio_title = (RadioGroup) titleView.findViewById(R.id.radio_title_textview);
		View consumer = inflater.inflate(R.layout.fragment_customer_pay_consumer, null);
		consume_listview = (ListView) consumer.findViewById(R.id.consume_listview);
		View comment = inflater.inflate(R.layout.fragment_customer_pay_comment, null);
		comment_listview = (ListView) comment.findViewById(R.id.comment_listview);
		// Both pages are built once here, and the adapter adds and removes these same two views
		// instead of inflating a view per position.
		final View[] pages = { consumer, comment };
		((ViewPager) v.findViewById(R.id.pay_viewpager)).setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		return v;
	}

	@Override
	public void setNavigationBar() {
		super.setNavigationBar();
		setFragmentTitle(titleView);
	}

	@Override
	protected void initData() {
		super.initData();
		name_textview3.setText(name);
		phone_textview3.setText(phone);
		// 分段和翻页互相跟随
		radio_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the comment button maps to page 0, and any page other
				// than 1 checks the consume button, so the two listeners settle on matching
				// states.
				pay_viewpager.setCurrentItem(checkedId == R.id.radBtn_comment ? 1 : 0);
			}
		});
		pay_viewpager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				radio_title.check(position == 1 ? R.id.radBtn_comment : R.id.radBtn_consume);
			}
		});
		// Both lists are requested at once with the same 0 and 20 arguments, and each callback
		// fills only its own list, so the order of the answers does not matter.
		loadConsumer();
		loadComment();
	}

	private void loadConsumer() {
		HttpHelper.getInstance().getSalesRecords(user_id, 0, 20, new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				// A list is attached only when suc is true and data is present; otherwise that
				// page stays empty.
				if (obj.get("suc").getAsBoolean() && obj.get("data") != null) {
					ConsumerMainModel model = new Gson().fromJson(obj.get("data"), ConsumerMainModel.class);
					consume_listview.setAdapter(new ConsumerAdapter(getActivity(), (List<ConsumerModel>) model.getList()));
				}
			}
		});
	}

	private void loadComment() {
		HttpHelper.getInstance().getCommentRecords(user_id, 0, 20, new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				if (obj.get("suc").getAsBoolean() && obj.get("data") != null) {
					// The review list keeps the raw JSON array, and CommentAdapter reads the
					// fields of each row from it.
					comment_listview.setAdapter(new CommentAdapter(obj.getAsJsonObject("data").getAsJsonArray("list")));
				}
			}
		});
	}

	@OnClick(R.id.telphone_imgview1)
	private void doCall(View v) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setMessage(phone);
		dialog.setNegativeButton("取消", null);
		dialog.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button places the call and logs a phone visit; cancel does
				// neither, while the analytics event below fires in both cases.
				startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
				updateVisit(1);
			}
		});
		dialog.show();
		MobclickAgent.onEvent(getActivity(), "telphone");
	}

	@OnClick(R.id.sendmsg_imgview1)
	private void doSendMsg(View v) {
		// Opens a messaging screen addressed to the phone number and logs a text visit at once,
		// whether or not a message is then sent.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + phone)));
		updateVisit(2);
		MobclickAgent.onEvent(getActivity(), "pay_return");
	}

	/**
	 * 记录回访, type 1电话 2短信
	 */
	private void updateVisit(int type) {
		// The callback is null, so the result of this request is not handled here.
		HttpHelper.getInstance().updatePayReturnVisitTime(user_id, type, null);
	}

	/**
	 * 评价记录: title, content, star(0-5), date
	 */
	private class CommentAdapter extends BaseAdapter {
		private JsonArray list;
		/**
		 * View ids of the five star images in display order, indexed by the loop in getView.
		 */
		private final int[] stars = { R.id.star1_imgview, R.id.star2_imgview,
				R.id.star3_imgview, R.id.star4_imgview, R.id.star5_imgview };

		public CommentAdapter(JsonArray list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse convertView without a holder, so every field is looked up and set on each
			// call.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.fragment_customer_pay_comment_listitem, null);
			}
			JsonObject item = list.get(position).getAsJsonObject();
			((TextView) convertView.findViewById(R.id.reply_title_textview)).setText(item.get("title").getAsString());
			((TextView) convertView.findViewById(R.id.reply_content_textview)).setText(item.get("content").getAsString());
			((TextView) convertView.findViewById(R.id.reply_date)).setText(item.get("date").getAsString());
			// Stars with an index below star get R.drawable.star and the rest R.drawable.star2; a
			// value of 3 sets the first three, and a value above 5 sets all five.
			int star = item.get("star").getAsInt();
			for (int i = 0; i < stars.length; i++) {
				((ImageView) convertView.findViewById(stars[i])).setImageResource(
						i < star ? R.drawable.star : R.drawable.star2);
			}
			return convertView;
		}
	}
}
