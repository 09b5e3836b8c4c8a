/*
 * Names three kinds of deep-clean information: a single file, a summary, or a folder.
 */
package com.garbevan.cleaner.security.deepclean.struct;

public enum DcleanInfoType {
	DCLEAN_INFO_FILE,
	DCLEAN_INFO_SUMMARY,
	FILE_SUFFIX_FOLDER,
}
