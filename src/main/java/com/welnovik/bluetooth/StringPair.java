/*
 * Holds two strings set by the constructor; having no setters, getFirst and getSecond return them
 * as given.
 */
package com.welnovik.bluetooth;

public class StringPair {
    private String first;
    private String second;

    public StringPair(String first,String second) {
        this.first=first;
        this.second=second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
