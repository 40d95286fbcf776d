package com.cyvovan.kongqueyun.model;

/**
 * 短信模板: type "0".."3" (节日祝福, 生日祝福, 疏远提醒, 消费提醒); id is assigned by the database.
 */
public class SaveMessageModel {
	private int id;
	private String type;
	private String content;

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
