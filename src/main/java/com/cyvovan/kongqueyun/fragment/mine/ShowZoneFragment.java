/*
 * Shows a user's profile page: a header with avatar, name and signature, and three tabs for circle
 * posts, a grid of works and a list of detail rows. initData chooses between two paths: with a
 * "USER_ID" argument it loads that user's data from the server and hides the right bar item;
 * without it, it fills the header and details from the locally stored UserModel and loads both
 * lists for that user's id. The lists listM, listO and mProperties are filled in HTTP callbacks
 * and then read by the adapters and click listeners. On the works tab, tag and isChoose carry a
 * selection mode that the right bar click, the tab listener, the grid click and the delete
 * callback all read and reset together.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.cyvovan.kongqueyun.GalleryUrlActivity;
import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.adapter.MineTabOneAdapter;
import com.cyvovan.kongqueyun.adapter.MineTabTwoAdapter;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.GroupInfoModel;
import com.cyvovan.kongqueyun.model.OpusModel;
import com.cyvovan.kongqueyun.model.UserModel;
import com.cyvovan.kongqueyun.model.UserPropertyModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meg7.widget.CustomShapeImageView;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ShowZoneFragment extends SubFragment {
	private static final String TAG = "ShowZoneFragment";

	private String msgLabel = "消息";
	private String worksLabel = "作品库";
	private String detailsLabel = "详情";

	/**
	 * Selection state of the works tab: 1 means normal (the right bar item reads "选择"), 0 means
	 * selection mode, and -1 is set when another user's zone is shown.
	 */
	private int tag = 1;
	/**
	 * Kept equal to (tag == 0) by every branch that changes tag; the grid click reads it to choose
	 * between opening the gallery and toggling a selection.
	 */
	private Boolean isChoose = false;

	private View mFragmentView;
	@ViewInject(R.id.head_img)
	private CustomShapeImageView head_img;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_remark)
	private TextView tv_remark;

	@ViewInject(android.R.id.tabhost)
	private TabHost tabhost;
	// TAB 1
	@ViewInject(R.id.list_msg)
	private ListView list_msg;
	// TAB 2
	@ViewInject(R.id.gv_mian_showzone_photos)
	private GridView gv_mian_showzone_photos;
	// TAB 3
	@ViewInject(R.id.list_info)
	private ListView list_info;

	@ViewInject(R.id.content)
	private LinearLayout content;

	private UserModel userM;
	/**
	 * Each of these lists is replaced before its request is sent and filled in the callback;
	 * listeners index them by the adapter position, so list order must match display order.
	 */
	private List<GroupInfoModel> listM;
	private List<OpusModel> listO;
	private ArrayList<UserPropertyModel> mProperties;
	private InfoAdapter infoAdapter;
	private MineTabTwoAdapter adapter;
	/**
	 * Rebuilt from listO on every grid tap, so it always matches the current list after deletions.
	 */
	private String[] tabTwoUrl;

	private String head_ico;
	private String name;
	private String signature;
	/**
	 * Comma-joined ids of the works last sent for deletion.
	 */
	private String opusIds;

	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
		mFragmentView = inflater.inflate(R.layout.fragment_mine_showzone, container, false);
		title = "Show发空间";
		return mFragmentView;
	}

	// 初始化数据
	@Override
	protected void initData() {
		super.initData();
		// If the lookup throws, userM stays null and the branch below only shows a toast, so no
		// listeners get registered.
		DbUtils db = DbUtils.create(getActivity());
		try {
			this.userM = db.findById(UserModel.class, ResHelper.getInstance(getActivity()).getUserid());
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (userM == null) {
			CommonUtil.displayToast(getActivity(), "未获取到用户信息");
		} else {
			// Final so the tab listener below can tell whether this is the own zone or another
			// user's.
			final String uid = getArguments().getString("USER_ID");
			if(uid != null){
				// For another user, the header is filled by LoadTabThreeInfoByUId from the server
				// response, not from the local model.
				LoadTabOneInfo(uid);
				LoadTabTwoInfo(uid);
				LoadTabThreeInfoByUId(uid);
				setRightBarItem("");
				setRightBarItemHidden(true);
				// Marks the page as not-own, which is neither the normal state 1 nor selection
				// state 0.
				tag = -1;
			}else{
				// Own zone: header and details come from the locally stored model; only the two
				// lists need network calls.
				LoadInfo(userM.getName(), userM.getSignature(), userM.getHead_ico());
				LoadTabOneInfo(userM.getUser_id());
				LoadTabTwoInfo(userM.getUser_id());
				LoadTabThreeInfo();
			}
			// 消息列表监听
			list_msg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position maps straight into listM because MineTabOneAdapter is built over
					// that same list.
					String circle_id = listM.get(position).getCircle_id();
					gotoCircleDetailFragment(circle_id);
				}

			});
			// 作品库设置编辑状态监听
			tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					// Only the own zone shows the select/cancel item, and only while the works tab
					// is current.
					if(uid == null){
						if (tabId.equals(worksLabel)) {
							setRightBarItemHidden(false);
							// Still in selection mode (tag 0) after visiting another tab: cancel is offered.
							setRightBarItem(tag == 0 ? "取消" : "选择");
						} else {
							setRightBarItemHidden(true);
							setRightBarItem("");
						}
					}
				}
			});

			// The delete button sits in the fragment's layout and is made visible only while
			// selection mode is on.
			final TextView delete = (TextView) mFragmentView.findViewById(R.id.delete);
			// Only the listener: the tab listener above decides when the item shows.
			activity.rightBarItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// umeng事件
					MobclickAgent.onEvent(getActivity(), "mine_opus_select");
					// Until the works list has loaded, adapter is null and the count is 0, so the
					// click does nothing.
					int count = adapter != null ? adapter.getCount() : 0;
					if (count > 0) {
						// Entering selection mode clears every model's selected flag, so picks
						// from an earlier round are not carried over.
						if (tag == 1) {
							setRightBarItem("取消");
							for (OpusModel model : listO) {
								model.setSelected(false);
							}
							adapter.setEdit(true);
							adapter.notifyDataSetChanged();
							tag = 0;
							delete.setVisibility(View.VISIBLE);
							isChoose = true;
						} else {
							setRightBarItem("选择");
							adapter.setEdit(false);
							adapter.notifyDataSetChanged();
							tag = 1;
							delete.setVisibility(View.GONE);
							isChoose = false;
						}
					}

				}
			});
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds the id string, e.g. selected works 3 and 7 give "3,7," and the
					// substring below trims it to "3,7".
					String ids = "";
					// Holds the selected model objects themselves so the callback removes exactly
					// those entries from listO.
					final List<OpusModel> temp = new ArrayList<OpusModel>();
					for (OpusModel model : listO) {
						if (model.isSelected()) {
							ids += model.getOpus_id() + ",";
							temp.add(model);
						}
					}
					// With nothing selected the string is empty and no request is sent.
					if (ids.length() > 0) {
						opusIds = ids.substring(0, ids.length() - 1);
						HttpHelper.getInstance().deleteOpus(opusIds, new MyHttpCallBack() {
							@Override
							public void onJsonRet(JsonObject obj) {
								super.onJsonRet(obj);
								// On success the state is reset the same way as the cancel branch,
								// then the removed works disappear from the grid after
								// notifyDataSetChanged.
								if (obj.get("suc").getAsBoolean()) {
									setRightBarItem("选择");
									delete.setVisibility(View.GONE);
									tag = 1;
									isChoose = false;
									adapter.setEdit(false);
									for (OpusModel tempM : temp) {
										listO.remove(tempM);
									}
									adapter.notifyDataSetChanged();
								}
							}
						});
					}
				}
			});
			gv_mian_showzone_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Outside selection mode a tap opens the gallery with every work's image URL,
					// starting at the tapped position.
					if (!isChoose) {
						// Hides the check overlay on the tapped cell before leaving the page.
						ImageView img = (ImageView) view.findViewById(R.id.isselected);
						img.setVisibility(View.GONE);
						Intent intent = new Intent(getActivity(), GalleryUrlActivity.class);
						tabTwoUrl = new String[listO.size()];
						for (int i = 0; i < listO.size(); i++) {
							tabTwoUrl[i] = listO.get(i).getImg();
						}
						intent.putExtra("TABTWOURL", tabTwoUrl);
						intent.putExtra("CURRENT_ITEM", position);
						startActivity(intent);
					} else {
						// In selection mode the tap flips the model's flag and updates the cell's
						// check image in place, without refreshing the adapter.
						MineTabTwoAdapter.OpusViewHolder holder = (MineTabTwoAdapter.OpusViewHolder) view.getTag();
						holder.isselected.setVisibility(View.VISIBLE);
						OpusModel model = listO.get(position);
						if (model.isSelected()) {
							model.setSelected(false);
							holder.isselected.setImageResource(R.drawable.uncheck);
						} else {
							model.setSelected(true);
							holder.isselected.setImageResource(R.drawable.check);
						}
					}

				}
			});
		}
	}

	/**
	 * Opens a circle's detail page, passing the id under the "circle_id" key, pushed on top of
	 * this fragment.
	 */
	protected void gotoCircleDetailFragment(String circle_id) {
		CircleDetailFragment fragment = new CircleDetailFragment();
		Bundle bundle = new Bundle();
		bundle.putString("circle_id", circle_id);
		fragment.setArguments(bundle);
		pushFragment(this, fragment);
	}

	// TAB 3 信息列表
	private void LoadTabThreeInfoByUId(String uid) {
		HttpHelper.getInstance().getUserDetail(uid, new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				super.onJsonRet(obj);
				if (obj.get("suc").getAsBoolean()) {
					JsonObject data = obj.get("data").getAsJsonObject();
					if (data != null) {
						JsonObject detail = data.get("detail").getAsJsonObject();
						if (detail != null) {
							mProperties = new ArrayList<UserPropertyModel>();
							mProperties.add(new UserPropertyModel("name", "姓名:", detail.get("name").isJsonNull() ? null : detail.get("name").getAsString(), null));
							mProperties.add(new UserPropertyModel("sex", "性别:", detail.get("sex").isJsonNull() ? null : detail.get("sex").getAsString(), null));
							mProperties.add(new UserPropertyModel("worker", "职务:", detail.get("worker").isJsonNull() ? null : detail.get("worker").getAsString(), null));
							mProperties.add(new UserPropertyModel("work_long", "工作年限:", detail.get("work_long").isJsonNull() ? null : detail.get("work_long").getAsString(), null));
							mProperties.add(new UserPropertyModel("weichat", "微信:", detail.get("weichat").isJsonNull() ? null : detail.get("weichat").getAsString(), null));
							mProperties.add(new UserPropertyModel("hobby", "爱好:", detail.get("hobby").isJsonNull() ? null : detail.get("hobby").getAsString(), null));
							mProperties.add(new UserPropertyModel("style", "擅长:", detail.get("style").isJsonNull() ? null : detail.get("style").getAsString(), null));
							mProperties.add(new UserPropertyModel("constellation", "星座:", detail.get("constellation").isJsonNull() ? null : detail.get("constellation").getAsString(), null));
							mProperties.add(new UserPropertyModel("signature", "个性签名:", detail.get("signature").isJsonNull() ? null : detail.get("signature").getAsString(), null));
							mProperties.add(new UserPropertyModel("qrcode", "二维码:", detail.get("qrcode").isJsonNull() ? null : detail.get("qrcode").getAsString(), null));
							
							// The same response also supplies the header fields for another user's
							// zone.
							head_ico = detail.get("head_ico").isJsonNull() ? null : detail.get("head_ico").getAsString();
							signature = detail.get("signature").isJsonNull() ? null : detail.get("signature").getAsString();
							name = detail.get("name").isJsonNull() ? null : detail.get("name").getAsString();

							tv_name.setText(name);
							tv_remark.setText(signature);
							Picasso.with(getActivity()).load(HttpHelper.genUrl(head_ico)).placeholder(R.drawable.default_header).into(head_img);

							// A new adapter is created after mProperties is replaced, since
							// InfoAdapter reads the field directly.
							infoAdapter = new InfoAdapter(getActivity());
							list_info.setAdapter(infoAdapter);
						}
					}
				}
			}
		});
	}

	/**
	 * Own-zone version: builds the same rows synchronously from the stored UserModel.
	 */
	private void LoadTabThreeInfo() {
		mProperties = new ArrayList<UserPropertyModel>();
		mProperties.add(new UserPropertyModel("name", "姓名:", userM.getName(), null));
		mProperties.add(new UserPropertyModel("sex", "性别:", userM.getSex(), null));
		mProperties.add(new UserPropertyModel("worker", "职务:", userM.getWorker(), null));
		mProperties.add(new UserPropertyModel("work_long", "工作年限:", userM.getWork_long(), null));
		mProperties.add(new UserPropertyModel("weichat", "微信:", userM.getWeichat(), null));
		mProperties.add(new UserPropertyModel("hobby", "爱好:", userM.getHobby(), null));
		mProperties.add(new UserPropertyModel("style", "擅长:", userM.getStyle(), null));
		mProperties.add(new UserPropertyModel("constellation", "星座:", userM.getConstellation(), null));
		mProperties.add(new UserPropertyModel("signature", "个性签名:", userM.getSignature(), null));
		mProperties.add(new UserPropertyModel("qrcode", "二维码:", userM.getQrcode(), null));

		infoAdapter = new InfoAdapter(getActivity());
		list_info.setAdapter(infoAdapter);
	}

	// TAB 2 我的作品列表
	private void LoadTabTwoInfo(String uid) {
		listO = new ArrayList<OpusModel>();
		HttpHelper.getInstance().getOpusList(uid, new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				super.onJsonRet(obj);
				if (obj.get("suc").getAsBoolean()) {
					JsonObject data = obj.get("data").getAsJsonObject();
					if (data != null) {
						JsonArray lists = data.get("opus_list").getAsJsonArray();
						for (JsonElement e : lists) {
							JsonObject o = (JsonObject) e;
							// Entries whose img is JSON null are skipped, so grid positions
							// correspond to listO positions, not to the server array.
							if (!o.get("img").isJsonNull()) {
								String img = o.get("img").getAsString();
								int opus_id = o.get("opus_id").getAsInt();
								OpusModel model = new OpusModel();
								model.setImg(img);
								model.setOpus_id(opus_id);
								listO.add(model);
							}
						}
						// The adapter is created only on a successful response; until then the
						// right bar click's null check keeps it inert.
						adapter = new MineTabTwoAdapter(getActivity(), listO);
						gv_mian_showzone_photos.setAdapter(adapter);
					}
				}
			}
		});
	}

	// TAB 1 加载圈子信息
	private void LoadTabOneInfo(final String uid) {
		listM = new ArrayList<GroupInfoModel>();
		// Passes the fixed arguments 0 and 100; this code never asks for further pages.
		HttpHelper.getInstance().getMyInfoList(uid, 0, 100, new MyHttpCallBack() {
			@Override
			public void onJsonRet(JsonObject obj) {
				super.onJsonRet(obj);
				if (obj.get("suc").getAsBoolean()) {
					JsonObject data = obj.get("data").getAsJsonObject();
					if (data != null) {
						JsonArray my_circle_list = data.get("my_circle_list").getAsJsonArray();
						for (JsonElement e : my_circle_list) {
							JsonObject o = (JsonObject) e;
							GroupInfoModel model = new GroupInfoModel();

							// A post without text or image, or a user without avatar or name, has null there.
							model.setCircle_id(o.get("circle_id").getAsString());
							model.setContent(o.get("content").isJsonNull() ? null : o.get("content").getAsString());
							model.setHead_ico(o.get("head_ico").isJsonNull() ? null : o.get("head_ico").getAsString());
							model.setImg(o.get("img").isJsonNull() ? null : o.get("img").getAsString());
							model.setName(o.get("name").isJsonNull() ? null : o.get("name").getAsString());
							model.setTime(o.get("time").getAsString());
							model.setUser_id(o.get("user_id").getAsString());

							listM.add(model);
						}
						// This local variable shadows the works-tab field adapter, which stays
						// untouched here.
						MineTabOneAdapter adapter = new MineTabOneAdapter(getActivity(), listM);
						list_msg.setAdapter(adapter);
					}
				}
			}

		});
	}

	// 加载头像昵称标签信息
	private void LoadInfo(String name, String signature, String head_ico) {
		// Fills the header; the avatar shows the default image until Picasso finishes loading.
		tv_name.setText(name);
		tv_remark.setText(signature);
		Picasso.with(getActivity()).load(HttpHelper.genUrl(head_ico)).placeholder(R.drawable.default_header).into(head_img);

	}

	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);
		// 初始化tab
		setupTabs();
		// Starts on the messages tab; the tab change listener fires only on later changes, so the
		// right bar item is not shown at first.
		tabhost.setCurrentTab(0);
	}

	private void setupTabs() {
		// setup() must run before addTab when the TabHost comes from a layout rather than a
		// TabActivity.
		tabhost.setup();
		// Each tab's tag is its label string; onTabChanged compares the tab id with worksLabel, so
		// the works tab's tag must stay equal to that field.
		tabhost.addTab(tabhost.newTabSpec(msgLabel).setIndicator(null, getResources().getDrawable(R.drawable.mine_tab_selector_1)).setContent(R.id.list_msg));
		tabhost.addTab(tabhost.newTabSpec(worksLabel).setIndicator(null, getResources().getDrawable(R.drawable.mine_tab_selector_2)).setContent(R.id.tab_works));
		tabhost.addTab(tabhost.newTabSpec(detailsLabel).setIndicator(null, getResources().getDrawable(R.drawable.mine_tab_selector_3)).setContent(R.id.list_info));
		TabWidget tabWidget = tabhost.getTabWidget();
		// Gives every tab indicator the same gray background.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setBackgroundResource(R.color.light_gray);
		}
	}

	@SuppressLint("InflateParams")
	private class InfoAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater = null;

		public InfoAdapter(Context context) {
			// 根据context上下文加载布局
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// How many items are in the data set represented by this Adapter.
			// 在此适配器中所代表的数据集中的条目数
			return mProperties != null ? mProperties.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Get the data item associated with the specified position in the
			// data set.
			// 获取数据集中与指定索引对应的数据项
			return mProperties != null && mProperties.size() > position ? mProperties.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// Get the row id associated with the specified position in the
			// list.
			// 取在列表中与指定索引对应的行id
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get a View that displays the data at the specified position in
			// the data set. You can either create a View manually or inflate it
			// from an XML layout file. When the View is inflated, the parent
			// View (GridView, ListView...) will apply layout parameters using
			// LayoutParams defined at the tag attribute of this layout file.
			// 获取一个在数据集中指定索引的视图来显示数据

			// 自定义视图
			ShowZoneFragment.ViewHolder listItemView = null;
			// On a fresh view the holder's fields are injected from the row layout and the holder
			// is stored as the tag; recycled views reuse it.
			if (convertView == null) {
				// 获取list_item布局文件的视图
				listItemView = new ShowZoneFragment.ViewHolder();
				convertView = layoutInflater.inflate(R.layout.fragment_showzone_listitem, null);
				ViewUtils.inject(listItemView, convertView);
				convertView.setTag(listItemView);

			} else {

				listItemView = (ShowZoneFragment.ViewHolder) convertView.getTag();

			}

			String property = mProperties.get(position).getProperty();
			String content = mProperties.get(position).getContent();

			listItemView.tv_class.setText(mProperties.get(position).getName());
			// The sex value is a code: "1" shows "男", and any other value, including null, shows
			// "女".
			if (property.equals("sex")) {
				if ("1".equals(content)) {
					listItemView.tv_info.setText("男");
				} else {
					listItemView.tv_info.setText("女");
				}
			} else {
				listItemView.tv_info.setText(content);
			}

			// Both row layouts are always set, because a recycled view may come from the other row
			// type.
			if (property.equals("qrcode")) {
				listItemView.rel_qrcode.setVisibility(View.VISIBLE);
				listItemView.rel_info.setVisibility(View.GONE);
				// The qrcode row's content is a path, turned into a full URL by genUrl before
				// loading.
				Picasso.with(getActivity()).load(HttpHelper.genUrl(content)).into(listItemView.img_qrcode);
			} else {
				listItemView.rel_qrcode.setVisibility(View.GONE);
				listItemView.rel_info.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Row views filled by ViewUtils.inject through the annotations.
	 */
	class ViewHolder {
		@ViewInject(R.id.tv_class)
		TextView tv_class;
		@ViewInject(R.id.tv_info)
		TextView tv_info;
		@ViewInject(R.id.img_qrcode)
		ImageView img_qrcode;// 二维码图片
		@ViewInject(R.id.tv_qrcode)
		TextView tv_qrcode;// 二维码文字

		@ViewInject(R.id.rel_qrcode)
		RelativeLayout rel_qrcode;
		@ViewInject(R.id.rel_info)
		RelativeLayout rel_info;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG, so the page's time is counted
		// between them.
		MobclickAgent.onPageStart(TAG); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

}
