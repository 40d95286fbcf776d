/*
 * Holds one artwork entry: a thumbnail address, an integer id, and a selection flag that is false
 * until setSelected changes it. toString prints all three.
 */
package com.cyvovan.kongqueyun.model;

public class OpusModel {
	private String img;//灰色缩略地址
	private int opus_id;//作品id
	private boolean isSelected = false;
	
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getOpus_id() {
		return opus_id;
	}
	public void setOpus_id(int opus_id) {
		this.opus_id = opus_id;
	}
	public boolean isSelected() {
		return isSelected;
	}
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	@Override
	public String toString() {
		return "OpusModel [img=" + img + ", opus_id=" + opus_id
				+ ", isSelected=" + isSelected + "]";
	}
	
}
