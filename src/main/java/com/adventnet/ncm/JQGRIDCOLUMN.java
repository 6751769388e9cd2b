/*
 * Constant holder naming the JQGridColumn table and its fourteen columns, each column given as a
 * string equal to its own identifier plus an int position. The positions run 1 through 14 in
 * declaration order with no gaps, so COLUMN_ID_IDX is 1 and WIDTH_IDX is 14.
 */
package com.adventnet.ncm;

public final class JQGRIDCOLUMN
  {
    /**
     * Private and empty, so the class cannot be instantiated from outside; callers read the static
     * constants directly.
     */
    private JQGRIDCOLUMN(){}

    public static final String TABLE = "JQGridColumn";
    public static final String COLUMN_ID = "COLUMN_ID";
    public static final int COLUMN_ID_IDX =1;
    public static final String NAME = "NAME";
    public static final int NAME_IDX =2;
    public static final String LABEL = "LABEL";
    public static final int LABEL_IDX =3;
    public static final String INDEX = "INDEX";
    public static final int INDEX_IDX =4;
    public static final String CLASSES = "CLASSES";
    public static final int CLASSES_IDX =5;
    public static final String FORMATTER = "FORMATTER";
    public static final int FORMATTER_IDX =6;
    public static final String FORMATTERPARAMS = "FORMATTERPARAMS";
    public static final int FORMATTERPARAMS_IDX =7;
    public static final String SORTTYPE = "SORTTYPE";
    public static final int SORTTYPE_IDX =8;
    public static final String HIDDEN = "HIDDEN";
    public static final int HIDDEN_IDX =9;
    public static final String SORTABLE = "SORTABLE";
    public static final int SORTABLE_IDX =10;
    public static final String SEARCH = "SEARCH";
    public static final int SEARCH_IDX =11;
    public static final String HIDEDLG = "HIDEDLG";
    public static final int HIDEDLG_IDX =12;
    public static final String ONLYINCENTRAL = "ONLYINCENTRAL";
    public static final int ONLYINCENTRAL_IDX =13;
    /**
     * WIDTH closes the sequence at 14, which equals the number of columns declared here.
     */
    public static final String WIDTH = "WIDTH";
    public static final int WIDTH_IDX =14;
  }
