/*
 * Edits one text property of the user, described by a UserPropertyModel that holds its display
 * name, property key and content. The model comes from the constructor or, after recreation, from
 * saved state. initData sets the title and the cannotnull flag, initWidget fills the field, and
 * onResume wires the save button. Saving sends the property to the server; on success it rewrites
 * that column in the local user row and pops the page.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.model.UserPropertyModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.cyvovan.kongqueyun.widget.ClearableEditText;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;

public class EditUserPropertyFragment extends SubFragment {

	private final String TAG = "EditUserPropertyFragment";
	private View mFragmentView;
	@ViewInject(R.id.property_editText)
	private ClearableEditText editText;
	
	private UserPropertyModel userPropertyM;
	/**
	 * Read from the cannotnull argument. Without arguments it is false, so an empty value can be
	 * saved.
	 */
	private Boolean canNotBeNull;
	
	/**
	 * Used when the system recreates the page; onRestoreState then brings the property back.
	 */
	public EditUserPropertyFragment(){
	}

	public EditUserPropertyFragment(UserPropertyModel userPropertyM){
		this.userPropertyM = userPropertyM;
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		// Uses the same key as onSaveState, so a recreated page gets back the model it was
		// showing.
		userPropertyM = (UserPropertyModel) savedInstanceState.getSerializable("userPropertyM");
	}

	@Override
	protected void onSaveState(Bundle outState) {
		super.onSaveState(outState);
		outState.putSerializable("userPropertyM", userPropertyM);
	}
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		mFragmentView = inflater.inflate(R.layout.fragment_mine_edituserinfo_property, container, false);
		return mFragmentView;
	}

	@Override
	public void initData() {
		title = "编辑" + userPropertyM.getName();
		if(getArguments() == null){
			canNotBeNull = false;
		}else{
			canNotBeNull = getArguments().getBoolean("cannotnull", false);
		}
		super.initData();
	}

	@Override
	protected void initWidget(View parentView) {
		editText.setText(userPropertyM.getContent());
		// Setting the selection at the text length puts the cursor after the last character, for
		// example 5 for a five-character value.
		editText.setSelection(editText.getText().length());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		setRightBarItem(R.drawable.save_btn);
		showRightBarItem(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.d(TAG, "保存");
				final Editable value = editText.getText();
				// isEmpty counts only a value with no characters. A value of only spaces counts as
				// non-empty and is sent.
				if(canNotBeNull && TextUtils.isEmpty(value)){
					CommonUtil.displayToast(getActivity(), userPropertyM.getName() + " 不能为空");
				}else{
					hideKeyBoard();
					final ProgressDialog dialog = CommonUtil.getprogress(getActivity(), "提交中...", true);
					// The model is updated before the request, so it holds the new text even if
					// the server rejects it.
					userPropertyM.setContent(value.toString());
					HttpHelper.getInstance().updateUserInfo(userPropertyM.getProperty(), userPropertyM.getContent(), new MyHttpCallBack(){
						@Override
						public void onJsonRet(JsonObject obj) {
							Boolean suc = obj.get("suc").getAsBoolean();
							if(suc){
								CommonUtil.displayToast(getActivity(), "更新成功");
								DbUtils db = DbUtils.create(activity);
								try {
									Table table = Table.get(db, EditUserInfoFragment.userM.getClass());
									String content = String.valueOf(userPropertyM.getContent());
									// The statement is built from table metadata, and the property
									// key must name a column of the user table. For example,
									// property nick gives UPDATE <table> SET nick=? WHERE <id
									// column>=?, bound to the new content and to the id of
									// EditUserInfoFragment.userM. Only the database row changes
									// here.
									String sql = String.format("UPDATE %s SET %s=? WHERE %s=?", table.tableName, userPropertyM.getProperty(), table.id.getColumnName());
									db.execNonQuery(new SqlInfo(sql, content, table.id.getColumnValue(EditUserInfoFragment.userM)));
								} catch (DbException e) {
									e.printStackTrace();
								}
								popFragment();
							}else{
								CommonUtil.displayToast(getActivity(), "更新失败");
							}
						}
						@Override
						public void onFinish() {
							// The progress dialog opened before the request is closed here rather
							// than in onJsonRet.
							if(dialog != null){
								dialog.dismiss();
							}
						}
					});
				}
			}});
			
	}
}
