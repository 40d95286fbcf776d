/*
 * Callback that receives the chosen images' file paths, in one list, once an album selection
 * finishes.
 */
package com.cyvovan.kongqueyun.utils.lib.photo;

import java.util.List;

/**
 * 相册选择完成，paths 为所选图片的文件路径
 */
public interface PhotoSelectListener {
	void doPhotoSelected(List<String> paths);
}
