/*
 * Names the NCMComplianceRuleSamples table and its three columns, SAMPLE_ID, RULE_ID and
 * SAMPLE_IMAGE, at positions 1, 2 and 3.
 */
package com.adventnet.ncm;

public final class NCMCOMPLIANCERULESAMPLES
  {
    private NCMCOMPLIANCERULESAMPLES(){}

    public static final String TABLE = "NCMComplianceRuleSamples";
    public static final String SAMPLE_ID = "SAMPLE_ID";
    public static final int SAMPLE_ID_IDX =1;
    public static final String RULE_ID = "RULE_ID";
    public static final int RULE_ID_IDX =2;
    public static final String SAMPLE_IMAGE = "SAMPLE_IMAGE";
    public static final int SAMPLE_IMAGE_IDX =3;
  }
