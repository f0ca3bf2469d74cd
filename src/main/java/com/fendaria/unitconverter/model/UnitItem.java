/*
 * Holds one unit's id, label, optional code, enabled status and a selection flag, and is
 * Parcelable so that unit lists can travel inside a Converter. writeToParcel and the Parcel
 * constructor pair up field for field in the same order, with selected sent as an int.
 */
package com.fendaria.unitconverter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One unit row. The code is the currency code or time-zone tag and the status 1 when enabled;
 * selected is a UI flag only.
 */
public class UnitItem implements Parcelable {

    private int unitId;
    private String label;
    /**
     * Empty by default so the three-argument constructor leaves a non-null code; the four-argument
     * one also turns null into empty.
     */
    private String code = "";
    private int status;
    /**
     * Neither public constructor sets it, so it starts false; only a parcel can bring a true value
     * across.
     */
    private boolean selected;

    public UnitItem(int unitId, String label, int status) {
        this.unitId = unitId;
        this.label = label;
        this.status = status;
    }

    public UnitItem(int unitId, String label, String code, int status) {
        this.unitId = unitId;
        this.label = label;
        this.code = code == null ? "" : code;
        this.status = status;
    }

    protected UnitItem(Parcel in) {
        unitId = in.readInt();
        label = in.readString();
        code = in.readString();
        status = in.readInt();
        // writeToParcel writes 1 or 0, so any value other than 1 reads as false.
        selected = in.readInt() == 1;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(unitId);
        dest.writeString(label);
        dest.writeString(code);
        dest.writeInt(status);
        // This write order must match the Parcel constructor's read order; a new field has to go
        // into the same place in both.
        dest.writeInt(selected ? 1 : 0);
    }

    public static final Creator<UnitItem> CREATOR = new Creator<UnitItem>() {
        @Override
        public UnitItem createFromParcel(Parcel in) {
            return new UnitItem(in);
        }

        @Override
        public UnitItem[] newArray(int size) {
            return new UnitItem[size];
        }
    };
}
