/*
 * Carries one vehicle's details with its last service centre and its service history, and can be
 * passed between Android components as a Parcel. writeToParcel and the Parcel constructor handle
 * the same eleven values in the same order, and CREATOR is the hook through which the platform
 * calls that constructor. Any field added to one side must be added at the same position on the
 * other, or every later value is read into the wrong field.
 */
package com.alvato.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ModelVehicle implements Parcelable{

    private Integer vehicle_id;
    private String vehicle;
    private String vehicle_reg;
    private String last_service;
    private String vehicle_image;
    private int variantId;
    private String service_date;
    private String center_name;
    private String center_rating;
    private String center_address;
    /**
     * Starts as an empty list rather than null, so the Parcel constructor can fill it in place
     * with readList and callers can add to it at once.
     */
    private List<ServiceHistory> history = new ArrayList<>();

    public ModelVehicle() {

    }

    protected ModelVehicle(Parcel in) {
        vehicle_id = in.readInt();
        vehicle = in.readString();
        vehicle_reg = in.readString();
        last_service = in.readString();
        vehicle_image = in.readString();
        variantId = in.readInt();
        service_date = in.readString();
        center_name = in.readString();
        center_rating = in.readString();
        center_address = in.readString();
        in.readList(history, ServiceHistory.class.getClassLoader());
    }

    public static final Creator<ModelVehicle> CREATOR = new Creator<ModelVehicle>() {
        @Override
        public ModelVehicle createFromParcel(Parcel in) {
            return new ModelVehicle(in);
        }

        @Override
        public ModelVehicle[] newArray(int size) {
            return new ModelVehicle[size];
        }
    };

    public Integer getVehicle_id() {
        return vehicle_id;
    }

    public void setVehicle_id(Integer vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    public String getVehicle() {
        return vehicle;
    }

    public void setVehicle(String vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * Upper-cases the stored value and writes it back into the field, so a value set as "ab12" is
     * returned as "AB12" and is then parcelled and printed that way too. A null value stays null.
     */
    public String getVehicle_reg() {
        if (vehicle_reg != null) {
            vehicle_reg = vehicle_reg.toUpperCase();
        }
        return vehicle_reg;
    }

    public void setVehicle_reg(String vehicle_reg) {
        this.vehicle_reg = vehicle_reg;
    }

    public String getLast_service() {
        return last_service;
    }

    public void setLast_service(String last_service) {
        this.last_service = last_service;
    }

    public String getVehicle_image() {
        return vehicle_image;
    }

    public void setVehicle_image(String vehicle_image) {
        this.vehicle_image = vehicle_image;
    }

    /**
     * The primitive field is boxed on return, and setVariantId unboxes its argument, so passing
     * null there throws a NullPointerException.
     */
    public Integer getVariantId() {
        return variantId;
    }

    public void setVariantId(Integer variantId) {
        this.variantId = variantId;
    }

    public String getService_date() {
        return service_date;
    }

    public void setService_date(String service_date) {
        this.service_date = service_date;
    }

    public String getCenter_name() {
        return center_name;
    }

    public void setCenter_name(String center_name) {
        this.center_name = center_name;
    }

    public String getCenter_rating() {
        return center_rating;
    }

    public void setCenter_rating(String center_rating) {
        this.center_rating = center_rating;
    }

    public String getCenter_address() {
        return center_address;
    }

    public void setCenter_address(String center_address) {
        this.center_address = center_address;
    }

    public List<ServiceHistory> getHistory() {
        return history;
    }

    public void setHistory(List<ServiceHistory> history) {
        this.history = history;
    }

    /**
     * Returns 0 because no file descriptors are written into the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt unboxes vehicle_id, so it must hold a non-null value before the object is
        // parcelled.
        dest.writeInt(vehicle_id);
        dest.writeString(vehicle);
        dest.writeString(vehicle_reg);
        dest.writeString(last_service);
        dest.writeString(vehicle_image);
        dest.writeInt(variantId);
        dest.writeString(service_date);
        dest.writeString(center_name);
        dest.writeString(center_rating);
        dest.writeString(center_address);
        // The list is written last to match the constructor, which reads it back into the existing
        // history list.
        dest.writeList(history);
    }

    @Override
    public String toString() {
        return "ModelVehicle{" +
                "vehicle_id=" + vehicle_id +
                ", vehicle='" + vehicle + '\'' +
                ", vehicle_reg='" + vehicle_reg + '\'' +
                ", last_service='" + last_service + '\'' +
                ", vehicle_image='" + vehicle_image + '\'' +
                ", variantId=" + variantId +
                ", service_date='" + service_date + '\'' +
                ", center_name='" + center_name + '\'' +
                ", center_rating='" + center_rating + '\'' +
                ", center_address='" + center_address + '\'' +
                ", history=" + history +
                '}';
    }
}
