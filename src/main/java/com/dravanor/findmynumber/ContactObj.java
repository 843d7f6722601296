package com.dravanor.findmynumber;

/**
 * One search result: a name and the phone number it is saved under.
 */
public class ContactObj {
    private String name;
    private String phone;

    public ContactObj(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
