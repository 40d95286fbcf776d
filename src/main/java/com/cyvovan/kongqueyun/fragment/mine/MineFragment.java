/*
 * Shows the signed-in user's profile header and a three-row menu that opens further screens.
 * initData first fills the header through reloadView, which loads the user row from the local
 * database by the stored user id, then builds the menu rows and attaches an adapter and a click
 * listener. Each row's tag goes from its item model into the row's ViewHolder in getView, and the
 * click listener reads it back from the clicked view to choose which screen to push. Tapping the
 * header or any known menu row pushes a new fragment on top of this one.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SuperFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.ListItemModel;
import com.cyvovan.kongqueyun.model.UserModel;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.meg7.widget.CustomShapeImageView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MineFragment extends SuperFragment {
	@ViewInject(R.id.HeaderLayout)
	private RelativeLayout headerLayout;

	@ViewInject(R.id.header_imgview)
	private CustomShapeImageView mHeaderImgView;

	@ViewInject(R.id.name_textview)
	private TextView mNameTextView;

	@ViewInject(R.id.phone_textview)
	private TextView mPhoneTextView;

	@ViewInject(R.id.complete_textview)
	private TextView mCompleteTextView;

	@ViewInject(R.id.panel_listview)
	private ListView mListView;

	private View mFragmentView;

	/**
	 * Holds the user row that reloadView last read, and is replaced on each reload.
	 */
	private UserModel userM;

	/**
	 * initData fills this list and the inner adapter reads it for its count and row contents, so
	 * it must be filled before the adapter is asked for rows.
	 */
	private ArrayList<ListItemModel> mListItemModels;

	@Override
	@SuppressLint("InflateParams")
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// Inflated with no parent, so the root's layout_* attributes are not applied; the lint
		// warning for this is suppressed above.
		mFragmentView = inflater.inflate(R.layout.fragment_mine, null);
		title = getResources().getString(R.string.mine_label);
		return mFragmentView;
	}

	@OnClick(R.id.HeaderLayout)
	private void onClickHeader(View view) {
		gotoEditUserInfo();
	}

	@Override
	protected void initWidget(View parentView) {
	}

	@Override
	protected void initData() {
		super.initData();
		reloadView();

		// Rows appear in the order they are added: show zone, share, setting. Each tag must match
		// one of the strings the click listener tests, or tapping that row does nothing.
		mListItemModels = new ArrayList<ListItemModel>();

		ListItemModel listItemModel1 = new ListItemModel();
		listItemModel1.tag = "showzone";
		listItemModel1.icon = R.drawable.show_zone_icon;
		listItemModel1.title = "Show发空间";
		// An empty badge makes getView hide the row's badge view.
		listItemModel1.badge = "";
		mListItemModels.add(listItemModel1);

		ListItemModel listItemModel2 = new ListItemModel();
		listItemModel2.tag = "share";
		listItemModel2.icon = R.drawable.share_icon;
		listItemModel2.title = "发展客户";
		listItemModel2.badge = "";
		mListItemModels.add(listItemModel2);

		ListItemModel listItemModel3 = new ListItemModel();
		listItemModel3.tag = "setting";
		listItemModel3.icon = R.drawable.setting_icon;
		listItemModel3.title = "设置";
		listItemModel3.badge = "";
		mListItemModels.add(listItemModel3);

		// The adapter reads mListItemModels directly, so the list must be filled before this line.
		mListView.setAdapter(new ListAdapter(getActivity()));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag comes from the ViewHolder that getView stored on the row view, not from
				// the adapter's getItem, which returns null.
				ViewHolder holder = (ViewHolder) view.getTag();
				if (TextUtils.equals(holder.tag, "showzone")) {
					gotoShowZone();
				} else if (TextUtils.equals(holder.tag, "setting")) {
					gotoSetting();
				}else if (TextUtils.equals(holder.tag, "share")) {
					gotoShare();
				}
			}
		});
	}

	@Override
	protected void reloadView() {
		try {
			// Looks up the user by the id stored in ResHelper. A DbException skips every header
			// update that follows and is only printed.
			userM = db.findById(UserModel.class,
					ResHelper.getInstance(getActivity()).getUserid());
			// Picasso shows default_header until the head icon URL built by HttpHelper.genUrl has
			// loaded.
			Picasso.with(getActivity())
					.load(HttpHelper.genUrl(userM.getHead_ico()))
					.placeholder(R.drawable.default_header).into(mHeaderImgView);
			mNameTextView.setText(userM.getName());
			mPhoneTextView.setText(userM.getUsername());
			// Eleven profile fields count toward completion, and total is a float so the division
			// below is done in floating point. For example, 7 filled fields give 700 / 11f = 63.6,
			// which the int cast truncates to 63 and shows as 资料完成63%.
			float total = 11;
			int count = 0;
			// A field counts only when TextUtils.isEmpty is false, so a null string and an empty
			// string both leave it unfilled.
			if(!TextUtils.isEmpty(userM.getHead_ico())){
				count++;
			}
			if(!TextUtils.isEmpty(userM.getName())){
				count++;
			}
			if(!TextUtils.isEmpty(userM.getSex())){
				count++;
			}
			if(!TextUtils.isEmpty(userM.getWorker())){
				count++;
			}
			if(!TextUtils.isEmpty(userM.getWork_long())){
				count++;
			}
			if(!TextUtils.isEmpty(userM.getWeichat())){
				count++;
			}
			if(!TextUtils.isEmpty(userM.getHobby())){
				count++;
			}
			if(!TextUtils.isEmpty(userM.getStyle())){
				count++;
			}
			if(!TextUtils.isEmpty(userM.getConstellation())){
				count++;
			}
			if(!TextUtils.isEmpty(userM.getSignature())){
				count++;
			}
			if(!TextUtils.isEmpty(userM.getQrcode())){
				count++;
			}
			// %% prints a literal percent sign. With all 11 fields filled, the result is exactly
			// 100.
			mCompleteTextView.setText(String.format("资料完成%d%%", (int) (count*100/total)));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void gotoEditUserInfo() {
		pushFragment(this, new EditUserInfoFragment());
	}
	
	private void gotoShowZone(){
		ShowZoneFragment fragment = new ShowZoneFragment();
		fragment.setArguments(new Bundle()); // 无 USER_ID 即自己的空间
		pushFragment(this, fragment);
	}

	private void gotoSetting() {
		pushFragment(this, new SettingFragment());
	}
	
	protected void gotoShare() {
		pushFragment(this, new ShareFragment());
	}

	/**
	 * Caches a row's child views and its menu tag. getView stores one holder as each row view's
	 * tag.
	 */
	private final class ViewHolder {
		public String tag;
		public ImageView iconImgView;
		public TextView titleTextView;
		public BadgeView badgeView;
	}

	private class ListAdapter extends BaseAdapter {

		private LayoutInflater mLayoutInflater;

		public ListAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mListItemModels.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		@SuppressLint("InflateParams")
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A new view and holder are made only when convertView is null;
			// otherwise the holder saved on the reused view is taken back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(
						R.layout.fragment_mine_listitem, null);
				holder.iconImgView = (ImageView) convertView
						.findViewById(R.id.list_icon_imgview);
				holder.titleTextView = (TextView) convertView
						.findViewById(R.id.activity_title_textview);
				holder.badgeView = (BadgeView) convertView
						.findViewById(R.id.list_badge_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The tag is rewritten on every bind, so a recycled row always gives the click
			// listener the tag of its current position.
			holder.tag = mListItemModels.get(position).tag;
			holder.iconImgView
					.setImageResource(mListItemModels.get(position).icon);
			holder.titleTextView.setText(mListItemModels.get(position).title);

			if (TextUtils.isEmpty(mListItemModels.get(position).badge)) {
				// INVISIBLE rather than GONE keeps the badge's space in the row layout.
				holder.badgeView.setVisibility(View.INVISIBLE);
			} else {
				holder.badgeView.setVisibility(View.VISIBLE);
				holder.badgeView.setText(mListItemModels.get(position).badge);
			}
			return convertView;
		}
	}

}
