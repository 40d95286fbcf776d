/*
 * Plain holder for one like or comment on a post; nothing here checks which fields a like or a
 * comment should fill, so unset Strings stay null.
 */
package com.cyvovan.kongqueyun.model;

/**
 * 说说的点赞或评论：点赞只有 user_id、name；评论另有 commend_id、content、time，回复时有被回复人 reply_name、reply_uid
 */
public class GroupInfoReplyModel {
	private String user_id;// 评论人ID
	private String name;// 评论人姓名
	/**
	 * An int, so it reads 0 when never set, as for a like.
	 */
	private int commend_id;// 评论编号
	private String content;// 评论内容
	private String time;// 评论时间
	private String reply_name;// 被回复人姓名
	private String reply_uid;// 被回复人ID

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

	public int getCommend_id() {
		return commend_id;
	}

	public void setCommend_id(int commend_id) {
		this.commend_id = commend_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReply_name() {
		return reply_name;
	}
}
