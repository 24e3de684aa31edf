/*
 * A plain holder that FilterPreference turns to and from JSON with Gson, so each field name is a
 * key in the stored JSON and renaming one leaves saved values unread.
 */
package com.alvato.model;

import java.util.List;

/**
 * The filter choices, one list of texts per filter tab. A tab never opened leaves its list null.
 */
public class Filter {

    /**
     * Setters keep the caller's list itself, and getters return it, so later changes to that list
     * show in this Filter.
     */
    private List<String> listBrands;
    private List<String> listPrices;
    private List<String> listServices;
    private List<String> listDays;
    private List<String> listTypes;

    public List<String> getListBrands() {
        return listBrands;
    }

    public void setListBrands(List<String> listBrands) {
        this.listBrands = listBrands;
    }

    public void setListPrices(List<String> listPrices) {
        this.listPrices = listPrices;
    }

    public List<String> getListServices() {
        return listServices;
    }

    public void setListServices(List<String> listServices) {
        this.listServices = listServices;
    }

    public List<String> getListDays() {
        return listDays;
    }

    public void setListDays(List<String> listDays) {
        this.listDays = listDays;
    }

    public List<String> getListTypes() {
        return listTypes;
    }

    public void setListTypes(List<String> listTypes) {
        this.listTypes = listTypes;
    }
}
