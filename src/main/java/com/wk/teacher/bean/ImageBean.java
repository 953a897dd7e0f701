/*
 * Describes one image folder by its name, the path of its first image and how many images it
 * holds.
 */
package com.wk.teacher.bean;

/** 相册文件夹：名称、第一张图片路径、图片数 */
public class ImageBean {

	private String folderName;
	private String topImagePath;
	/**
	 * The count is whatever the caller sets and is not tied to any list here, so it can differ
	 * from the folder's real contents.
	 */
	private int imageCounts;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getTopImagePath() {
		return topImagePath;
	}

	public void setTopImagePath(String topImagePath) {
		this.topImagePath = topImagePath;
	}

	public int getImageCounts() {
		return imageCounts;
	}

	public void setImageCounts(int imageCounts) {
		this.imageCounts = imageCounts;
	}
}
