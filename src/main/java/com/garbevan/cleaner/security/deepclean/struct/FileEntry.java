/*
 * Holds one file, its suffix category and its selection flag; DeepCleanDeleteView treats an entry
 * with a null file as the thumbnail group.
 */
package com.garbevan.cleaner.security.deepclean.struct;

import java.io.File;

public class FileEntry {
	public File file;
	public FileSuffix suffix;
	public boolean selected;
	public FileEntry(File f, FileSuffix fs, boolean s) {
		file=f;
		suffix=fs;
		selected=s;
	}
}
