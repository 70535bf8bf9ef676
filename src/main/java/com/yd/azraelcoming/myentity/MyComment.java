/*
 * Holds one entry of the user's own comment list. parseMyComment copies the comment's ID, time and
 * text, plus the title and content of the item it was written on, together with the IsArticle flag
 * and KeyID from the same object. CommentCount is a String that the parser never sets; only
 * setCommentCount fills it.
 */
package com.yd.azraelcoming.myentity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的评论
 *
 */
public class MyComment {
    private int CommentID;
    private String CreatDateTime;
    private String CommentCount;
    private String CommentedTitle;
    private String CommentedTitleContent;
    private boolean IsArticle;
    private int KeyID;
    private String CommentContent;

    public int getCommentID() {
        return CommentID;
    }

    public void setCommentID(int commentID) {
        CommentID = commentID;
    }

    public String getCreatDateTime() {
        return CreatDateTime;
    }

    public void setCreatDateTime(String creatDateTime) {
        CreatDateTime = creatDateTime;
    }

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
    }

    public String getCommentedTitle() {
        return CommentedTitle;
    }

    public void setCommentedTitle(String commentedTitle) {
        CommentedTitle = commentedTitle;
    }

    public String getCommentedTitleContent() {
        return CommentedTitleContent;
    }

    public void setCommentedTitleContent(String commentedTitleContent) {
        CommentedTitleContent = commentedTitleContent;
    }

    public boolean isIsArticle() {
        return IsArticle;
    }

    public void setIsArticle(boolean isArticle) {
        IsArticle = isArticle;
    }

    public int getKeyID() {
        return KeyID;
    }

    public void setKeyID(int keyID) {
        KeyID = keyID;
    }

    /**
     * 解析
     *
     * @param myCommentJSON
     */
    public void parseMyComment(JSONObject myCommentJSON) {
        // The JSON keys "Title" and "TitleContent" go into CommentedTitle and
        // CommentedTitleContent, so the field names differ from the keys. A JSONException on any
        // key is only printed and leaves that field and all later ones unchanged. For example, a
        // missing "IsArticle" on a new object keeps IsArticle false, KeyID 0 and CommentContent
        // null.
        try {
            CommentID = myCommentJSON.getInt("CommentID");
            CreatDateTime = myCommentJSON.getString("CreatDateTime");
            CommentedTitle = myCommentJSON.getString("Title");
            CommentedTitleContent = myCommentJSON.getString("TitleContent");
            IsArticle = myCommentJSON.getBoolean("IsArticle");
            KeyID = myCommentJSON.getInt("KeyID");
            CommentContent = myCommentJSON.getString("CommentContent");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCommentContent() {
        return CommentContent;
    }

    public void setCommentContent(String commentContent) {
        CommentContent = commentContent;
    }
}
