/*
 * Holds one news article with its counters, media fields and list of picture-and-text items.
 * parseArticle fills it from JSON, the Parcelable methods carry it between Android components, and
 * the xUtils annotations map it to the "MyNewsEntitys" table, with the Transient fields kept out
 * of that table. While parsing, each picture-and-text item is also saved through the shared
 * DbUtils when the page number is 1. writeToParcel and readFromParcel must list the fields in the
 * same order, because a Parcel is read back by position only.
 */
package com.yd.azraelcoming.myentity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.lidroid.xutils.exception.DbException;
import com.yd.azraelcoming.xutilshelper.DBHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻实体类
 */
@Table(name = "MyNewsEntitys")
public class NewsEntity implements Parcelable {
    public static String tableNme = "NewsEntity";

    private boolean HasPrayed = false;
    private boolean HasCared = false;
    /**
     * Primary key column "id". With NoAutoIncrement, the JSON "ID" or setID supplies it; it stays
     * 0 until then.
     */
    @Id(column = "id")
    @NoAutoIncrement
    private int ID = 0;
    private String Title = "0";
    private String TitleContent = "";
    private String TitleImage = "";
    private String TitleVideo = "";
    private String TitleVideoThumbnail;
    private String TitleGIF;
    private String CreatDateTime = "";
    /**
     * The counters are kept as Strings: they are read with getString and parcelled with
     * writeString, so this class never parses them as numbers.
     */
    private String CareCount = "0";
    private String CommentCount = "0";
    private String PrayCount = "0";
    private String ShareCount = "0";
    private String ViewCount = "0";
    private int SMID = 0;
    /**
     * Not read from JSON; it travels only through the parcel and its setter.
     */
    private int fragmentID;
    /**
     * Public, and also reachable through isVideoShow and setVideoShow. parseArticle never sets it,
     * and the parcel carries it as 1 or 0.
     */
    public boolean isVideoShow = false;
    // 由 MediaType 解析得到
    private int type = 0;
    @Transient
    private ArrayList<PicAndText2> picAndTexts = new ArrayList<PicAndText2>();
    /**
     * Fetched from DBHelper.getUtils() whenever an instance is built, including through the parcel
     * constructor. Transient keeps it out of the table's columns.
     */
    @Transient
    private DbUtils dbUtils = DBHelper.getUtils();

    public NewsEntity() {
    }


    /**
     * Called by CREATOR to rebuild an instance from a Parcel written by writeToParcel.
     */
    public NewsEntity(Parcel source) {
        readFromParcel(source);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as 1/0 ints, and the order must match readFromParcel exactly.
        dest.writeInt(HasPrayed == true ? 1 : 0);
        dest.writeInt(HasCared == true ? 1 : 0);
        dest.writeInt(ID);
        dest.writeString(Title);
        dest.writeString(TitleContent);
        dest.writeString(TitleImage);
        dest.writeString(TitleVideo);
        dest.writeString(CreatDateTime);
        dest.writeString(CareCount);
        dest.writeString(CommentCount);
        dest.writeString(PrayCount);
        dest.writeString(ShareCount);
        dest.writeString(ViewCount);
        dest.writeInt(SMID);
        dest.writeInt(isVideoShow == true ? 1 : 0);
        dest.writeInt(type);
        dest.writeString(TitleVideoThumbnail);
        dest.writeString(TitleGIF);
        dest.writeInt(fragmentID);
        // Written last with writeTypedList, so readFromParcel must also read it last, using
        // readTypedList and PicAndText2.CREATOR.
        dest.writeTypedList(picAndTexts);
    }

    private void readFromParcel(Parcel source) {
        HasPrayed = source.readInt() == 1;
        HasCared = source.readInt() == 1;
        ID = source.readInt();
        Title = source.readString();
        TitleContent = source.readString();
        TitleImage = source.readString();
        TitleVideo = source.readString();
        CreatDateTime = source.readString();
        CareCount = source.readString();
        CommentCount = source.readString();
        PrayCount = source.readString();
        ShareCount = source.readString();
        ViewCount = source.readString();
        SMID = source.readInt();
        isVideoShow = source.readInt() == 1;
        type = source.readInt();
        TitleVideoThumbnail = source.readString();
        TitleGIF = source.readString();
        fragmentID = source.readInt();
        // readTypedList fills the existing picAndTexts list. This works because field initializers
        // run before the constructor body, so the list already exists and is empty at this point.
        source.readTypedList(picAndTexts, PicAndText2.CREATOR);

    }

    public boolean isHasPrayed() {
        return HasPrayed;
    }

    public void setHasPrayed(boolean hasPrayed) {
        HasPrayed = hasPrayed;
    }

    public boolean isHasCared() {
        return HasCared;
    }

    public void setHasCared(boolean hasCared) {
        HasCared = hasCared;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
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

    public String getTitleVideo() {
        return TitleVideo;
    }

    public void setTitleVideo(String titleVideo) {
        TitleVideo = titleVideo;
    }

    public String getCreatDateTime() {
        return CreatDateTime;
    }

    public void setCreatDateTime(String creatDateTime) {
        CreatDateTime = creatDateTime;
    }

    public String getCareCount() {
        return CareCount;
    }

    public void setCareCount(String careCount) {
        CareCount = careCount;
    }

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
    }

    public String getPrayCount() {
        return PrayCount;
    }

    public void setPrayCount(String prayCount) {
        PrayCount = prayCount;
    }

    public String getShareCount() {
        return ShareCount;
    }

    public void setShareCount(String shareCount) {
        ShareCount = shareCount;
    }

    public String getViewCount() {
        return ViewCount;
    }

    public void setViewCount(String viewCount) {
        ViewCount = viewCount;
    }

    public int getSMID() {
        return SMID;
    }

    public void setSMID(int sMID) {
        SMID = sMID;
    }

    /**
     * Fills the counters, flags and media fields from the article JSON, and turns each element of
     * "TitleImageList" into a PicAndText2 appended to picAndTexts. TitleImage, fragmentID and
     * isVideoShow are not read here and keep their current values. The page argument only decides
     * whether the items are saved to the database.
     */
    public void parseArticle(JSONObject jsonObject, int page) {
        try {
            HasPrayed = jsonObject.getBoolean("HasPrayed");
            HasCared = jsonObject.getBoolean("HasCared");
            ID = jsonObject.getInt("ID");
            Title = jsonObject.getString("Title");
            TitleContent = jsonObject.getString("TitleContent");
            TitleVideo = jsonObject.getString("TitleVideo");
            CreatDateTime = jsonObject.getString("CreatDateTime");
            CareCount = jsonObject.getString("CareCount");
            CommentCount = jsonObject.getString("CommentCount");
            PrayCount = jsonObject.getString("PrayCount");
            ShareCount = jsonObject.getString("ShareCount");
            ViewCount = jsonObject.getString("ViewCount");
            type = jsonObject.getInt("MediaType");
            TitleVideoThumbnail = jsonObject.getString("TitleVideoThumbnail");
            TitleGIF = jsonObject.getString("TitleGIF");
            SMID = jsonObject.getInt("SMID");
            // Items are appended rather than replacing older ones, so calling parseArticle twice
            // on one object repeats the list. A missing key before this point throws
            // JSONException, and the whole list is skipped.
            JSONArray titlejsonArray = jsonObject.getJSONArray("TitleImageList");
            for (int j = 0; j < titlejsonArray.length(); j++) {
                PicAndText2 picAndText2 = new PicAndText2();
                JSONObject obj = titlejsonArray.getJSONObject(j);
                picAndText2.parsePicAndText(obj);
                picAndTexts.add(picAndText2);
                // 只在第一页时缓存到数据库
                if (page == 1) {
                    // The inner catch keeps one failed save from stopping the loop. For example,
                    // with three items on page 1, a DbException on the second item still leaves it
                    // in the list, and the third is added and saved. A JSONException from
                    // getJSONObject instead ends the loop at the outer catch, keeping the items
                    // already added.
                    try {
                        dbUtils.save(picAndText2);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isVideoShow() {
        return isVideoShow;
    }

    public void setVideoShow(boolean isVideoShow) {
        this.isVideoShow = isVideoShow;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Android calls createFromParcel to rebuild a NewsEntity from a Parcel written by
     * writeToParcel, and newArray to allocate arrays of them.
     */
    public static final Parcelable.Creator<NewsEntity> CREATOR = new Parcelable.Creator<NewsEntity>() {
        @Override
        public NewsEntity createFromParcel(Parcel parcel) {
            return new NewsEntity(parcel);
        }

        @Override
        public NewsEntity[] newArray(int i) {

            return new NewsEntity[i];
        }
    };

    public String getTitleGIF() {
        return TitleGIF;
    }

    public void setTitleGIF(String titleGIF) {
        TitleGIF = titleGIF;
    }

    public String getTitleVideoThumbnail() {
        return TitleVideoThumbnail;
    }

    public void setTitleVideoThumbnail(String titleVideoThumbnail) {
        TitleVideoThumbnail = titleVideoThumbnail;
    }

    public int getFragmentID() {
        return fragmentID;
    }

    public void setFragmentID(int fragmentID) {
        this.fragmentID = fragmentID;
    }

    /**
     * Returns the list itself, so changes made by the caller show up in this entity and in the
     * next writeToParcel.
     */
    public ArrayList<PicAndText2> getPicAndTexts() {
        return picAndTexts;
    }

    public void setPicAndTexts(ArrayList<PicAndText2> picAndTexts) {
        this.picAndTexts = picAndTexts;
    }
}
