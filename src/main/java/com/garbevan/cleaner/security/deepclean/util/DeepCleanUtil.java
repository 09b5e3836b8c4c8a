/*
 * Turns files, folders, APK archives and the stored thumbnail size into CleanItem list entries,
 * each with an icon, a display name, a description string and a byte size. getFileSuffix picks a
 * category from the last four characters of a path. createFileItem uses that category to choose
 * the icon and description, and hands APKs to createApkItem. createApkItem reads the archive's
 * label and icon through PackageManager and reuses icons from a per-instance cache keyed by label.
 * Some methods take resources from the constructor's Context and others from the Context passed
 * in.
 */
package com.garbevan.cleaner.security.deepclean.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.garbevan.cleaner.security.R;
import com.garbevan.cleaner.security.aisecurity.util.AppHelper;
import com.garbevan.cleaner.security.aisecurity.util.FileCopyUtil;
import com.garbevan.cleaner.security.deepclean.struct.CleanItem;
import com.garbevan.cleaner.security.deepclean.struct.FileSuffix;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DeepCleanUtil {
	private Context context = null;
	/**
	 * Icons read from APK archives, keyed by app label, so archives with the same label share the
	 * first icon loaded; entries are only ever added.
	 */
	private Map<String, Drawable> drawableCache;
	public DeepCleanUtil(Context context) {
		this.context = context;
		drawableCache = new HashMap<String,Drawable>();
	}

	/**
	 * 获得文件后缀
	 * 
	 * @param filePath
	 *            文件路径
	 * @return 文件后缀枚举
	 */
	public static FileSuffix getFileSuffix(String filePath) {
		// A null path is treated as an unknown type.
		if (filePath == null) {
			return FileSuffix.FILE_SUFFIX_OTHER;
		}
		int length = filePath.length();
		// Only the last four characters count, case-folded: "a.APK" gives ".apk", and "temp"
		// matches any name ending in those letters, with or without a dot.
		String tmp = filePath.substring(length - 4, length);
		tmp = tmp.toLowerCase();
		if (tmp.equals(".apk")) {
			return FileSuffix.FILE_SUFFIX_APK;
		} else if (tmp.equals(".pic")) {
			return FileSuffix.FILE_SUFFIX_PIC;
		} else if (tmp.equals(".log") || tmp.equals(".tmp") || tmp.equals("temp")) {
			return FileSuffix.FILE_SUFFIX_LOG;
		} else if (tmp.equals(".mp3")) {
			return FileSuffix.FILE_SUFFIX_MP3;
		} else if (tmp.equals(".mp4")) {
			return FileSuffix.FILE_SUFFIX_MP4;
		} else if (tmp.equals(".doc")) {
			return FileSuffix.FILE_SUFFIX_DOC;
		} else if (tmp.equals(".ppt")) {
			return FileSuffix.FILE_SUFFIX_PPT;
		} else if (tmp.equals(".pdf")) {
			return FileSuffix.FILE_SUFFIX_PDF;
		} else if (tmp.equals(".zip") || tmp.equals(".rar") ) {
			return FileSuffix.FILE_SUFFIX_ZIP;
		}
		// Anything unmatched, such as "x.jpeg" whose tail is "jpeg", falls to OTHER; THUM and
		// FOLDER are never returned here.
		return FileSuffix.FILE_SUFFIX_OTHER;
	}
	
	/**
	 * 创建缩略图垃圾列表项
	 * 
	 * @return 缩略图列表项
	 */
	public CleanItem createThumbnailItem(Context context, int offset) {
		CleanItem clean = null;
		// The thumbnail size comes from a stored preference, read with the Context argument, and
		// defaults to 0.
		long thumbSize = AppHelper.getPreferences(
				context, "DCLEAN_THUM_SIZE", 0L);
		// When no positive size is recorded, no item is built and null is returned, so callers
		// must handle null.
		if (thumbSize > 0) {
			Drawable icon = this.context.getResources().getDrawable(
					R.drawable.file_icon_image);
			String name = "Thumbnail";
			String path = this.context.getResources().getString(
					R.string.dc_desc_thumbnail);
			clean = new CleanItem(icon, name, path, thumbSize,offset);
		}
		return clean;
	}

	/**
	 * 利用APK文件创建清理项列表
	 * 
	 * @param context
	 *            上下文对象
	 * @param file
	 *            文件对象
	 * @return 清理列表项
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	public  CleanItem createApkItem(Context context, File file,  int offset) {
		if (file == null) {
			return null;
		}
		String name = null;
		String path = null;
		Drawable icon = null;
		long size = 0;
		// The file's name, the generic APK icon and the APK description are defaults, kept if the
		// archive can't be parsed or any later step throws.
		size = file.length();
		icon = context.getResources().getDrawable(R.drawable.ic_apk_default);
		name = file.getName();
		path = context.getResources().getString(R.string.dc_desc_apk);
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(file.getCanonicalPath(),
					PackageManager.GET_ACTIVITIES);
			if (info != null) {
				ApplicationInfo appInfo = info.applicationInfo;
				// Pointing both source paths at the archive lets loadLabel and loadIcon read the
				// uninstalled package's resources from the file.
				appInfo.sourceDir = file.getCanonicalPath();
				appInfo.publicSourceDir = file.getCanonicalPath();
				name = appInfo.loadLabel(pm).toString();
				// If loading the icon runs out of memory, the error is swallowed and the default
				// APK icon set above stays.
				try {
					// A cached non-null icon under the same label is reused instead of being
					// loaded again.
					if (name!=null&&drawableCache.size()>0&&drawableCache.containsKey(name)&&drawableCache.get(name)!=null){
						icon = drawableCache.get(name);
					}else {
					icon = appInfo.loadIcon(pm);
					drawableCache.put(name, icon);
					}
				} catch (OutOfMemoryError e) {
				}
				try {
					// The description becomes installed or not installed, depending on whether
					// PackageManager finds the archive's package name.
					pm.getPackageInfo(appInfo.packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
					path = context.getResources().getString(
							R.string.am_status_installed);
				} catch (PackageManager.NameNotFoundException e) {
					path = context.getResources().getString(
							R.string.am_status_not_installed);
				}
			}
		} catch (Exception e) {
		}
		// The size is always the archive's own length, whichever branch set the name and icon.
		return new CleanItem(icon, name, path, size,offset);
	}

	/**
	 * 利用文件夹创建清理项
	 * 
	 * @param context
	 *            上下文对象
	 * @param file
	 *            文件对象
	 * @return 清理列表项
	 */
	public  CleanItem createFolderItem(Context context, File file, int offset) {
		if (file == null) {
			return null;
		}
		String name = null;
		String path = null;
		Drawable icon = null;
		long size = 0;
		name = file.getName();
		// Resources here come from the constructor's Context, not from the argument.
		path = this.context.getString(R.string.dc_desc_folder);
		icon = this.context.getResources().getDrawable(R.drawable.file_icon_folder);
		// The size is the folder total as computed by FileCopyUtil.getFolderSize.
		size = FileCopyUtil.getFolderSize(file);
		return new CleanItem(icon, name, path, size,offset);
	}
	
	/**
	 * 利用文件创建清理项
	 * @param context 上下文对象
	 * @param file 文件对象
	 * @return 清理列表项
	 */
	public  CleanItem createFileItem(Context context, File file, int offset) {
		if (file == null) {
			return null;
		}
		String name = null;
		String path = null;
		Drawable icon = null;
		long size = 0;
		name = file.getName();
		path = context.getResources().getString(R.string.dc_desc_other);
		size = file.length();
		// The suffix check runs on the absolute path, so a file named "x.pdf" takes the PDF
		// branch.
		FileSuffix suffix = getFileSuffix(file.getAbsolutePath());
		switch (suffix) {
		case FILE_SUFFIX_APK:
			// APKs are built entirely by createApkItem, and the name, description and size set
			// above are discarded.
			return createApkItem(context, file, offset);
		case FILE_SUFFIX_PIC:
            icon = context.getResources().getDrawable(R.drawable.file_icon_image);
            path = context.getResources().getString(R.string.dc_desc_picture);
            break;
        case FILE_SUFFIX_LOG:
            icon = context.getResources().getDrawable(R.drawable.file_icon_log);
            path = context.getResources().getString(R.string.dc_desc_log);
            break;
        case FILE_SUFFIX_MP3:
            icon = context.getResources().getDrawable(R.drawable.file_icon_audio);
            path = context.getResources().getString(R.string.dc_desc_audio);
            break;
        case FILE_SUFFIX_MP4:
            icon = context.getResources().getDrawable(R.drawable.file_icon_video);
            path = context.getResources().getString(R.string.dc_desc_video);
            break;
        case FILE_SUFFIX_DOC:
            icon = context.getResources().getDrawable(R.drawable.file_icon_doc);
            path = context.getResources().getString(R.string.dc_desc_doc);
            break;
        case FILE_SUFFIX_PPT:
            icon = context.getResources().getDrawable(R.drawable.file_icon_ppt);
            path = context.getResources().getString(R.string.dc_desc_ppt);
            break;
        case FILE_SUFFIX_PDF:
            icon = context.getResources().getDrawable(R.drawable.file_icon_pdf);
            path = context.getResources().getString(R.string.dc_desc_pdf);
            break;
        case FILE_SUFFIX_ZIP:
            icon = context.getResources().getDrawable(R.drawable.file_icon_zip);
            path = context.getResources().getString(R.string.dc_desc_zip);
            break;
        case FILE_SUFFIX_OTHER:
		// OTHER, along with THUM and FOLDER (which getFileSuffix never yields), gets the generic
		// icon and description.
		default:
            icon = context.getResources().getDrawable(R.drawable.file_icon_other);
            path = context.getResources().getString(R.string.dc_desc_other);
            break;
		}
		return new CleanItem(icon, name, path, size,offset);
	}

}
