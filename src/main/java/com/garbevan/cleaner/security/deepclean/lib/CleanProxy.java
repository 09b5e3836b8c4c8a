/*
 * Callback interface a scanner uses to report found files, folders, pictures, cache sizes,
 * progress names and the completion of each scan pass.
 */
package com.garbevan.cleaner.security.deepclean.lib;

import java.io.File;

public interface CleanProxy {
	public void ScanDelDone();
	public void ScanDelFileCallBack(File information);
	public void ScanCacheCallBack(String pkg,long size);
	public void CacheCleanDone();
	public void ScanPicCallBack(File fd);
	public void ScanPicDone();
	public void ScanFileDone();
	public void ScanFileCallBack(File information , String suffix);
	public void FileNameCallBack(String filename);
	public void SoftTotal(int total);
}
