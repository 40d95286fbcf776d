/*
 * Adapter for one page of an emoticon grid: it shows count entries of the shared
 * EmoticonsUtils.emoticonsText array from index start, and reports a tapped entry's absolute index
 * to the listener. Positions in getItem, getItemId and getView are all offset by start, so start +
 * count must stay within the array.
 */
package com.cyvovan.kongqueyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.utils.EmoticonsUtils;

/**
 * 表情面板的一页：从 start 起 count 个表情，点击回调 "<序号>f"
 */
public class EmoticonsGridAdapter extends BaseAdapter {

	public interface KeyClickListener {
		void KeyClickIndex(String index);
	}

	private Context context;
	private int start;
	private int count;
	private KeyClickListener listener;

	public EmoticonsGridAdapter(Context context, int start, int count, KeyClickListener listener) {
		this.context = context;
		this.start = start;
		this.count = count;
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return EmoticonsUtils.emoticonsText[start + position];
	}

	@Override
	public long getItemId(int position) {
		// The id is the absolute array index, not the position within this page.
		return start + position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view still carries the previous entry's text and listener, so both are reset
		// below for this position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.emoticons_item, null);
		}
		TextView item = (TextView) convertView.findViewById(R.id.item);
		item.setText(EmoticonsUtils.emoticonsText[start + position]);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index goes out as text with an f suffix: with start 21 and position 3 the
				// listener receives "24f", which GroupAdapter splits on f to get 24 back.
				listener.KeyClickIndex((start + position) + "f");
			}
		});
		return convertView;
	}
}
