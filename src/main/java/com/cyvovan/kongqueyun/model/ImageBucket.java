/*
 * Public fields hold a folder name, its images and a count starting at zero.
 */
package com.cyvovan.kongqueyun.model;

import java.util.List;

/***
 * 本地相片文件夹对象，如：内存文件，SD卡文件
 */
public class ImageBucket {

	public String bucketName;
	
	public List<ImageItem> imageList;
	
	public int count = 0;

}
