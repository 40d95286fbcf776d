/*
 * Describes one group-feed post as a row that the xUtils database annotations map to table _info,
 * keyed by circle_id. A post has author, time, text, images, like and reply counts, comment and
 * like lists, and display flags. Only plain getters and setters exist, and nothing updates
 * likenums or replynums when the lists change, so the caller keeps them in step. The flags use
 * Boolean wrappers, so any flag without an initializer starts as null rather than false.
 */
package com.cyvovan.kongqueyun.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.Collection;

/**
 * The table name is given in the annotation, so renaming the class does not change the stored
 * table.
 */
@Table(name = "_info")
public class GroupInfoModel {

	/**
	 * Marks circle_id as the row key for the xUtils database.
	 */
	@Id
	private String circle_id;// 群助理记录id
	private String head_ico;// 发布人头像
	private String user_id;// 发布人ID
	private String name;// 个人姓名
	private String time;// 发布时间
	private int likenums;// 点赞数量
	private int replynums;// 回复条数
	private Collection<String> img_list;// 图片地址列表
	private Collection<GroupInfoReplyModel> commend_list;// 点评列表
	private String content;// 文字内容
	/**
	 * Only islike and lashen have defaults (false and true). send_fail and open_all_replys start
	 * null, so unboxing them in a condition throws NullPointerException until they are set.
	 */
	private Boolean islike = false;// 是否赞过
	private Boolean lashen = true;// 是否应该拉伸
	private Collection<GroupInfoReplyModel> enjoy_list;// 认证人点赞列表
	private Boolean send_fail;// 是否由于网络原因发送失败
	private String img;// 时候发送失败，网络发送失败本地图片
	private Boolean open_all_replys;// 是否展开所有回复

	public Boolean getLashen() {
		return lashen;
	}

	public void setLashen(Boolean lashen) {
		this.lashen = lashen;
	}

	public String getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(String circle_id) {
		this.circle_id = circle_id;
	}

	public String getHead_ico() {
		return head_ico;
	}

	public void setHead_ico(String head_ico) {
		this.head_ico = head_ico;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getLikenums() {
		return likenums;
	}

	public void setLikenums(int likenums) {
		this.likenums = likenums;
	}

	public int getReplynums() {
		return replynums;
	}

	public void setReplynums(int replynums) {
		this.replynums = replynums;
	}

	public Collection<String> getImg_list() {
		return img_list;
	}

	public void setImg_list(Collection<String> img_list) {
		this.img_list = img_list;
	}

	public Collection<GroupInfoReplyModel> getCommend_list() {
		return commend_list;
	}

	public void setCommend_list(Collection<GroupInfoReplyModel> commend_list) {
		this.commend_list = commend_list;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Boolean getIslike() {
		return islike;
	}

	public void setIslike(Boolean islike) {
		this.islike = islike;
	}

	public Collection<GroupInfoReplyModel> getEnjoy_list() {
		return enjoy_list;
	}

	public void setEnjoy_list(Collection<GroupInfoReplyModel> enjoy_list) {
		this.enjoy_list = enjoy_list;
	}
	/**
	 * May return null; Boolean.TRUE.equals(getSend_fail()) avoids an unboxing failure.
	 */
	public Boolean getSend_fail() {
		return send_fail;
	}

	public void setSend_fail(Boolean send_fail) {
		this.send_fail = send_fail;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public Boolean getOpen_all_replys() {
		return open_all_replys;
	}

	public void setOpen_all_replys(Boolean open_all_replys) {
		this.open_all_replys = open_all_replys;
	}
	

}
