/*
 * One gallery photo: its file path and whether the grid has it checked.
 */
package com.cyvovan.kongqueyun.model;

/***
 * 本地相片
 */
public class ImageItem {

	public String imagePath;// 文件路径

	public boolean isSelected = false;

}
