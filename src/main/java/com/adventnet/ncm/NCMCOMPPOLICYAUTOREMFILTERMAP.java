/*
 * Names the NCMCompPolicyAutoRemFilterMap table and its two columns, COMPPOLICY_ID at 1 and
 * FILTER_ID at 2; the three other filter-map classes share this exact layout.
 */
package com.adventnet.ncm;

public final class NCMCOMPPOLICYAUTOREMFILTERMAP
  {
    private NCMCOMPPOLICYAUTOREMFILTERMAP(){}

    public static final String TABLE = "NCMCompPolicyAutoRemFilterMap";
    public static final String COMPPOLICY_ID = "COMPPOLICY_ID";
    public static final int COMPPOLICY_ID_IDX =1;
    public static final String FILTER_ID = "FILTER_ID";
    public static final int FILTER_ID_IDX =2;
  }
