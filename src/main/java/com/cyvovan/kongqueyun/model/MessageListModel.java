/*
 * Plain holder for one like-or-comment notice on a post, set field by field and read back for
 * display. Every field is a String except type, which is an int.
 */
package com.cyvovan.kongqueyun.model;

/**
 * 新消息：type 0 为点赞，其它为评论
 */
public class MessageListModel {
	private String circle_id;// 说说编号
	private String circle_img;// 说说图片
	/**
	 * A String here, whereas GroupInfoReplyModel keeps its comment id as an int.
	 */
	private String commend_id;// 评论编号
	private String content;// 评论内容
	private String head_ico;// 头像
	private String name;// 姓名
	private String time;// 时间
	/**
	 * Defaults to 0 when never set, which the class rule reads as a like.
	 */
	private int type;// 消息类型
	private String uid;// 发消息人ID

	public String getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(String circle_id) {
		this.circle_id = circle_id;
	}

	public String getCircle_img() {
		return circle_img;
	}

	public void setCircle_img(String circle_img) {
		this.circle_img = circle_img;
	}

	public void setCommend_id(String commend_id) {
		this.commend_id = commend_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHead_ico() {
		return head_ico;
	}

	public void setHead_ico(String head_ico) {
		this.head_ico = head_ico;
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
