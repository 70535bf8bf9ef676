/*
 * Describes an available app release: version name and code, size, icon, date, notes, download
 * address and whether the update is mandatory. parseUpdateInfo fills it from a server JSON object.
 * toString prints every field, which lets the parsed result be logged in one line.
 */
package com.yd.azraelcoming.myentity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
	private int VersionID;// ID
	private int APPID;// 应用ID
	private String APPVersionName;// 版本名称
	private String AppName;// 应用名称
	private String AppSize;// 应用大小
	private String AppImg;// 应用图标
	private String UpdateDate;// 更新日期
	private String UpdateDetails;
	private String AppDownloadURL;
	private boolean UpdateIsMust;
	private int APPVersionCode;

	public String getAPPVersionName() {
		return APPVersionName;
	}

	public void setAPPVersionName(String aPPVersionName) {
		APPVersionName = aPPVersionName;
	}

	public String getAppName() {
		return AppName;
	}

	public void setAppName(String appName) {
		AppName = appName;
	}

	public String getAppSize() {
		return AppSize;
	}

	public void setAppSize(String appSize) {
		AppSize = appSize;
	}

	public String getAppImg() {
		return AppImg;
	}

	public void setAppImg(String appImg) {
		AppImg = appImg;
	}

	public String getUpdateDate() {
		return UpdateDate;
	}

	public void setUpdateDate(String updateDate) {
		UpdateDate = updateDate;
	}

	public String getUpdateDetails() {
		return UpdateDetails;
	}

	public void setUpdateDetails(String updateDetails) {
		UpdateDetails = updateDetails;
	}

	public String getAppDownloadURL() {
		return AppDownloadURL;
	}

	public void setAppDownloadURL(String appDownloadURL) {
		AppDownloadURL = appDownloadURL;
	}

	public int getVersionID() {
		return VersionID;
	}

	public void setVersionID(int versionID) {
		VersionID = versionID;
	}

	public int getAPPID() {
		return APPID;
	}

	public void setAPPID(int aPPID) {
		APPID = aPPID;
	}

	public boolean getUpdateIsMust() {
		return UpdateIsMust;
	}

	public void setUpdateIsMust(boolean updateIsMust) {
		UpdateIsMust = updateIsMust;
	}

	public int getAPPVersionCode() {
		return APPVersionCode;
	}

	public void setAPPVersionCode(int aPPVersionCode) {
		APPVersionCode = aPPVersionCode;
	}

	/**
	 * Some keys differ from the field names: ID goes to VersionID, ApplicationID to APPID,
	 * VersionName to APPVersionName and VersionCode to APPVersionCode. AppName is not read here
	 * and is set only through setAppName. The first missing or mistyped key raises a JSONException
	 * that is only printed, and later fields keep their previous values. For example, if the JSON
	 * has no UpdateIsMust, the flag stays false on a new object and APPVersionCode stays 0.
	 */
	public void parseUpdateInfo(JSONObject object) {
		try {
			this.VersionID = object.getInt("ID");
			this.APPID = object.getInt("ApplicationID");
			this.APPVersionName = object.getString("VersionName");
			this.AppSize = object.getString("AppSize");
			this.AppImg = object.getString("AppImg");
			this.UpdateDate = object.getString("UpdateDate");
			this.UpdateDetails = object.getString("UpdateDetails");
			this.AppDownloadURL = object.getString("AppDownloadURL");
			this.UpdateIsMust = object.getBoolean("UpdateIsMust");
			this.APPVersionCode = object.getInt("VersionCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "UpdateInfo [VersionID=" + VersionID + ", APPID=" + APPID
				+ ", APPVersionName=" + APPVersionName + ", AppName=" + AppName
				+ ", AppSize=" + AppSize + ", AppImg=" + AppImg
				+ ", UpdateDate=" + UpdateDate + ", UpdateDetails="
				+ UpdateDetails + ", AppDownloadURL=" + AppDownloadURL
				+ ", UpdateIsMust=" + UpdateIsMust + ", APPVersionCode="
				+ APPVersionCode + "]";
	}

}
