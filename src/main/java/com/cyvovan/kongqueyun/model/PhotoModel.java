/*
 * Carries one photo record as seven strings: its id, a list thumbnail address, a full-size
 * address, the owner, the album id and name, and the creation time. Values are stored as given
 * with no parsing, so ids and times stay text. opus_id here is a String, while OpusModel keeps its
 * id as an int.
 */
package com.cyvovan.kongqueyun.model;

public class PhotoModel {
	private String opus_id;// 作品id
	private String img;// 用于列表的缩略图地址
	private String img_full;// 用于预览的完整图地址
	private String userid;
	private String album_id;
	private String album_name;
	private String create_time;

	public String getOpus_id() {
		return opus_id;
	}

	public void setOpus_id(String opus_id) {
		this.opus_id = opus_id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImg_full() {
		return img_full;
	}

	public void setImg_full(String img_full) {
		this.img_full = img_full;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(String album_id) {
		this.album_id = album_id;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/**
	 * Takes the seven values in field order. Every parameter is a String, so mixing up img and
	 * img_full or album_id and album_name compiles without error.
	 */
	public PhotoModel(String opus_id, String img, String img_full,
			String userid, String album_id, String album_name, String create_time) {
		super();
		this.opus_id = opus_id;
		this.img = img;
		this.img_full = img_full;
		this.userid = userid;
		this.album_id = album_id;
		this.album_name = album_name;
		this.create_time = create_time;
	}

	/**
	 * Leaves every field null, to be filled by setters.
	 */
	public PhotoModel() {
		super();
	}

	@Override
	public String toString() {
		return "PhotoModel [opus_id=" + opus_id + ", img=" + img + ", img_full="
				+ img_full + ", userid=" + userid + ", album_id=" + album_id
				+ ", album_name=" + album_name + ", create_time=" + create_time
				+ "]";
	}

}
