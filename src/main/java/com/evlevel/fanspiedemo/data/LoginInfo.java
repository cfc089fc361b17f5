/*
 * Plain holder for a login or register reply; status stays false until setStatus(true), and email
 * and uid stay null until set, with uid kept as a String rather than an int.
 */
package com.evlevel.fanspiedemo.data;

/**
 * Outcome of a login or register request.
 */
public class LoginInfo {
    private boolean status;
    private String email;
    private String uid;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
