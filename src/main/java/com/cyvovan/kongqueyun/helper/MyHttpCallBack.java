package com.cyvovan.kongqueyun.helper;

import com.google.gson.JsonObject;

/**
 * HttpHelper的回调: obj holds "suc", "msg" on failure and the server's "data".
 */
public class MyHttpCallBack {

	public void onJsonRet(JsonObject obj) {
	}

	public void onFinish() {
	}
}
