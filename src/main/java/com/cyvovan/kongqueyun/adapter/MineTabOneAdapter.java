/*
 * Adapter for a timeline of posts in which each row shows a date badge, an optional picture and
 * the text. Each row is compared with the one above it by the first ten characters of the time
 * string, so posts of one day group under a single badge only when they sit next to each other.
 */
package com.cyvovan.kongqueyun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.model.GroupInfoModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Show发空间的消息列表: 日期标签、图片和文字, 同一天的第二条起不再显示日期
 */
public class MineTabOneAdapter extends BaseAdapter {
	private Context context;
	private List<GroupInfoModel> list;

	public MineTabOneAdapter(Context context, List<GroupInfoModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder saved as the view's tag limits findViewById lookups to the first inflation of
		// each row view.
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.tab_mine_showzone_item, null);
			holder = new ViewHolder();
			holder.lin_date = convertView.findViewById(R.id.lin_date);
			holder.tv_mine_date = (TextView) convertView.findViewById(R.id.tv_mine_date);
			holder.tv_mine_month = (TextView) convertView.findViewById(R.id.tv_mine_month);
			holder.mine_showzone_photo = (ImageView) convertView.findViewById(R.id.mine_showzone_photo);
			holder.mine_showzone_remark = (TextView) convertView.findViewById(R.id.mine_showzone_remark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GroupInfoModel model = list.get(position);
		// time 为 "yyyy-MM-dd HH:mm:ss"
		String day = day(model.getTime());
		// Only the first row of a run of equal days shows the badge; INVISIBLE rather than GONE
		// keeps its space in the layout.
		if (position > 0 && TextUtils.equals(day, day(list.get(position - 1).getTime()))) {
			holder.lin_date.setVisibility(View.INVISIBLE);
		} else {
			holder.lin_date.setVisibility(View.VISIBLE);
			// Characters 8 to 10 are the day of month and 5 to 7 the month, parsed as an int so
			// "03" shows as 3月; a day string shorter than ten characters leaves both labels empty.
			holder.tv_mine_date.setText(day.length() >= 10 ? day.substring(8, 10) : "");
			holder.tv_mine_month.setText(day.length() >= 10 ? Integer.parseInt(day.substring(5, 7)) + "月" : "");
		}
		// Posts without an image hide the photo view, so a recycled row does not keep showing an
		// earlier picture.
		if (TextUtils.isEmpty(model.getImg())) {
			holder.mine_showzone_photo.setVisibility(View.GONE);
		} else {
			holder.mine_showzone_photo.setVisibility(View.VISIBLE);
			Picasso.with(context).load(HttpHelper.genUrl(model.getImg()))
					.placeholder(R.drawable.pic_default_small).into(holder.mine_showzone_photo);
		}
		holder.mine_showzone_remark.setText(model.getContent());
		return convertView;
	}

	private String day(String time) {
		// Keeps at most the first ten characters, the yyyy-MM-dd part; null gives "" and a shorter
		// string comes back whole.
		return time == null ? "" : time.substring(0, Math.min(10, time.length()));
	}

	private final class ViewHolder {
		View lin_date;
		TextView tv_mine_date;
		TextView tv_mine_month;
		ImageView mine_showzone_photo;
		TextView mine_showzone_remark;
	}
}
