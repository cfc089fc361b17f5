/*
 * Bean for one postal address. Only id can be read back; name, address, phone number and zip code
 * have setters only. Phone and zip are strings, so leading zeros are kept.
 */
package com.evlevel.fanspiedemo.data;

/**
 * A postal address of the user.
 */
public class UserAddressInfo {
    private int id;
    private String name;
    private String address;
    private String phone_no;
    private String zip_code;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone_no(String phone_no) {
        this.phone_no = phone_no;
    }

    public void setZip_code(String zip_code) {
        this.zip_code = zip_code;
    }
}
