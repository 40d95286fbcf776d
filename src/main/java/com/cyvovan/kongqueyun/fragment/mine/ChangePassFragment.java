/*
 * Changes the signed-in user's password. initData reads the user row from the local xUtils
 * database by the stored user id. The confirm button checks the input against that row's MD5
 * password before it sends the request. When the server reports success, the new MD5 hash is
 * written back to the local row and the page pops; any failure only shows a toast.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.helper.ResHelper;
import com.cyvovan.kongqueyun.model.UserModel;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.JsonObject;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ChangePassFragment extends SubFragment {

	@ViewInject(R.id.edt_oldPass)
	private EditText edt_oldPass;
	@ViewInject(R.id.edt_newPass)
	private EditText edt_newPass;
	@ViewInject(R.id.edt_newPassAgain)
	private EditText edt_newPassAgain;
	@ViewInject(R.id.btn_confirmPass)
	private Button btn_confirmPass;
	private UserModel userM;
	@SuppressLint("InflateParams")
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		title="修改密码";
		View v = inflater.inflate(R.layout.fragment_mine_setting_changepass, null);
		return v;
	}
	
	@Override
	protected void initData() {
		super.initData();
		DbUtils db = DbUtils.create(getActivity());
		try {
			// If the lookup throws, userM keeps its earlier value, which is null on the first
			// load.
			userM = db.findById(UserModel.class, ResHelper.getInstance(getActivity()).getUserid());
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	@OnClick(R.id.btn_confirmPass)
	private void ConfirmPass(View v){
		// All three inputs are trimmed, so leading and trailing spaces never become part of a
		// password.
		String oldPass = edt_oldPass.getText().toString().trim();
		String newPass = edt_newPass.getText().toString().trim();
		String newPassAgain = edt_newPassAgain.getText().toString().trim();
		String oldMD5Pwd=userM.getPassword();
		
		if(!oldPass.isEmpty()&&!newPass.isEmpty()&&!newPassAgain.isEmpty()){
			// Only the hash is stored locally. For example, typing abc passes only if
			// getMD5String("abc") equals the saved password.
			if(!CommonUtil.getMD5String(oldPass).equals(oldMD5Pwd)){
				Toast.makeText(getActivity(),"原密码输入错误", Toast.LENGTH_SHORT).show();
			}else if(!newPass.equals(newPassAgain)){
				Toast.makeText(getActivity(),"新密码输入不一致,请重新输入", Toast.LENGTH_SHORT).show();
			}else{
				// The server gets the stored hash as the old password, which equals the hash of
				// what was typed, and the new password already hashed.
				HttpHelper.getInstance().modifyPassword(oldMD5Pwd,CommonUtil.getMD5String(newPass), new MyHttpCallBack(){
					@Override
					public void onJsonRet(JsonObject obj) {
						super.onJsonRet(obj);
						boolean suc=obj.get("suc").getAsBoolean();
						if(suc){
							userM.setPassword(CommonUtil.getMD5String(newPass));
							try {
								// Only the password column is updated; the other cached user
								// fields stay as they are.
								DbUtils.create(getActivity()).update(userM, "password");
							} catch (DbException e) {
								e.printStackTrace();
							}
							Toast.makeText(getActivity(),"修改密码成功", Toast.LENGTH_SHORT).show();
							popFragment();
						}else{
							Toast.makeText(getActivity(),"密码修改失败,请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}else {
			Toast.makeText(getActivity(),"输入框不能为空", Toast.LENGTH_SHORT).show();
		}
		
		
	}
}
