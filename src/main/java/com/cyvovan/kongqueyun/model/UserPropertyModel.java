/*
 * One row of the profile list: the UserModel column key, its label, the current value and, for
 * image rows, a full URL. Only content can change after construction, and being Serializable, the
 * row can be put into a Bundle or Intent.
 */
package com.cyvovan.kongqueyun.model;

import java.io.Serializable;

/**
 * 用户资料的一项: property 是 UserModel 的列名, name 是显示的标签
 */
public class UserPropertyModel implements Serializable {
	private String property;// 列名
	private String name;// 标签
	private String content;// 内容
	private String imgurl;// 完整图片地址(二维码)

	public UserPropertyModel(String property, String name, String content, String imgurl) {
		this.property = property;
		this.name = name;
		this.content = content;
		this.imgurl = imgurl;
	}

	public String getProperty() {
		return property;
	}

	public String getName() {
		return name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgurl() {
		return imgurl;
	}
}
