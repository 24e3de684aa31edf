/*
 * Wraps one contact number string with a getter and setter.
 */
package com.alvato.model;

public class ContactNo {
   String contact_no;

    public void setContact_no(String contact_no) {
        this.contact_no = contact_no;
    }

    public String getContact_no() {
        return contact_no;
    }

}
