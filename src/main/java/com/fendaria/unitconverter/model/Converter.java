package com.fendaria.unitconverter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One converter row. The type is the converter id, the subtitle its icon drawable name and the
 * order its status (1 = enabled). The units list is set only by the 3-argument form.
 */
public class Converter implements Parcelable {

    private int type;
    private String title;
    private String subtitle = "";
    private int order;
    private ArrayList<UnitItem> units;

    public Converter(int type, String title, ArrayList<UnitItem> units) {
        this.type = type;
        this.title = title;
        this.units = units;
        this.order = 1;
    }

    public Converter(int type, String title, String subtitle, int order) {
        this.type = type;
        this.title = title;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.order = order;
    }

    protected Converter(Parcel in) {
        type = in.readInt();
        title = in.readString();
        subtitle = in.readString();
        order = in.readInt();
        if (in.readInt() == 1) {
            units = in.createTypedArrayList(UnitItem.CREATOR);
        }
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public ArrayList<UnitItem> getUnits() {
        return units;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(order);
        dest.writeInt(units == null ? 0 : 1);
        if (units != null) {
            dest.writeTypedList(units);
        }
    }

    public static final Creator<Converter> CREATOR = new Creator<Converter>() {
        @Override
        public Converter createFromParcel(Parcel in) {
            return new Converter(in);
        }

        @Override
        public Converter[] newArray(int size) {
            return new Converter[size];
        }
    };
}
