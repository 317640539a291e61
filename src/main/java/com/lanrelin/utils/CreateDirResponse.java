/*
 * Mutable holder pairing a flag, false until set, with a directory path string, read and written
 * through plain getters and setters.
 */
package com.lanrelin.utils;

public class CreateDirResponse {
	
	boolean newDir = false;
	
	String mainDir;

	public boolean isNewDir() {
		return newDir;
	}

	public void setNewDir(boolean newDir) {
		this.newDir = newDir;
	}

	public String getMainDir() {
		return mainDir;
	}

	public void setMainDir(String mainDir) {
		this.mainDir = mainDir;
	}

}
