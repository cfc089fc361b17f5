/*
 * Keeps an id, name, version, several paths, a description and a list of ExpSubData as a mutable
 * Serializable bean. Plain fields have a getter and setter each, and only the listSub accessors do
 * more than read or write one field. Serializing succeeds only if every ExpSubData held in listSub
 * can be serialized too.
 */
package com.evlevel.fanspiedemo.tietieapp.photoshopdemo.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 表情包信息
 */

public class ExpData implements Serializable{
    private int id;
    private String name;
    private String package_path;
    private int version;
    private String icon_path;
    private String internal_name;
    private String description;
    /**
     * Starts as an empty list, so it is not null after construction, and setListSub refills this
     * same instance without replacing it.
     */
    private ArrayList<ExpSubData> listSub = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackage_path() {
        return package_path;
    }

    public void setPackage_path(String package_path) {
        this.package_path = package_path;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public String getInternal_name() {
        return internal_name;
    }

    public void setInternal_name(String internal_name) {
        this.internal_name = internal_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the live list itself, so a caller who adds or removes entries changes this object.
     */
    public ArrayList<ExpSubData> getListSub() {
        return listSub;
    }

    /**
     * Clears the list and then copies each element across, so lists returned earlier by getListSub
     * show the new content, while later edits to listSubData don't reach this object; a null
     * argument throws NullPointerException in the loop.
     */
    public void setListSub(ArrayList<ExpSubData> listSubData) {
        listSub.clear();
        for(ExpSubData data:listSubData){
            listSub.add(data);
        }
    }

}
