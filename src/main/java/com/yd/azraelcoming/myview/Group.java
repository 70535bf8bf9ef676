/*
 * A tag with a numeric ID and a name, filled from JSON by parseGroup and passed between screens as
 * a Parcelable.
 */
package com.yd.azraelcoming.myview;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tag (group) of articles. Two groups are the same when their IDs are.
 */
public class Group implements Parcelable {
	private int ID;
	private String Name;

	public Group() {
	}

	private Group(Parcel in) {
		// Fields are read in the order writeToParcel writes them, ID then Name, so the two must
		// change together.
		ID = in.readInt();
		Name = in.readString();
	}

	public void parseGroup(JSONObject object) throws JSONException {
		ID = object.getInt("ID");
		Name = object.getString("Name");
	}

	public int getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	@Override
	public boolean equals(Object o) {
		// Name is ignored: groups with equal IDs are equal, and hashCode returns the ID to match,
		// so sets and maps keep one entry per ID.
		return o instanceof Group && ((Group) o).ID == ID;
	}

	@Override
	public int hashCode() {
		return ID;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ID);
		dest.writeString(Name);
	}

	public static final Creator<Group> CREATOR = new Creator<Group>() {
		@Override
		public Group createFromParcel(Parcel source) {
			return new Group(source);
		}

		@Override
		public Group[] newArray(int size) {
			return new Group[size];
		}
	};
}
