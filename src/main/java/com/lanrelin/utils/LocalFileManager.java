package com.lanrelin.utils;

import java.io.File;

/**
 * Folders and files of the log root. The folder is rootPath/appName/subDir, leaving out empty
 * parts, plus a date folder named like the date part of the log file names.
 */
public class LocalFileManager {

	public CreateDirResponse createDirectory(String rootPath, String appName, String subDir, boolean daily, boolean hourly) {
		String dateDir = "";
		if (daily && hourly) {
			dateDir = Utils.getFormattedDateAsString("yyyyMMdd_HH");
		} else if (daily) {
			dateDir = Utils.getFormattedDateAsString("yyyyMMdd");
		}

		String path = rootPath;
		for (String part : new String[] { appName, subDir, dateDir }) {
			if (!part.equals("")) {
				path += "/" + part;
			}
		}

		CreateDirResponse resp = new CreateDirResponse();
		resp.setMainDir(path);
		// mkdirs is true only when this call created the folder.
		resp.setNewDir(new File(path).mkdirs());
		return resp;
	}

	/**
	 * The length in bytes, 0 when the file does not exist.
	 */
	public long getFileSize(String path) {
		return new File(path).length();
	}

	public void deleteFile(String path) {
		new File(path).delete();
	}

}
