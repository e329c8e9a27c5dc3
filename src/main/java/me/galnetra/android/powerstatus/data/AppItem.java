/*
 * A row model for the AppItem table. The adapter stores only label, packageId and ignored; icon,
 * count, checked and uid are held in memory. The same three stored fields are what it carries
 * through a Parcel.
 */
package me.galnetra.android.powerstatus.data;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class AppItem extends com.raizlabs.android.dbflow.structure.b.a_2<AppItem> implements Parcelable {

    /**
     * Built from the provider authority and the path "AppItem", which is code 1 in
     * AppDatabase_Provider; each of the four URI overrides below returns this one value.
     */
    public static final Uri URI = com.raizlabs.android.dbflow.structure.b.b.a("me.galnetra.android.powerstatus.pro.provider",
            new String[]{"AppItem"});

    public String label;

    public String packageId;

    public Drawable icon;

    public boolean ignored;

    public int count;

    public boolean checked;

    public int uid;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public Uri f() {
        return URI;
    }

    @Override
    public Uri g() {
        return URI;
    }

    @Override
    public Uri h() {
        return URI;
    }

    @Override
    public Uri i() {
        return URI;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only label, packageId and ignored, with ignored as a single byte of 1 or 0; icon,
     * count, checked and uid come back as defaults after unparceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.packageId);
        dest.writeByte(this.ignored ? (byte) 1 : (byte) 0);
    }

    public AppItem() {
    }

    /**
     * Reads in the same order writeToParcel writes; changing the order on one side alone shifts
     * every field.
     */
    protected AppItem(Parcel in) {
        this.label = in.readString();
        this.packageId = in.readString();
        this.ignored = in.readByte() != 0;
    }

    public static final Creator<AppItem> CREATOR = new Creator<AppItem>() {
        public AppItem createFromParcel(Parcel source) {
            return new AppItem(source);
        }

        public AppItem[] newArray(int size) {
            return new AppItem[size];
        }
    };
}
