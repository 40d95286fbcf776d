/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it holds
 * text. A touch released over that icon empties it. It listens to its own text changes, so the
 * icon also follows setText.
 */
package com.cyvovan.kongqueyun.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.cyvovan.kongqueyun.R;

/**
 * 右侧带清除按钮的输入框, 有内容时显示按钮, 点击按钮清空
 */
public class ClearableEditText extends EditText implements TextWatcher {

	private Drawable clearDrawable;

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		clearDrawable = getResources().getDrawable(R.drawable.delete_ico);
		// setCompoundDrawables draws a drawable with the bounds it already has, so the icon needs
		// its intrinsic size here or it would not appear.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		addTextChangedListener(this);
		setClearIconVisible(false);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] ds = getCompoundDrawables();
		// Slot 2 is the right one; the other three slots are passed back unchanged, so drawables
		// set in the layout survive.
		setCompoundDrawables(ds[0], ds[1], visible ? clearDrawable : null, ds[3]);
	}

	/**
	 * getTotalPaddingRight includes the icon's width, so an x past width minus that value lands on
	 * the icon. For example, a width of 300 with 60 of total right padding clears for any x above
	 * 240.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起的位置落在清除按钮上就清空
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		setClearIconVisible(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
