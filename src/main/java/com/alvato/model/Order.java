package com.alvato.model;

/**
 * One booked order as GET_ORDERS lists it; Gson fills the fields by the server's keys.
 */
public class Order {

    private String vehicle_image;
    private String vehicle;
    private String last_service;
    private String left;
    private String status;

    public String getVehicle_image() {
        return vehicle_image;
    }

    public String getVehicle() {
        return vehicle;
    }

    public String getLast_service() {
        return last_service;
    }

    public String getLeft() {
        return left;
    }

    public String getStatus() {
        return status;
    }
}
