/*
 * Row of an upcoming end-of-life report: one vendor, category and model with its last date of
 * support and the days left. Everything is fixed at construction except count, which the caller
 * raises once per matching device found.
 */
package com.adventnet.ncm.devicemgmt.eol.model;

import java.sql.Timestamp;

/**
 * One model of one category and vendor approaching its last date of support, with the number of
 * devices counted for it (starting at 0).
 */
public class NCMEolDevice {

    private final String vendor;
    private final String category;
    private final String model;
    private final Timestamp lastDateOfSupport;
    /**
     * Passed in by the caller and never derived here from lastDateOfSupport, so the two values
     * agree only if the caller computed them together.
     */
    private final long daysUntilEol;
    /**
     * Starts at 0 and only grows through incrementCount; nothing in this class resets it.
     */
    private int count;

    public NCMEolDevice(String vendor, String category, String model, Timestamp lastDateOfSupport, long daysUntilEol) {
        this.vendor = vendor;
        this.category = category;
        this.model = model;
        this.lastDateOfSupport = lastDateOfSupport;
        this.daysUntilEol = daysUntilEol;
    }

    public void incrementCount() {
        count++;
    }

    public String getVendor() {
        return vendor;
    }

    public String getCategory() {
        return category;
    }

    public String getModel() {
        return model;
    }

    public Timestamp getLastDateOfSupport() {
        return lastDateOfSupport;
    }

    public long getDaysUntilEol() {
        return daysUntilEol;
    }

    public int getCount() {
        return count;
    }
}
