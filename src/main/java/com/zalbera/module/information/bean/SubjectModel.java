/*
 * Holds a topic's id, image and intro and can be passed through a Parcel. Equality and hashing use
 * ztid alone, so two instances with the same ztid but a different image or intro count as the same
 * key in sets and maps.
 */
package com.zalbera.module.information.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 专题；ztid 相同即同一专题
 */
public class SubjectModel implements Parcelable {
    private String ztid;
    private String ztimg;
    private String intro;

    public SubjectModel() {
    }

    /**
     * Reads ztid, ztimg and intro in the same order that writeToParcel writes them.
     */
    protected SubjectModel(Parcel in) {
        ztid = in.readString();
        ztimg = in.readString();
        intro = in.readString();
    }

    public static final Creator<SubjectModel> CREATOR = new Creator<SubjectModel>() {
        @Override
        public SubjectModel createFromParcel(Parcel in) {
            return new SubjectModel(in);
        }

        @Override
        public SubjectModel[] newArray(int size) {
            return new SubjectModel[size];
        }
    };

    public String getZtid() {
        return ztid;
    }

    public void setZtid(String ztid) {
        this.ztid = ztid;
    }

    public String getZtimg() {
        return ztimg;
    }

    public void setZtimg(String ztimg) {
        this.ztimg = ztimg;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    @Override
    public boolean equals(Object o) {
        // A null ztid never compares equal, not even to the same instance, while hashCode gives it
        // 0; two instances with ztid "5" are equal whatever their intro.
        return o instanceof SubjectModel && ztid != null && ztid.equals(((SubjectModel) o).ztid);
    }

    @Override
    public int hashCode() {
        return ztid == null ? 0 : ztid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ztid);
        dest.writeString(ztimg);
        dest.writeString(intro);
    }
}
