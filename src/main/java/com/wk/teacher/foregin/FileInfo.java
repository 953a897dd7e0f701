/*
 * Mutable record of one file's metadata for listing, with a selection flag, database id and a
 * Count starting at zero.
 */
package com.wk.teacher.foregin;

public class FileInfo{
	public long ModifiedDate;
	public boolean IsDir;
	public String fileName;
	public long fileSize;
	public boolean canRead;
	public boolean canWrite;
	public boolean isHidden;
	public String filePath;
	public boolean Selected;// 选中状态
	public long dbId;
	public int Count=0;
}
