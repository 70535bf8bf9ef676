/*
 * Holds one article comment. parseComment reads a JSON wrapper: the "HasLiked" flag sits at the
 * top level, the comment's own fields sit under "CommentThis", and the parent comment's text and
 * nickname sit under "CommentDirectParent". Hasparent records whether that parent part was read.
 * DirectParentCommentID and C_Status are never filled by the parser, only by their setters.
 */
package com.yd.azraelcoming.myentity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章评论的实体
 */
public class Comment {

    /**
     * Log tag used by parseComment.
     */
    private String TAG = "Comment";

    private int ID;
    private String CommentContent;
    private String CommentImage;
    private String CommentDateTime;
    private int LikeCount;
    private int CommentCount;
    private int DirectParentCommentID;
    private int C_Status;
    private int ArticleID;
    /**
     * Kept as a String, unlike the int ArticleID, because the parser reads it with getString.
     */
    private String UserID;
    private String NickName;
    private String HeadImage;
    private String PhoneNum;
    private boolean HasLiked;
    private String ParentContent;
    private String ParentNickName;

    /**
     * Starts false and becomes true only after both parent fields have been read in parseComment.
     */
    private boolean Hasparent = false;

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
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

    public int getC_Status() {
        return C_Status;
    }

    public void setC_Status(int c_Status) {
        C_Status = c_Status;
    }

    public int getArticleID() {
        return ArticleID;
    }

    public void setArticleID(int articleID) {
        ArticleID = articleID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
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

    /**
     * 解析
     */
    public void parseComment(JSONObject jsonObject) {
        // HasLiked and the CommentThis fields are read before the parent, so a missing parent
        // object still leaves the comment itself filled. Any JSONException stops the remaining
        // reads and is only printed.
        try {
            HasLiked = jsonObject.getBoolean("HasLiked");
            JSONObject jsonObjectThis = jsonObject.getJSONObject("CommentThis");
            ID = jsonObjectThis.getInt("ID");
            CommentContent = jsonObjectThis.getString("CommentContent");
            CommentImage = jsonObjectThis.getString("CommentImage");
            CommentDateTime = jsonObjectThis.getString("CommentDateTime");
            LikeCount = jsonObjectThis.getInt("LikeCount");
            CommentCount = jsonObjectThis.getInt("CommentCount");
            ArticleID = jsonObjectThis.getInt("ArticleID");
            UserID = jsonObjectThis.getString("UserID");
            NickName = jsonObjectThis.getString("NickName");
            HeadImage = jsonObjectThis.getString("HeadImage");
            Log.d(TAG, "8");
            PhoneNum = jsonObjectThis.getString("PhoneNum");
            // getJSONObject throws when "CommentDirectParent" is missing or is not an object. In
            // that case control jumps to the catch, Hasparent stays false, and ParentContent and
            // ParentNickName keep their previous values (null on a new object).
            JSONObject jsonObject2 = jsonObject.getJSONObject("CommentDirectParent");
            if (jsonObject2 != null) {
                ParentContent = jsonObject2.getString("CommentContent");
                ParentNickName = jsonObject2.getString("NickName");
                Hasparent = true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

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
}
