/*
 * Holds a user's profile (phone, avatar, nickname, address, birthday, home and living city, and a
 * sex flag). parseMessage fills it from a server JSON object; the class has no persistence or
 * parceling, only getters and setters.
 */
package com.yd.azraelcoming.myentity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserMessage {
	private String UserID;
	private String PhoneNum;
	private String HeadImage;
	private String NickName;
	private String Address;
	private String Birthday;
	/**
	 * Starts as an empty string, so getHomeCity returns "" rather than null on an object that was
	 * never parsed or set, unlike every other String field here.
	 */
	private String HomeCity = "";
	private boolean IsSexMan;
	private String LiveCity;

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getPhoneNum() {
		return PhoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		PhoneNum = phoneNum;
	}

	public String getHeadImage() {
		return HeadImage;
	}

	public void setHeadImage(String headImage) {
		HeadImage = headImage;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getBirthday() {
		return Birthday;
	}

	public void setBirthday(String birthday) {
		Birthday = birthday;
	}

	public String getHomeCity() {
		return HomeCity;
	}

	public void setHomeCity(String homeCity) {
		HomeCity = homeCity;
	}

	public boolean isIsSexMan() {
		return IsSexMan;
	}

	public void setIsSexMan(boolean isSexMan) {
		IsSexMan = isSexMan;
	}

	public String getLiveCity() {
		return LiveCity;
	}

	public void setLiveCity(String liveCity) {
		LiveCity = liveCity;
	}

	/**
	 * Each JSON key matches its field name. Keys are read in order, and the first JSONException is
	 * printed and swallowed. For example, if Birthday is missing, then on a fresh object HomeCity
	 * keeps "", IsSexMan keeps false and LiveCity keeps null.
	 */
	public void parseMessage(JSONObject object) {
		try {
			this.UserID = object.getString("UserID");
			this.PhoneNum = object.getString("PhoneNum");
			this.HeadImage = object.getString("HeadImage");
			this.NickName = object.getString("NickName");
			this.Address = object.getString("Address");
			this.Birthday = object.getString("Birthday");
			this.HomeCity = object.getString("HomeCity");
			this.IsSexMan = object.getBoolean("IsSexMan");
			this.LiveCity = object.getString("LiveCity");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
