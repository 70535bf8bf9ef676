/*
 * Holds one video record, filled from a JSON object by parselArticle and, through the xUtils table
 * annotation, stored as a row of the "CareVideo2" table. The getters and setters read and change
 * the fields afterwards.
 */
package com.yd.azraelcoming.myentity;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频的实体
 */
@Table(name = "CareVideo2")
public class CareVideo {

	/**
	 * Primary key column "id". With NoAutoIncrement the database does not assign it, so the value
	 * must come from the JSON "ID" or from setID before the row is saved.
	 */
	@Id(column = "id")
	@NoAutoIncrement
	private int ID;
	private int ArticleID;
	private int UserID;
	private String ActionDateTime;
	private String Belong;
	private String Title;
	private String TitleContent;
	private String TitleVideoThumbnail;
	private String TitleVideo;
	private int A_Status;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getArticleID() {
		return ArticleID;
	}

	public void setArticleID(int articleID) {
		ArticleID = articleID;
	}

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getActionDateTime() {
		return ActionDateTime;
	}

	public void setActionDateTime(String actionDateTime) {
		ActionDateTime = actionDateTime;
	}

	public String getBelong() {
		return Belong;
	}

	public void setBelong(String belong) {
		Belong = belong;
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

	public String getTitleVideo() {
		return TitleVideo;
	}

	public void setTitleVideo(String titleVideo) {
		TitleVideo = titleVideo;
	}

	public int getA_Status() {
		return A_Status;
	}

	public void setA_Status(int a_Status) {
		A_Status = a_Status;
	}

	/**
	 * Keys are read in declaration order. getInt and getString throw JSONException when a key is
	 * missing, and getInt also throws when the value is not a number. The catch only prints the
	 * trace, so a failure partway keeps the earlier fields. For example, a missing "Title" still
	 * sets ID, ArticleID, UserID, ActionDateTime and Belong, but leaves the last five fields at
	 * their previous values.
	 */
	public void parselArticle(JSONObject json) {
		try {
			ID = json.getInt("ID");
			ArticleID = json.getInt("ArticleID");
			UserID = json.getInt("UserID");
			ActionDateTime = json.getString("ActionDateTime");
			Belong = json.getString("Belong");
			Title = json.getString("Title");
			TitleContent = json.getString("TitleContent");
			TitleVideoThumbnail = json.getString("TitleVideoThumbnail");
			TitleVideo = json.getString("TitleVideo");
			A_Status = json.getInt("A_Status");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getTitleVideoThumbnail() {
		return TitleVideoThumbnail;
	}

	public void setTitleVideoThumbnail(String titleVideoThumbnail) {
		TitleVideoThumbnail = titleVideoThumbnail;
	}

}
