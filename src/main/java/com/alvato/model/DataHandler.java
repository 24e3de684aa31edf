/*
 * Keeps one shared list of service centres that every caller reaches through the same lazily
 * created instance.
 */
package com.alvato.model;

import java.util.ArrayList;
import java.util.List;

public class DataHandler {

    private static DataHandler dataHandler = null;

    public static DataHandler getInstance(){
        if(dataHandler == null){
            dataHandler = new DataHandler();
        }
        return dataHandler;
    }

    private List<ServiceCentre> listServiceCenter = new ArrayList<>();

    public List<ServiceCentre> getListServiceCenter() {
        return listServiceCenter;
    }

    /**
     * Replaces the list reference itself, so later reads return the caller's list object rather
     * than a copy.
     */
    public void setListServiceCenter(List<ServiceCentre> listServiceCenter) {
        this.listServiceCenter = listServiceCenter;
    }
}
