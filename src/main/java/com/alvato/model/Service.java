/*
 * Carries id, name and description through a Parcel in a fixed order: writeToParcel writes an int
 * and then two strings, and the Parcel constructor reads them back the same way.
 */
package com.alvato.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One service a centre offers or an order included. The field names are the server's keys, so
 * Gson fills them from a vehicle's history.
 */
public class Service implements Parcelable {

    private int service_id;
    private String service_name;
    private String service_desc;

    public Service() {

    }

    /**
     * Reads must follow writeToParcel's order; a new field has to go at the same position in both.
     */
    protected Service(Parcel in) {
        service_id = in.readInt();
        service_name = in.readString();
        service_desc = in.readString();
    }

    /**
     * Android looks up this static field to rebuild parcelled Services and arrays of them.
     */
    public static final Creator<Service> CREATOR = new Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    public void setId(int id) {
        this.service_id = id;
    }

    public String getName() {
        return service_name;
    }

    public void setName(String name) {
        this.service_name = name;
    }

    public void setDescription(String description) {
        this.service_desc = description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(service_id);
        dest.writeString(service_name);
        dest.writeString(service_desc);
    }
}
