// Stands in for the outside framework's WHERE condition: column, value, comparator, and/or trees; also checked in memory.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

/**
 * Comparators: 0 = (null: IS NULL), 1 &lt;&gt; (null: IS NOT NULL), 2 LIKE, 3 NOT LIKE (* is the wildcard),
 * 4 &gt;=, 5 &gt;, 6 &lt;=, 7 &lt;, 8 IN (array or collection; values take the column's type; empty matches nothing).
 * caseSensitive false compares upper-cased text.
 */
public class Criteria implements Serializable {
    private static final String[] OPS = {"=", "<>", "LIKE", "NOT LIKE", ">=", ">", "<=", "<"};

    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;
    private String operator;
    private Criteria left;
    private Criteria right;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    private Criteria(String operator, Criteria left, Criteria right) {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        return other == null ? this : new Criteria("AND", this, other);
    }

    public Criteria or(Criteria other) {
        return other == null ? this : new Criteria("OR", this, other);
    }

    public Object getValue() { return value; }

    /** The column of this condition; for an and/or, the column of its first condition. */
    public Column getColumn() {
        return operator != null ? left.getColumn() : column;
    }

    String toSQL(SQLGenerator gen, List<Object> params) {
        if (operator != null) {
            return "(" + left.toSQL(gen, params) + " " + operator + " " + right.toSQL(gen, params) + ")";
        }
        String col = column.toSQL(gen, params);
        if (value == null && comparator <= 1) {
            return col + (comparator == 0 ? " IS NULL" : " IS NOT NULL");
        }
        if (!caseSensitive) {
            col = "UPPER(" + col + ")";
        }
        String param = caseSensitive ? "?" : "UPPER(?)";
        if (comparator == 8) {
            List<Object> values = values();
            if (values.isEmpty()) {
                return "1 = 0";
            }
            StringBuilder sb = new StringBuilder(col).append(" IN (");
            for (int i = 0; i < values.size(); i++) {
                sb.append(i == 0 ? "" : ", ").append(param);
                params.add(gen.coerce(column, values.get(i)));
            }
            return sb.append(')').toString();
        }
        if (comparator == 2 || comparator == 3) {
            params.add(likePattern(String.valueOf(value)));
            return col + " " + OPS[comparator] + " " + param + " ESCAPE '\\'";
        }
        params.add(gen.coerce(column, value));
        return col + " " + OPS[comparator] + " " + param;
    }

    private List<Object> values() {
        List<Object> list = new ArrayList<>();
        if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else if (value != null && value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
        } else if (value != null) {
            list.add(value);
        }
        return list;
    }

    private static String likePattern(String text) {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace('*', '%');
    }

    /** Whether the row's values meet this criteria (used on rows held in a DataObject): equality (0) and and/or only. */
    public boolean matches(Row row) {
        if (operator != null) {
            return "AND".equals(operator) ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
        }
        if (comparator != 0 || !caseSensitive) {
            throw new UnsupportedOperationException("Comparator " + comparator + " is not checked in memory");
        }
        Object actual = row.get(column.getColumnName());
        return actual instanceof Number && value instanceof Number
                ? ((Number) actual).longValue() == ((Number) value).longValue() : Objects.equals(actual, value);
    }
}
