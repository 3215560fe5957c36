/*
 * Holds the update reply that MoreGames gets as JSON: feature, a download link and a force flag.
 * The no-argument constructor and setters let fastjson fill it field by field.
 */
package com.evdevel.bean;

public class AppInfo {

	/**
	 * MoreGames reads feature 1 as showing the more-games entry; fileurl containing http as an
	 * update link; force 0 as a skippable update dialog.
	 */
	private int feature;
	private String fileurl;
	private int force;

	public int getFeature() {
		return feature;
	}

	public void setFeature(int feature) {
		this.feature = feature;
	}

	public String getFileurl() {
		return fileurl;
	}

	public void setFileurl(String fileurl) {
		this.fileurl = fileurl;
	}

	public int getForce() {
		return force;
	}

	public void setForce(int force) {
		this.force = force;
	}

	public AppInfo(int feature, String fileurl, int force) {
		super();
		this.feature = feature;
		this.fileurl = fileurl;
		this.force = force;
	}

	public AppInfo() {
		super();
	}

}
