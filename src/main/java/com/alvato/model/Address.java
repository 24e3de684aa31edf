/*
 * Holds one address as plain mutable data: an int id plus street, zip, city, location and state
 * strings, with no checks on any value.
 */
package com.alvato.model;

public class Address {

    /**
     * The fields are public, so callers can bypass the setters, and each getter returns the stored
     * value unchanged, null included.
     */
    public int id;
    public String street;
    public String zip;
    public String city;
    public String location;
    public String state;


    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet() {
        return street;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getZip() {
        return zip;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

}
