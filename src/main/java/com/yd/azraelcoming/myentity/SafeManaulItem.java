/*
 * Holds one titled entry with content, image and creation time, filled from a server JSON object
 * by parseSafeManual and persisted by xUtils in the SafeManaulItems table.
 */
package com.yd.azraelcoming.myentity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "SafeManaulItems")
public class SafeManaulItem {
	/**
	 * Row key in column id, taken from the JSON ID key rather than generated, because of
	 * NoAutoIncrement.
	 */
	@Id(column = "id")
	@NoAutoIncrement
	private int ID;
	private String Title;
	private String TitleContent;
	private String TitleImage;
	private String CreatDateTime;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTitleContent() {
		return TitleContent;
	}

	public void setTitleContent(String titleContent) {
		TitleContent = titleContent;
	}

	public String getTitleImage() {
		return TitleImage;
	}

	public void setTitleImage(String titleImage) {
		TitleImage = titleImage;
	}

	public String getCreatDateTime() {
		return CreatDateTime;
	}

	public void setCreatDateTime(String creatDateTime) {
		CreatDateTime = creatDateTime;
	}

	/**
	 * Reads the five keys in declaration order; a JSONException from a missing key is printed and
	 * swallowed. For example, on a fresh item whose JSON lacks TitleContent, ID and Title are set
	 * and the other three fields stay null.
	 */
	public void parseSafeManual(JSONObject jsonObject) {
		try {
			this.ID = jsonObject.getInt("ID");
			this.Title = jsonObject.getString("Title");
			this.TitleContent = jsonObject.getString("TitleContent");
			this.TitleImage = jsonObject.getString("TitleImage");
			this.CreatDateTime = jsonObject.getString("CreatDateTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
