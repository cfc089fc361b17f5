/*
 * Maps gender index 1 to male, 2 to female, anything else to unknown.
 */
package com.evlevel.fanspiedemo.data;

public class SexInfo {
    public static String getSexByIndex(int index) {
        switch (index) {
            case 1:
                return "男";
            case 2:
                return "女";
        }
        return "不详";
    }
}
