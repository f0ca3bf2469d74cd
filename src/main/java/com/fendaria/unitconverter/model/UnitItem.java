package com.fendaria.unitconverter.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One unit row. The description is the unit code (currency code or time-zone tag) and the
 * factor its status (1 = enabled); selected is a UI flag only.
 */
public class UnitItem implements Parcelable {

    private int unitId;
    private String label;
    private String description = "";
    private int factor;
    private boolean selected;

    public UnitItem(int unitId, String label, int factor) {
        this.unitId = unitId;
        this.label = label;
        this.factor = factor;
    }

    public UnitItem(int unitId, String label, String description, int factor) {
        this.unitId = unitId;
        this.label = label;
        this.description = description == null ? "" : description;
        this.factor = factor;
    }

    protected UnitItem(Parcel in) {
        unitId = in.readInt();
        label = in.readString();
        description = in.readString();
        factor = in.readInt();
        selected = in.readInt() == 1;
    }

    public int getUnitId() {
        return unitId;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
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
        dest.writeString(description);
        dest.writeInt(factor);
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
