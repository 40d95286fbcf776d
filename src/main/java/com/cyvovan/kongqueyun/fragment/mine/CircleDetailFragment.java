/*
 * Shows one circle post, found by the circle_id argument, in the fragment_group list layout.
 * initData starts an asynchronous circleDetail request and turns pull-to-refresh off. When the
 * response arrives with suc true, the data object is copied into a new GroupInfoModel with its
 * img_list, enjoy_list and commend_list. That model is wrapped in a one-item list and handed to
 * GroupAdapter. Nothing is shown if suc is false.
 */
package com.cyvovan.kongqueyun.fragment.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvovan.kongqueyun.R;
import com.cyvovan.kongqueyun.adapter.GroupAdapter;
import com.cyvovan.kongqueyun.fragment.SubFragment;
import com.cyvovan.kongqueyun.helper.HttpHelper;
import com.cyvovan.kongqueyun.helper.MyHttpCallBack;
import com.cyvovan.kongqueyun.model.GroupInfoModel;
import com.cyvovan.kongqueyun.model.GroupInfoReplyModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.meg7.widget.CustomShapeImageView;

import java.util.ArrayList;
import java.util.List;

/*
 * 信息详情
 * circle_id:String 说说编号 
 */
public class CircleDetailFragment extends SubFragment {
	
	@ViewInject(R.id.lv_group)
	private PullToRefreshListView lv_group;
	
	@ViewInject(R.id.header_imgview)
	private CustomShapeImageView header_imgview;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_praise)
	private TextView tv_praise;
	@ViewInject(R.id.img_hair)
	private TextView img_hair;
	GroupInfoModel model;
	
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		title="信息详情";
		View v = inflater.inflate(R.layout.fragment_group, null);
		return v;
	}
	
	@Override
	protected void initData() {
		super.initData();
		String id=getArguments().getString("circle_id");
		LoadCircleDetail(id);
		System.out.println(id);
		// With pull-to-refresh off, the detail is loaded only once per initData.
		lv_group.setMode(PullToRefreshBase.Mode.DISABLED);
	}
	/**
	 * Each call stores a fresh GroupInfoModel in the field, while the parsed post is built in a
	 * separate local object.
	 */
	private void LoadCircleDetail(String circle_id){
		model=new GroupInfoModel();
		HttpHelper.getInstance().circleDetail(circle_id, new MyHttpCallBack(){
			@Override
			public void onJsonRet(JsonObject obj) {
				super.onJsonRet(obj);
				boolean suc=obj.get("suc").getAsBoolean();
				if(suc){
					// Each key read from data and from the array items must exist. get returns
					// null for an absent key, and the getAs call that follows then fails.
					JsonObject data=obj.get("data").getAsJsonObject();
					System.out.println(data);
					if(data!=null){
						GroupInfoModel model=new GroupInfoModel();
						model.setHead_ico(data.get("head_ico").getAsString());
						model.setUser_id(data.get("user_id").getAsString());
						model.setName(data.get("name").getAsString());
						model.setTime(data.get("time").getAsString());
						model.setContent(data.get("content").getAsString());
						model.setCircle_id(data.get("circle_id").getAsString());
						model.setImg(data.get("img").getAsString());
						JsonArray img_list = data.get("img_list").getAsJsonArray();
						List<String> listS = new ArrayList<String>();
						// img_list items are objects, and only their img field is kept, in order.
						// For example, [{img:a},{img:b}] gives [a, b].
						for(JsonElement e:img_list){
							JsonObject o = (JsonObject)e;
							String img=o.get("img").getAsString();
							listS.add(img);
						}
						model.setImg_list(listS);
						
						JsonArray enjoy_list = data.get("enjoy_list").getAsJsonArray();
						List<GroupInfoReplyModel> listR =new ArrayList<GroupInfoReplyModel>();
						// enjoy_list entries carry only user_id, name and commend_id, so content
						// and time stay unset.
						for(JsonElement e:enjoy_list){
							JsonObject o = (JsonObject)e;
							GroupInfoReplyModel replyModel=new GroupInfoReplyModel();
							replyModel.setUser_id(o.get("user_id").getAsString());
							replyModel.setName(o.get("name").getAsString());
							replyModel.setCommend_id(o.get("commend_id").getAsInt());
							listR.add(replyModel);
						}
						model.setEnjoy_list(listR);
						
						JsonArray commend_list = data.get("commend_list").getAsJsonArray();
						List<GroupInfoReplyModel> listC= new ArrayList<GroupInfoReplyModel>();
						// commend_list entries also carry content and time, read as strings, while
						// commend_id is read as an int.
						for(JsonElement e:commend_list){
							JsonObject o = (JsonObject)e;
							GroupInfoReplyModel replyModel=new GroupInfoReplyModel();
							replyModel.setCommend_id(o.get("commend_id").getAsInt());
							replyModel.setContent(o.get("content").getAsString());
							replyModel.setName(o.get("name").getAsString());
							replyModel.setTime(o.get("time").getAsString());
							replyModel.setUser_id(o.get("user_id").getAsString());
							listC.add(replyModel);
						}
						model.setCommend_list(listC);
						// GroupAdapter takes a list, so the single post is wrapped in a
						// one-element list, and the fragment itself is passed along.
						List<GroupInfoModel> circle_list=new ArrayList<GroupInfoModel>();
						circle_list.add(model);
						GroupAdapter adapter = new GroupAdapter(getActivity(), circle_list, CircleDetailFragment.this);
						lv_group.setAdapter(adapter);
					}
				}
			}
		});
	}
	
}
