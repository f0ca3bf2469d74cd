/*
 * Holds one converter's id, title, icon name, enabled status and optionally its units, and carries
 * them between screens as a Parcelable under the objConverter extra that
 * AppUtils.createConverterIntent sets. Each public constructor serves one use: one takes a units
 * list and fixes the status at 1, the other takes an icon and a status but no units. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, with an int flag that tells
 * whether a units list follows.
 */
package com.fendaria.unitconverter.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * One converter row. The type is the converter id, the icon name its drawable's name and the
 * status 1 when enabled. The units list is set only by the 3-argument form.
 */
public class Converter implements Parcelable {

    private int type;
    private String title;
    /**
     * Defaults to empty so getIconName is non-null after the units constructor; the 4-argument
     * form also turns null into empty.
     */
    private String iconName = "";
    private int status;
    private ArrayList<UnitItem> units;

    public Converter(int type, String title, ArrayList<UnitItem> units) {
        this.type = type;
        this.title = title;
        this.units = units;
        // A converter built with units counts as enabled, and its iconName stays empty.
        this.status = 1;
    }

    public Converter(int type, String title, String iconName, int status) {
        this.type = type;
        this.title = title;
        this.iconName = iconName == null ? "" : iconName;
        this.status = status;
    }

    protected Converter(Parcel in) {
        type = in.readInt();
        title = in.readString();
        iconName = in.readString();
        status = in.readInt();
        // A 0 flag leaves units null, so a missing list stays null and does not become an empty
        // list after parcelling.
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

    public String getIconName() {
        return iconName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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
        dest.writeString(iconName);
        dest.writeInt(status);
        // The presence flag is read back first by the Parcel constructor; each UnitItem in the
        // list is then written by its own writeToParcel.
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
