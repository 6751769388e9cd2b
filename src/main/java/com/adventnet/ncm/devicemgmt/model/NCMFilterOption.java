/*
 * Name and value pair for one choice in a report filter, fixed at construction.
 */
package com.adventnet.ncm.devicemgmt.model;

/**
 * One option of a report filter: the name shown and the value sent back.
 */
public class NCMFilterOption {

    private final String name;
    private final String value;

    public NCMFilterOption(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
