/*
 * Grid adapter for portfolio images with a selection mode: setEdit switches the mode and each
 * OpusModel's own selected flag is drawn as a check or uncheck mark. setEdit only sets the field,
 * so the caller must call notifyDataSetChanged for the switch to show.
 */
package com.cyvovan.kongqueyun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.model.OpusModel;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Show发空间的作品库: 编辑状态下每格显示选中或未选中
 */
public class MineTabTwoAdapter extends BaseAdapter {
	private Context context;
	private List<OpusModel> list;
	private boolean isEdit = false;

	public MineTabTwoAdapter(Context context, List<OpusModel> list) {
		this.context = context;
		this.list = list;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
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
		OpusViewHolder holder;
		if (convertView == null) {
			// The holder saved as the tag keeps lookups to the first inflation of each cell view.
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_image_select, null);
			holder = new OpusViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.isselected = (ImageView) convertView.findViewById(R.id.isselected);
			convertView.setTag(holder);
		} else {
			holder = (OpusViewHolder) convertView.getTag();
		}
		OpusModel model = list.get(position);
		Picasso.with(context).load(HttpHelper.genUrl(model.getImg()))
				.placeholder(R.drawable.pic_default_small).into(holder.image);
		// Outside edit mode the mark is GONE, so a recycled cell loses a mark left over from edit
		// mode.
		if (isEdit) {
			holder.isselected.setVisibility(View.VISIBLE);
			holder.isselected.setImageResource(model.isSelected() ? R.drawable.check : R.drawable.uncheck);
		} else {
			holder.isselected.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holder stored as each cell's tag and reused when the cell view is recycled.
	 */
	public static class OpusViewHolder {
		public ImageView image;
		public ImageView isselected;
	}
}
