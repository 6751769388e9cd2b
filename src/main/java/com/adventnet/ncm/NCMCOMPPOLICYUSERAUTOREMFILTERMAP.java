/*
 * Names the NCMCompPolicyUserAutoRemFilterMap table; its columns and positions match the other
 * filter maps, COMPPOLICY_ID at 1 and FILTER_ID at 2.
 */
package com.adventnet.ncm;

public final class NCMCOMPPOLICYUSERAUTOREMFILTERMAP
  {
    private NCMCOMPPOLICYUSERAUTOREMFILTERMAP(){}

    public static final String TABLE = "NCMCompPolicyUserAutoRemFilterMap";
    public static final String COMPPOLICY_ID = "COMPPOLICY_ID";
    public static final int COMPPOLICY_ID_IDX =1;
    public static final String FILTER_ID = "FILTER_ID";
    public static final int FILTER_ID_IDX =2;
  }
