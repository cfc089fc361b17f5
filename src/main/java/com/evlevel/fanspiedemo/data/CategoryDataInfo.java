/*
 * Plain holder for one category tab; all four fields are set independently and keep Java defaults
 * (0 or null) until set, so an unset order reads the same as an order explicitly set to 0.
 */
package com.evlevel.fanspiedemo.data;

/**
 * A category tab: id, name, layout (ui) and order.
 */
public class CategoryDataInfo {
    private int id;
    private String name;
    private int order;
    private int ui;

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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getUi() {
        return ui;
    }

    public void setUi(int ui) {
        this.ui = ui;
    }
}
