/*
 * Holds one comment on a topic, its author details, whether the current user liked it, and a short
 * summary of the comment it replies to. parseComment fills it from a wrapper JSON object: the like
 * flag sits at the top level, the comment itself under CommentThis, and the replied-to comment
 * under CommentDirectParent. It carries no persistence annotations and is not Parcelable, so it
 * exists only in memory.
 */
package com.yd.azraelcoming.myentity;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicComment {
	private int ID;
	private String CommentContent;
	private String CommentImage;
	private String CommentDateTime;
	private int LikeCount;
	private int CommentCount;
	private int DirectParentCommentID;
	/**
	 * Filled from the JSON ArticleID key inside CommentThis.
	 */
	private int TopicID;
	private String UserID;
	private String NickName;
	private String HeadImage;
	private String PhoneNum;

	private boolean HasLiked;

	/**
	 * ParentContent and ParentNickName are copied from the replied-to comment; Hasparent turns
	 * true only after both have been read.
	 */
	private String ParentContent;
	private String ParentNickName;
	private boolean Hasparent;

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getCommentContent() {
		return CommentContent;
	}

	public void setCommentContent(String commentContent) {
		CommentContent = commentContent;
	}

	public String getCommentImage() {
		return CommentImage;
	}

	public void setCommentImage(String commentImage) {
		CommentImage = commentImage;
	}

	public String getCommentDateTime() {
		return CommentDateTime;
	}

	public void setCommentDateTime(String commentDateTime) {
		CommentDateTime = commentDateTime;
	}

	public int getLikeCount() {
		return LikeCount;
	}

	public void setLikeCount(int likeCount) {
		LikeCount = likeCount;
	}

	public int getCommentCount() {
		return CommentCount;
	}

	public void setCommentCount(int commentCount) {
		CommentCount = commentCount;
	}

	public int getDirectParentCommentID() {
		return DirectParentCommentID;
	}

	public void setDirectParentCommentID(int directParentCommentID) {
		DirectParentCommentID = directParentCommentID;
	}

	public int getTopicID() {
		return TopicID;
	}

	public void setTopicID(int topicID) {
		TopicID = topicID;
	}

	public String getNickName() {
		return NickName;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public String getHeadImage() {
		return HeadImage;
	}

	public void setHeadImage(String headImage) {
		HeadImage = headImage;
	}

	public String getPhoneNum() {
		return PhoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		PhoneNum = phoneNum;
	}

	public boolean isHasLiked() {
		return HasLiked;
	}

	public void setHasLiked(boolean hasLiked) {
		HasLiked = hasLiked;
	}

	public String getParentContent() {
		return ParentContent;
	}

	public void setParentContent(String parentContent) {
		ParentContent = parentContent;
	}

	public String getParentNickName() {
		return ParentNickName;
	}

	public void setParentNickName(String parentNickName) {
		ParentNickName = parentNickName;
	}

	public boolean isHasparent() {
		return Hasparent;
	}

	public void setHasparent(boolean hasparent) {
		Hasparent = hasparent;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	/**
	 * Fields are assigned top to bottom, and the first JSONException stops the rest; it is printed
	 * and swallowed. For example, if CommentThis lacks PhoneNum, HasLiked and the eleven earlier
	 * comment fields are set, while PhoneNum and every parent field keep their previous values.
	 */
	public void parseComment(JSONObject object) {
		try {
			HasLiked = object.getBoolean("HasLiked");

			JSONObject commentThis = object.getJSONObject("CommentThis");
			ID = commentThis.getInt("ID");
			CommentContent = commentThis.getString("CommentContent");
			CommentImage = commentThis.getString("CommentImage");
			CommentDateTime = commentThis.getString("CommentDateTime");
			LikeCount = commentThis.getInt("LikeCount");
			CommentCount = commentThis.getInt("CommentCount");
			DirectParentCommentID = commentThis.getInt("DirectParentCommentID");
			TopicID = commentThis.getInt("ArticleID");
			UserID = commentThis.getString("UserID");
			NickName = commentThis.getString("NickName");
			HeadImage = commentThis.getString("HeadImage");
			PhoneNum = commentThis.getString("PhoneNum");

			// getJSONObject throws when CommentDirectParent is absent or is not an object, so that
			// case ends in the catch below, and on a fresh comment Hasparent stays false.
			JSONObject parentObject = object.getJSONObject("CommentDirectParent");
			if (parentObject != null) {
				ParentContent = parentObject.getString("CommentContent");
				ParentNickName = parentObject.getString("NickName");
				Hasparent = true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
