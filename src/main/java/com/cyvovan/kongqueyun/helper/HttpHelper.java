/*
 * Android service that also acts as the app's network gateway: once created it stores itself in a
 * static field, and callers reach it through getInstance to call one request method per server
 * action. Each request method fills an HttpParams body, adds the session fields through
 * wrapHttpParams (all except addDevice do), builds the address with genUrl from a controller and
 * an action, and hands off to post. post sends the form on one shared HttpUtils client and turns
 * the reply into a JsonObject carrying a boolean suc. It then calls the callback's onJsonRet and
 * afterwards onFinish. getInstance returns null until the service has been created or bound.
 */
package com.cyvovan.kongqueyun.helper;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.cyvovan.kongqueyun.constant.MESSAGE;
import com.cyvovan.kongqueyun.model.GroupInfoModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class HttpHelper extends Service {
    private final String TAG = "HttpHelper";
    /**
     * Set in onCreate and again when a client asks the binder for the service; being static it is
     * reachable from any class without a binding, but it stays null until either happens.
     */
    private static HttpHelper instance;

    public static HttpHelper getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public class LocalBinder extends Binder {
        public HttpHelper getService() {
            // Refreshes the static handle, so a bound client and getInstance see the same object.
            instance = HttpHelper.this;
            return HttpHelper.this;
        }
    }

    /**
     * One binder per service object, handed to every client that binds.
     */
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Server base address, read once when the class loads; a JVM system property of this name
     * overrides the default.
     */
    private static String host = System.getProperty("kongqueyun.host", "http://www.service-host.example");

    public static String genUrl(String staticSrc) {
        if (TextUtils.isEmpty(staticSrc)) {
            staticSrc = null;
        } else if (!staticSrc.startsWith("file://")) {
            staticSrc = String.format("%s/%s", host, staticSrc);
        }
        return staticSrc;
    }

    /**
     * Puts controller and action into the query unescaped: app_login and index give
     * host/index.php?controller=app_login&action=index. Because nothing is escaped, extra query
     * pairs can ride in through the action, as spreadLink and spreadGroupInfo do.
     */
    public static String genUrl(String controller, String action) {
        return String.format("%s/index.php?controller=%s&action=%s", host,
                controller, action);
    }

    /**
     * Adds the session fields: the stored token and user id (empty strings before login), the
     * app's version name and a fixed dt of 0. Every request method here except addDevice calls
     * this before post.
     */
    public void wrapHttpParams(HttpParams params) {
        params.addBodyParameter("token", ResHelper.getInstance(this).getToken());
        try {
            // The version name comes from the installed package; if the lookup fails, 1.0.0 is
            // sent instead so the field is still present.
            params.addBodyParameter("v", this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            params.addBodyParameter("v", "1.0.0");
            e.printStackTrace();
        }
        params.addBodyParameter("user_id",
                ResHelper.getInstance(this).getUserid());
        params.addBodyParameter("dt", "0");
    }

    /**
     * A single client shared by all requests of this service.
     */
    private final HttpUtils postHttp = new HttpUtils();

    /**
     * Delivers each outcome as a JsonObject with a suc flag. A reply is parsed and rewritten; a
     * transport failure becomes {suc:false, msg}. In both paths the callback gets onJsonRet and
     * then onFinish. With a null callback a reply is not parsed and nothing is called back.
     */
    private void post(final String url, HttpParams params, final MyHttpCallBack callback) {
        postHttp.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        if (callback != null) {
                            JsonObject obj = null;
                            try {
                                // Malformed text lands in the JsonSyntaxException branch, giving
                                // msg 数据解析失败. Valid JSON that is not an object fails this cast and
                                // goes to the generic branch, giving msg 发生异常.
                                obj = (JsonObject) new JsonParser().parse(responseInfo.result);

                                // A reply without a code field throws here and is reported through
                                // the generic catch with suc false.
                                String code = obj.get("code").getAsString();
                                // code is removed so callers see suc instead: 1 gives true, 0
                                // gives false, and 2 gives false plus a broadcast. Any other code
                                // adds no suc property.
                                obj.remove("code");
                                if (TextUtils.equals(code, "1")) {
                                    obj.addProperty("suc", true);
                                } else if (TextUtils.equals(code, "0")) {
                                    obj.addProperty("suc", false);
                                } else if (TextUtils.equals(code, "2")) {
                                    //token 失效
                                    obj.addProperty("suc", false);
                                    // Code 2 also tells the rest of the app through a
                                    // TOKEN_INVALID broadcast, sent from the static instance.
                                    Intent intent = new Intent(MESSAGE.TOKEN_INVALID);
                                    getInstance().sendBroadcast(intent);
                                }
                            } catch (JsonSyntaxException e) {
                                obj = new JsonObject();
                                obj.addProperty("suc", false);
                                obj.addProperty("msg", "数据解析失败");
                                e.printStackTrace();
                            } catch (Exception e) {
                                obj = new JsonObject();
                                obj.addProperty("suc", false);
                                obj.addProperty("msg", "发生异常");
                                e.printStackTrace();
                            } finally {
                                // The callback's onJsonRet runs here with either the rewritten
                                // reply or the error object built in a catch, before the logging
                                // and onFinish below.
                                if (obj != null) {
                                    callback.onJsonRet(obj);
                                }
                            }
                            Log.e(TAG, url);
                            Log.e(TAG, obj.toString());
                            // onFinish follows onJsonRet on both the success and the failure path,
                            // so cleanup placed there runs after the result is handled.
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.e(TAG, url);
                        Log.e(TAG, msg);
                        if (callback != null) {

                            JsonObject obj = new JsonObject();
                            obj.addProperty("suc", false);
                            obj.addProperty("msg", msg);
                            callback.onJsonRet(obj);
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * Sends the user name and password as given, together with the session fields, whose token and
     * user id are empty before a first login.
     */
    public void doLogin(String userid, String password,
                        MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("username", userid);
        params.addBodyParameter("password", password);
        wrapHttpParams(params);
        String url = genUrl("app_login", "index");
        post(url, params, callback);
    }

    /**
     * Registers a push device with these four fields only; no token, user id or version is added.
     */
    public void addDevice(String device_token, String alias, String alias_type,
                          String device_type, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("device_token", device_token);
        params.addBodyParameter("alias", alias);
        params.addBodyParameter("alias_type", alias_type);
        params.addBodyParameter("device_type", device_type);
        String url = genUrl("app_notify", "add_device");
        post(url, params, callback);
    }

    /**
     * 获取分数
     */
    public void getScoreStatWithFinishedBlock(MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        wrapHttpParams(params);
        String url = genUrl("app_achievement", "index_data");
        post(url, params, callback);
    }

    /**
     * 个人分润统计
     */
    public void getfenyongStat(String month, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("month", month);
        wrapHttpParams(params);
        String url = genUrl("app_achievement", "fenyong_census_month");
        post(url, params, callback);
    }

    /**
     * 个人分润列表
     */
    public void getfenyongListOfMonth(String month, int page, int pagesize, MyHttpCallBack callback) {
        // Page and page size go out as decimal text: page 2 of size 20 is sent as 2 and 20.
        HttpParams params = new HttpParams();
        params.addBodyParameter("month", month);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("page_siae", pagesize + "");
        wrapHttpParams(params);
        String url = genUrl("app_achievement", "fenyong_list_month");
        post(url, params, callback);
    }

    /**
     * 个人分润列表
     */
    public void getfenyongList(String month, int type, int page, int pagesize, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("month", month);
        params.addBodyParameter("type", type + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("page_siae", pagesize + "");
        wrapHttpParams(params);
        String url = genUrl("app_achievement", "fenyong_list");
        post(url, params, callback);
    }

    /**
     * 获取用户销售列表
     */
    public void getCustomerSalesList(String month, int type, int page, int pagesize, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("month", month);
        params.addBodyParameter("type", type + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("page_siae", pagesize + "");
        wrapHttpParams(params);
        String url = genUrl("app_achievement", "client_sales_list");
        post(url, params, callback);
    }

    /**
     * 获取验证项目列表
     */
    public void getProjList(String month, int type, int page, int pagesize, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("month", month);
        params.addBodyParameter("type", type + "");
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("page_siae", pagesize + "");
        wrapHttpParams(params);
        String url = genUrl("app_achievement", "service_list");
        post(url, params, callback);
    }

    /**
     * 获取客户列表
     */
    public void getCustomerListWithFinishedBlock(MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        wrapHttpParams(params);
        String url = genUrl("app_client", "client_list");
        post(url, params, callback);
    }

    /**
     * 通讯录导入服务器
     */
    public void importContact(JsonArray array, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        // The whole array travels as one JSON text field named clients rather than as separate
        // fields.
        params.addBodyParameter("clients", array.toString());
        wrapHttpParams(params);
        String url = genUrl("app_client", "set_clients");
        post(url, params, callback);
    }

    /**
     * 更新回访时间
     */
    public void updatePayReturnVisitTime(String uid, int type, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("client_id", uid);
        // The int type is sent as its decimal text.
        params.addBodyParameter("type", type + "");
        wrapHttpParams(params);
        String url = genUrl("app_client", "update_visit");
        post(url, params, callback);
    }

    /**
     * 获取销售记录
     *
     * @param client_uid 用户ID
     * @param page       页码
     * @param pagesize   每页条数
     */
    public void getSalesRecords(String client_uid, int page, int pagesize, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("client_id", client_uid);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("page_siae", pagesize + "");
        wrapHttpParams(params);
        String url = genUrl("app_client", "client_sales_log");
        post(url, params, callback);
    }

    /**
     * 获取评论记录
     */
    public void getCommentRecords(String client_uid, int page, int pagesize, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("client_id", client_uid);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("page_size", pagesize + "");
        wrapHttpParams(params);
        String url = genUrl("app_client", "client_comment_log");
        post(url, params, callback);
    }

    /**
     * 获取消息数量
     */
    public void getMsgNumWithFinishedBlock(MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        wrapHttpParams(params);
        String url = genUrl("app_circle", "get_msg_num");
        post(url, params, callback);
    }

    /**
     * 最新消息
     */
    public void getNewMsgListWithFinishedBlock(MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        wrapHttpParams(params);
        String url = genUrl("app_circle", "new_msg_list");
        post(url, params, callback);
    }

    /**
     * 信息列表
     */
    public void getInfoList(int pagesize, int slide, String infoId,
                            MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("circle_id", infoId);
        // A slide of 0 asks for up, and any other value asks for down.
        params.addBodyParameter("slide_type", slide == 0 ? "up" : "down");
        params.addBodyParameter("page_size", pagesize + "");
        // The saved device token is sent in addition to the session fields.
        params.addBodyParameter("device_token",
                ResHelper.getInstance(this).getDeviceToken());
        wrapHttpParams(params);
        String url = genUrl("app_circle", "circle_list");
        post(url, params, callback);
    }

    /**
     * 发布信息
     */
    public void compose(GroupInfoModel infoM, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("content", infoM.getContent());

        // Images are attached as multipart files named img1, img2 and so on, counting only paths
        // that are real files: for the paths [missing, a, b], a goes as img1 and b as img2.
        int i = 1;
        for (String filepath : infoM.getImg_list()) {
            File file = new File(filepath);
            if (file.isFile()) {
                params.addBodyParameter("img" + (i++), file);
            }
        }

        wrapHttpParams(params);
        String url = genUrl("app_circle", "circle_apply");
        post(url, params, callback);
    }

    /**
     * 点赞
     */
    public void likeInfo(String infoId, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("circle_id", infoId);
        wrapHttpParams(params);
        String url = genUrl("app_circle", "circle_enjoy_add");
        post(url, params, callback);
    }

    /**
     * 取消点赞
     */
    public void cancelLikeInfo(String infoId, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("circle_id", infoId);
        wrapHttpParams(params);
        String url = genUrl("app_circle", "circle_enjoy_del");
        post(url, params, callback);
    }

    /**
     * 获取信息明细
     */
    public void circleDetail(String infoId, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("circle_id", infoId);
        wrapHttpParams(params);
        String url = genUrl("app_circle", "circle_detail");
        post(url, params, callback);
    }

    /**
     * 信息回复
     */
    public void commentInfo(String circle_id, String commend_id,
                            String atUserids, String content, String reply_uid, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("circle_id", circle_id);
        params.addBodyParameter("commend_id", commend_id);
        params.addBodyParameter("content", content);
        // reply_uid is sent under the field name, and the mention list under ats, each as passed
        // in.
        params.addBodyParameter("ats", atUserids);
        params.addBodyParameter("name", reply_uid);
        wrapHttpParams(params);
        String url = genUrl("app_circle", "circle_commend_add");
        post(url, params, callback);
    }

    /**
     * 删除回复
     */
    public void deleteComment(String commend_id, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("commend_id", commend_id);
        wrapHttpParams(params);
        String url = genUrl("app_circle", "circle_commend_del");
        post(url, params, callback);
    }

    /**
     * 删除信息
     */
    public void deleteInfo(String infoId, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("circle_id", infoId);
        wrapHttpParams(params);
        String url = genUrl("app_circle", "circle_del");
        post(url, params, callback);
    }

    /**
     * 加入信息作品集
     */
    public void setOpus(String infoId, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("circle_id", infoId);
        wrapHttpParams(params);
        String url = genUrl("app_circle", "set_opus");
        post(url, params, callback);
    }

    /**
     * 更新用户个人信息
     */
    public void updateUserInfo(String property, String value,
                               MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("key", property);
        params.addBodyParameter("val", value);
        wrapHttpParams(params);
        String url = genUrl("app_user", "update_info");
        post(url, params, callback);
    }

    /**
     * 更新头像
     */
    public void updateUserHeader(File file, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        // The picture is attached as a multipart file under head_ico.
        params.addBodyParameter("head_ico", file);
        wrapHttpParams(params);
        String url = genUrl("app_user", "update_head_ico");
        post(url, params, callback);
    }

    /**
     * 获取信息列表
     */
    public void getMyInfoList(String uid, int page, int pagesize,
                              MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("page_size", pagesize + "");
        wrapHttpParams(params);
        String url = genUrl("app_user", "my_circle_list");
        post(url, params, callback);
    }

    /**
     * 获取作品集列表
     */
    public void getOpusList(String uid, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("uid", uid);
        // Always asks for page 0, and no page size is sent.
        params.addBodyParameter("page", "0");
        wrapHttpParams(params);
        String url = genUrl("app_user", "opus_list");
        post(url, params, callback);
    }

    /**
     * 作品集删除
     */
    public void deleteOpus(String opus_ids, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("opus_list", opus_ids);
        wrapHttpParams(params);
        String url = genUrl("app_user", "opus_del");
        post(url, params, callback);
    }

    /**
     * 请求用户明细
     */
    public void getUserDetail(String uid, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("uid", uid);
        wrapHttpParams(params);
        String url = genUrl("app_user", "hairstylist_detail");
        post(url, params, callback);
    }

    /**
     * 关于我们页面地址
     */
    public String aboutUrl() {
        // Only builds the address; no request is made.
        String url = genUrl("app_user", "about_us");
        return url;
    }

    /**
     * 修改密码
     */
    public void modifyPassword(String oldMD5Pwd, String newMD5Pwd,
                               MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        // Both values are sent as given; no hashing happens in this method.
        params.addBodyParameter("old_password", oldMD5Pwd);
        params.addBodyParameter("new_password", newMD5Pwd);
        wrapHttpParams(params);
        String url = genUrl("app_user", "modify_password");
        post(url, params, callback);
    }

    /**
     * 发送意见
     */
    public void sendOpinion(String content, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("content", content);
        wrapHttpParams(params);
        String url = genUrl("app_user", "send_opinion");
        post(url, params, callback);
    }

    /**
     * 绑定设备
     */
    public void bindDevice(String deviceToken, MyHttpCallBack callback) {
        HttpParams params = new HttpParams();
        params.addBodyParameter("device_token", deviceToken);
        wrapHttpParams(params);
        String url = genUrl("app_user", "bind_device");
        post(url, params, callback);
    }

    /**
     * 推广
     */
    public String spreadLink() {
        // Appends the stored user id to the action so the link carries it as an extra query pair:
        // user 42 gives action=extend&user_id=42. Before login the id is empty, leaving user_id=
        // with no value.
        String url = genUrl("app_user", "extend&user_id="
                + ResHelper.getInstance(this).getUserid());
        return url;
    }

    /**
     * 推广动态
     */
    public String spreadGroupInfo(String infoId) {
        // Adds two extra query pairs the same way: info 7 and user 42 give
        // action=circle_share&circle_id=7&user_id=42. Neither value is escaped.
        String url = genUrl("app_user", "circle_share&circle_id=" + infoId
                + "&user_id=" + ResHelper.getInstance(this).getUserid());
        return url;
    }
}
