/*
 * Holds one topic post with its author's nickname and avatar, its images and its comment count.
 * parsenTopic fills it from JSON, the Parcelable methods pass it between Android components, and
 * the xUtils annotations map it to the "MyScareTopics" table. parsenTopic hands the comma-joined
 * "TitleImage" text to getList, which appends the pieces to imgsList. writeToParcel and
 * readFromParcel must keep the same field order, because a Parcel is read back by position only.
 */
package com.yd.azraelcoming.myentity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题的实体
 */
@Table(name = "MyScareTopics")
public class MyScareTopic implements Parcelable {
    private static String TAG = "MyScareTopic";
    /**
     * Primary key column "id". Because of NoAutoIncrement it is taken from the JSON "ID" rather
     * than generated.
     */
    @Id(column = "id")
    @NoAutoIncrement
    private int ID;
    private String UserID;
    private String Title;
    private String TitleContent;

    private String CreatDateTime;
    private int CommentCount;
    /**
     * Starts as an empty list so getList can append to it right after construction. readFromParcel
     * and setImgsList replace the list outright.
     */
    private List<String> imgsList = new ArrayList<String>();

    private String NickName;
    private String HeadImage;


    public MyScareTopic() {
    }

    public MyScareTopic(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ID);
        dest.writeString(UserID);
        dest.writeString(Title);
        dest.writeString(TitleContent);
        // Written with writeList between TitleContent and CreatDateTime; readFromParcel reads it
        // back with readArrayList at the same position.
        dest.writeList(imgsList);
        dest.writeString(CreatDateTime);
        dest.writeInt(CommentCount);
        dest.writeString(NickName);
        dest.writeString(HeadImage);
    }

    public void readFromParcel(Parcel source) {
        ID = source.readInt();
        UserID = source.readString();
        Title = source.readString();
        TitleContent = source.readString();
        imgsList = source.readArrayList(String.class.getClassLoader());
        CreatDateTime = source.readString();
        CommentCount = source.readInt();
        NickName = source.readString();
        HeadImage = source.readString();
    }

    /**
     * Required by the Parcelable contract: Android calls createFromParcel to rebuild an instance
     * and newArray to allocate arrays of them.
     */
    public static final Parcelable.Creator<MyScareTopic> CREATOR = new Parcelable.Creator<MyScareTopic>() {
        @Override
        public MyScareTopic createFromParcel(Parcel parcel) {
            return new MyScareTopic(parcel);
        }

        @Override
        public MyScareTopic[] newArray(int i) {
            return new MyScareTopic[i];
        }
    };

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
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

    public List<String> getImgsList() {
        return imgsList;
    }

    public void setImgsList(List<String> imgsList) {
        this.imgsList = imgsList;
    }

    public String getCreatDateTime() {
        return CreatDateTime;
    }

    public void setCreatDateTime(String creatDateTime) {
        CreatDateTime = creatDateTime;
    }

    public int getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(int commentCount) {
        CommentCount = commentCount;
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

    /**
     * 解析
     *
     * @param jsonObject
     */
    public void parsenTopic(JSONObject jsonObject) {
        // A JSONException on any key is only printed and skips every later key. For example, a
        // missing "TitleImage" also leaves CommentCount, NickName and HeadImage unset.
        try {
            ID = jsonObject.getInt("ID");
            UserID = jsonObject.getString("UserID");
            Title = jsonObject.getString("Title");
            TitleContent = jsonObject.getString("TitleContent");
            CreatDateTime = jsonObject.getString("CreatDateTime");
            String imaString = jsonObject.getString("TitleImage");
            // Appends to the existing imgsList without clearing it, so parsing twice into the same
            // object doubles the image entries.
            getList(imgsList, imaString);
            CommentCount = jsonObject.getInt("CommentCount");
            NickName = jsonObject.getString("NickName");
            HeadImage = jsonObject.getString("HeadImage");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits on commas and appends each piece in order; for example, "a.jpg,b.jpg" adds two
     * entries. String.split drops trailing empty pieces, so "a.jpg," adds one entry, while
     * "a.jpg,,b.jpg" adds an empty string between the two. Null or empty input adds nothing.
     */
    public void getList(List<String> list, String imageString) {
        Log.d(TAG, "imageString1:" + imageString);
        if (!TextUtils.isEmpty(imageString)) {
            String[] imgs = imageString.split(",");
            for (int j = 0; j < imgs.length; j++) {
                list.add(imgs[j]);
            }
        }
        Log.d(TAG, list.toString());
    }


}
