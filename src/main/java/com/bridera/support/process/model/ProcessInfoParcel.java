/*
 * Wraps a ProcessInfo with timing, display and priority data so it can travel as a Parcelable. The
 * Parcel constructor and writeToParcel must keep the same field order, because the parcel carries
 * no field names. Only part of the state is sent: packageName, label, importance, count and limit
 * from ProcessInfo. sharedUserId, appName, pss and privateDirty are not sent and come back at
 * their defaults.
 */
package com.bridera.support.process.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProcessInfoParcel implements Parcelable {
	public ProcessInfo info;
	public long startTime;
	public long endTime;
	public String title;
	public String summary;
	public int priority;
	public boolean enabled = true;
	public String sharedUserId;
	public String appName;
	public long pss;
	public long privateDirty;
	public ProcessInfoParcel() {
	}

	/**
	 * Reads fields in the same order that writeToParcel writes them; enabled comes back from an
	 * int, and any non-zero value means true.
	 */
	public ProcessInfoParcel(Parcel in) {
		info= new ProcessInfo();
		info.packageName =in.readString();
		info.label=in.readString();
		info.importance=in.readInt();
		info.count=in.readInt();
		info.limit=in.readInt();
		startTime = in.readLong();
		endTime = in.readLong();
		title = in.readString();
		summary = in.readString();
		priority = in.readInt();
		enabled=in.readInt()==0?false:true;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// info must be set before writing; the no-argument constructor leaves it null.
		dest.writeString(info.packageName);
		dest.writeString(info.label);
		dest.writeInt(info.importance);
		dest.writeInt(info.count);
		dest.writeInt(info.limit);

		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeInt(priority);
		dest.writeInt(enabled?1:0);
	}

	public static final Parcelable.Creator<ProcessInfoParcel> CREATOR
	            = new Parcelable.Creator<ProcessInfoParcel>() {
	        public ProcessInfoParcel createFromParcel(Parcel in) {
	            return new ProcessInfoParcel(in);
	        }

	        public ProcessInfoParcel[] newArray(int size) {
	            return new ProcessInfoParcel[size];
	        }
	    };

}
