/*
 * Holds one sort-ordered image-and-text entry tied to an article. parsePicAndText fills it from a
 * server JSON object, xUtils stores it in the PicAndText2 table, and it is passed between Android
 * components as a Parcelable. Parceling writes and reads the five fields in one fixed order, so
 * writeToParcel and readFromParcel must change together.
 */
package com.yd.azraelcoming.myentity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "PicAndText2")
public class PicAndText2 implements Parcelable {
	private int numble;
	private String image;
	private String text;
	/**
	 * Primary key in column id; with NoAutoIncrement the database does not generate it, so the
	 * value taken from the JSON ID key identifies the row.
	 */
	@Id(column = "id")
	@NoAutoIncrement
	private int ID;
	private int ArticleID;

	public static final Creator<PicAndText2> CREATOR = new Creator<PicAndText2>() {

		@Override
		public PicAndText2 createFromParcel(Parcel source) {
			return new PicAndText2(source);
		}

		@Override
		public PicAndText2[] newArray(int size) {
			return new PicAndText2[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order is int, String, String, int, int and must match readFromParcel exactly, because a
	 * Parcel is read back by position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(numble);
		dest.writeString(image);
		dest.writeString(text);
		dest.writeInt(ID);
		dest.writeInt(ArticleID);
	}

	public PicAndText2() {
	}

	public PicAndText2(Parcel in) {
		readFromParcel(in);
	}

	private void readFromParcel(Parcel in) {
		numble = in.readInt();
		image = in.readString();
		text = in.readString();
		ID = in.readInt();
		ArticleID = in.readInt();
	}

	public int getNumble() {
		return numble;
	}

	public void setNumble(int numble) {
		this.numble = numble;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Maps SortNo to numble and Content to text. A missing or mistyped key throws JSONException,
	 * which is only printed: fields assigned before it keep their new values and the rest keep
	 * their old ones.
	 */
	public void parsePicAndText(JSONObject object) {
		try {
			this.ID = object.getInt("ID");
			this.numble = object.getInt("SortNo");
			this.image = object.getString("Image");
			this.text = object.getString("Content");
			this.ArticleID = object.getInt("ArticleID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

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

}
