/*
 * Records one past service order: the centre and its rating, pickup and drop addresses, dates and
 * the list of services done, and can pass between Android components as a Parcel. The Parcel
 * constructor and writeToParcel handle nine values in one shared order. In that order
 * center_rating sits between pickup_address and drop_address rather than in field order, so the
 * two sides must change together or later values land in the wrong fields.
 */
package com.alvato.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ServiceHistory implements Parcelable {

    private Integer order_id;
    private String center_name;
    private String center_address;
    private String pickup_address;
    private String drop_address;
    private String last_service;
    private String service_date;
    private Float center_rating;
    /**
     * Begins as an empty list so the Parcel constructor can fill it in place through readList.
     */
    private List<Service> services = new ArrayList<>();

    public ServiceHistory() {

    }

    protected ServiceHistory(Parcel in) {
        order_id = in.readInt();
        center_name = in.readString();
        center_address = in.readString();
        pickup_address = in.readString();
        // Read fifth, matching its place in writeToParcel; the float is boxed into the Float
        // field.
        center_rating = in.readFloat();
        drop_address = in.readString();
        last_service = in.readString();
        service_date = in.readString();
        in.readList(services, Service.class.getClassLoader());
    }

    public static final Creator<ServiceHistory> CREATOR = new Creator<ServiceHistory>() {
        @Override
        public ServiceHistory createFromParcel(Parcel in) {
            return new ServiceHistory(in);
        }

        @Override
        public ServiceHistory[] newArray(int size) {
            return new ServiceHistory[size];
        }
    };

    public Integer getOrder_id() {
        return order_id;
    }

    public void setOrder_id(Integer order_id) {
        this.order_id = order_id;
    }

    public String getCenter_name() {
        return center_name;
    }

    public void setCenter_name(String center_name) {
        this.center_name = center_name;
    }

    public String getCenter_address() {
        return center_address;
    }

    public void setCenter_address(String center_address) {
        this.center_address = center_address;
    }

    public String getPickup_address() {
        return pickup_address;
    }

    public void setPickup_address(String pickup_address) {
        this.pickup_address = pickup_address;
    }

    public String getDrop_address() {
        return drop_address;
    }

    public void setDrop_address(String drop_address) {
        this.drop_address = drop_address;
    }

    /**
     * The rating is a boxed Float, null until it is set or read from a Parcel.
     */
    public Float getCenter_rating() {
        return center_rating;
    }

    public void setCenter_rating(Float center_rating) {
        this.center_rating = center_rating;
    }

    public String getLast_service() {
        return last_service;
    }

    public void setLast_service(String last_service) {
        this.last_service = last_service;
    }

    public String getService_date() {
        return service_date;
    }

    public void setService_date(String service_date) {
        this.service_date = service_date;
    }

    public List<Service> getServices() {
        return services;
    }

    public void setServices(List<Service> services) {
        this.services = services;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt and writeFloat unbox order_id and center_rating, so both must be non-null
        // before the object is parcelled. A history built with the no-argument constructor leaves
        // them null until they are set.
        dest.writeInt(order_id);
        dest.writeString(center_name);
        dest.writeString(center_address);
        dest.writeString(pickup_address);
        dest.writeFloat(center_rating);
        dest.writeString(drop_address);
        dest.writeString(last_service);
        dest.writeString(service_date);
        // Written last, after service_date, because the constructor reads the services list at the
        // end.
        dest.writeList(services);
    }

    @Override
    public String toString() {
        // Lists every field except center_rating.
        return "ServiceHistory{" +
                "order_id=" + order_id +
                ", center_name='" + center_name + '\'' +
                ", center_address='" + center_address + '\'' +
                ", pickup_address='" + pickup_address + '\'' +
                ", drop_address='" + drop_address + '\'' +
                ", last_service='" + last_service + '\'' +
                ", service_date='" + service_date + '\'' +
                ", services=" + services +
                '}';
    }
}
