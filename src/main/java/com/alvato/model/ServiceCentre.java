/*
 * Describes one service centre for display and for placement on a map, where getPosition lets a
 * clustering library group centres by their coordinates. It can also travel between Android
 * components as a Parcel. Several getters substitute placeholders for empty values, using
 * not_available or fixed strings. Only the first nine fields go into the Parcel, so can_review,
 * is_favorite, contact numbers, services, both JSON objects and locality come back null after a
 * round trip.
 */
package com.alvato.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServiceCentre implements ClusterItem,Parcelable {

    public int id;
    public String name;
    public String address;
    public String owner;
    public LatLng latLng;
    public String image_url;
    public String rating;
    public String response;
    /**
     * This text is returned in place of an empty name, address or owner. It is parcelled, so a
     * replaced value survives the trip.
     */
    public String not_available = "Not available.";
    public String can_review;
    public String is_favorite;
    ArrayList<ContactNo> contactNos;
    ArrayList<Service> services;
    JSONObject servicesAsJson;
    JSONObject serviceCentreImage;
    String locality;

    public ServiceCentre(){}

    protected ServiceCentre(Parcel in) {
        id = in.readInt();
        name = in.readString();
        address = in.readString();
        owner = in.readString();
        latLng = in.readParcelable(LatLng.class.getClassLoader());
        image_url = in.readString();
        rating = in.readString();
        response = in.readString();
        not_available = in.readString();
    }

    public static final Creator<ServiceCentre> CREATOR = new Creator<ServiceCentre>() {
        @Override
        public ServiceCentre createFromParcel(Parcel in) {
            return new ServiceCentre(in);
        }

        @Override
        public ServiceCentre[] newArray(int size) {
            return new ServiceCentre[size];
        }
    };

    /**
     * Sets only position and name; every other field keeps its default.
     */
    public ServiceCentre(LatLng l,String sName,int iImage){
        this.latLng=l;
        this.name=sName;
    }


    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setPosition(LatLng latLng) {
        this.latLng = latLng;
    }

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An empty name yields not_available. The name must be non-null, since equals is called on it.
     */
    public String getName() {
        return name.equals("") ? not_available : name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Like getName, this requires a non-null address.
     */
    public String getAddress() {
        return address.equals("") ? not_available : address;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        // Calling equals on the literal keeps a null owner from throwing. A null owner is returned
        // as is, and only an empty owner becomes not_available.
        return "".equals(owner) ? not_available : owner;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getRating() {
        // A one-character rating is padded and stored back, so "4" becomes "4.0" on this and every
        // later call. The exact text "Not Avialable" is reported as "0.0" without changing the
        // field. The rating must be non-null.
        if(rating.length()==1){
            rating = rating+".0";
        }else if (rating.equals("Not Avialable")){
            return "0.0";
        }
        return rating;
    }

    public void setResponse(String response) {
        this.response = response;
        // An empty response is stored as "NA". A null argument throws, because equals is called on
        // it.
        if (this.response.equals("")){
            this.response = "NA";
        }
    }

    public String getResponse() {
        return response;
    }

    public void setContactNos(ArrayList<ContactNo> contactNos) {
        this.contactNos = contactNos;
    }

    public ArrayList<ContactNo> getContactNos() {
        return contactNos;
    }

    public void setServices(ArrayList<Service> services) {
        this.services = services;
    }

    public ArrayList<Service> getServices() {
        return services;
    }

    public void setServicesAsJson(JSONObject servicesAsJson) {
        this.servicesAsJson = servicesAsJson;
    }

    public JSONObject getServicesAsJson() {
        return servicesAsJson;
    }

    public void setServiceCentreImage(JSONObject serviceCentreImage) {
        this.serviceCentreImage = serviceCentreImage;
    }

    public JSONObject getServiceCentreImage() {
        return serviceCentreImage;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(owner);
        // latLng is written with the platform's parcelable support and read back with LatLng's
        // class loader, at the same place in the order.
        dest.writeParcelable(latLng, flags);
        dest.writeString(image_url);
        dest.writeString(rating);
        dest.writeString(response);
        dest.writeString(not_available);
    }


    public void setCan_review(String can_review) {
        this.can_review = can_review;
    }

    public String getCan_review() {
        return can_review;
    }

    public void setIs_favorite(String is_favorite) {
        this.is_favorite = is_favorite;
    }

    public String getIs_favorite() {
        return is_favorite;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getLocality() {
        return locality;
    }
}
