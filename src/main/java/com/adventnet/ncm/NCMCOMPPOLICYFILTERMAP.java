/*
 * Names the NCMCompPolicyFilterMap table with COMPPOLICY_ID at position 1 and FILTER_ID at 2; only
 * its TABLE string differs from the other filter-map classes.
 */
package com.adventnet.ncm;

public final class NCMCOMPPOLICYFILTERMAP
  {
    private NCMCOMPPOLICYFILTERMAP(){}

    public static final String TABLE = "NCMCompPolicyFilterMap";
    public static final String COMPPOLICY_ID = "COMPPOLICY_ID";
    public static final int COMPPOLICY_ID_IDX =1;
    public static final String FILTER_ID = "FILTER_ID";
    public static final int FILTER_ID_IDX =2;
  }
