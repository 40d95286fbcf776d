/*
 * A feedback screen that sends the user's typed text to the server and closes itself once the
 * server accepts it. Clicking the submit button is the only trigger. The text goes to
 * `HttpHelper.sendOpinion`, and the callback reads the reply's "suc" flag. Either way it shows a
 * toast, and it pops the fragment only on success.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.utils.CommonUtil;
import com.google.gson.JsonObject;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class SubmitAdviceFragment extends SubFragment {

	@ViewInject(R.id.edt_advice)
	private EditText edt_advice;

	@ViewInject(R.id.btn_submitAdvice)
	private Button btn_submitAdvice;

	@SuppressLint("InflateParams")
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View v = inflater.inflate(
				R.layout.fragment_mine_setting_submitadvice, null);
		title="意见反馈";
		return v;
	}

	/**
	 * xUtils binds this handler to the button through the annotation, so nothing in this class
	 * registers the listener itself.
	 */
	@OnClick(R.id.btn_submitAdvice)
	private void submitAdvice(View v) {
		// Leading and trailing whitespace is dropped before the text is sent; nothing is left, nothing is sent.
		String content = edt_advice.getText().toString().trim();
		if(!TextUtils.isEmpty(content)){
			HttpHelper.getInstance().sendOpinion(content, new MyHttpCallBack(){
				@Override
				public void onJsonRet(JsonObject obj) {
					super.onJsonRet(obj);
					// Only a true "suc" closes the screen; on false the text stays in the box so
					// the user can resend it.
					if(obj.get("suc").getAsBoolean()){
						CommonUtil.displayToast(activity, "发送成功~感谢您的支持!");
						popFragment();
					}else{
						CommonUtil.displayToast(activity, "发送失败,请稍后再试~!");
					}
				}
			});
		}
	}
}
