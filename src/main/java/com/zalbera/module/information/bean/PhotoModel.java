/*
 * Holds one gallery picture's title and image address and can travel through an Android Parcel.
 * writeToParcel writes title and then titlepic, and the Parcel constructor, called through
 * CREATOR, reads them back in that same order.
 */
package com.zalbera.module.information.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图集中的一张图片
 */
public class PhotoModel implements Parcelable {
    private String title;
    private String titlepic;

    public PhotoModel() {
    }

    /**
     * The read order must match writeToParcel exactly; swapping these two reads would put the
     * image address into title.
     */
    protected PhotoModel(Parcel in) {
        title = in.readString();
        titlepic = in.readString();
    }

    public static final Creator<PhotoModel> CREATOR = new Creator<PhotoModel>() {
        @Override
        public PhotoModel createFromParcel(Parcel in) {
            return new PhotoModel(in);
        }

        @Override
        public PhotoModel[] newArray(int size) {
            return new PhotoModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitlepic() {
        return titlepic;
    }

    public void setTitlepic(String titlepic) {
        this.titlepic = titlepic;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(titlepic);
    }
}
