/*
 * Parcelable value object carrying a root flag, a content string and a tag between Android
 * components. The no-argument constructor sets tag to AppBooster, and only rooted, content and tag
 * pass through a Parcel.
 */
package com.bridera.acsdk.core;

import android.os.Parcel;
import android.os.Parcelable;

public class AcsInfo implements Parcelable {
public String content;
public boolean rooted;
public String tag;
public String appName;
public String packageName;
    
    public AcsInfo(){
	    tag="AppBooster";
    }
	/**
	 * Reads fields in exactly the order writeToParcel writes them: root byte, then content, then
	 * tag. Changing one side alone scrambles the values.
	 */
	protected AcsInfo(Parcel in) {
        rooted = in.readByte() != 0;
        content = in.readString();
        tag=in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (rooted ? 1 : 0));
        dest.writeString(content);
        dest.writeString(tag);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public String toString(){
    	 StringBuffer sb = new StringBuffer();
         sb.append(rooted).append(content);
         sb.append("]");
         return "GlobalConfig [mIsRooted: " + sb.toString();
    }

    public static final Creator<AcsInfo> CREATOR = new Creator<AcsInfo>() {
        @Override
        public AcsInfo createFromParcel(Parcel in) {
            return new AcsInfo(in);
        }

        @Override
        public AcsInfo[] newArray(int size) {
            return new AcsInfo[size];
        }
    };

}
