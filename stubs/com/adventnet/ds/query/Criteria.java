// Stands in for the outside framework's WHERE condition: column, value, comparator, and/or trees; also checked in memory.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Comparators: 0 = (null: IS NULL), 1 &lt;&gt; (null: IS NOT NULL), 2 LIKE, 3 NOT LIKE (* is the wildcard),
 * 4 &gt;=, 5 &gt;, 6 &lt;=, 7 &lt;, 8 IN, 9 NOT IN (array or collection; values take the column's type).
 * caseSensitive false compares upper-cased text.
 */
public class Criteria implements Serializable
{
    private static final String[] OPS = {"=", "<>", "LIKE", "NOT LIKE", ">=", ">", "<=", "<"};

    private Column column;
    private Object value;
    private int comparator;
    private boolean caseSensitive = true;
    private String operator;
    private Criteria left;
    private Criteria right;

    public Criteria(Column column, Object value, int comparator)
    {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive)
    {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
    }

    private Criteria(String operator, Criteria left, Criteria right)
    {
        this.operator = operator;
        this.left = left;
        this.right = right;
    }

    public Criteria and(Criteria other)
    {
        return other == null ? this : new Criteria("AND", this, other);
    }

    public Criteria or(Criteria other)
    {
        return other == null ? this : new Criteria("OR", this, other);
    }

    public Object getValue() { return value; }
    public int getComparator() { return comparator; }
    public boolean isCaseSensitive() { return caseSensitive; }

    /** The column of this condition; for an and/or, the column of its first condition. */
    public Column getColumn()
    {
        return operator != null ? left.getColumn() : column;
    }

    String toSQL(SQLGenerator gen, List<Object> params)
    {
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
        if (comparator == 8 || comparator == 9) {
            List<Object> values = values();
            if (values.isEmpty()) {
                return comparator == 8 ? "1 = 0" : "1 = 1";
            }
            StringBuilder sb = new StringBuilder(col).append(comparator == 8 ? " IN (" : " NOT IN (");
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

    private List<Object> values()
    {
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

    private static String likePattern(String text)
    {
        return text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace('*', '%');
    }

    /** Whether the row's values meet this criteria (used on rows held in a DataObject). */
    public boolean matches(Row row)
    {
        if (operator != null) {
            return "AND".equals(operator) ? left.matches(row) && right.matches(row) : left.matches(row) || right.matches(row);
        }
        Object actual = row.get(column.getColumnName());
        if (comparator == 8 || comparator == 9) {
            boolean found = false;
            for (Object v : values()) {
                found |= compare(actual, v) == 0;
            }
            return found == (comparator == 8);
        }
        if (value == null || actual == null) {
            boolean bothNull = value == null && actual == null;
            return comparator == 1 ? !bothNull : comparator == 0 && bothNull;
        }
        if (comparator == 2 || comparator == 3) {
            String regex = Arrays.stream(String.valueOf(value).split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
            boolean like = Pattern.compile(regex, Pattern.DOTALL | (caseSensitive ? 0 : Pattern.CASE_INSENSITIVE)).matcher(String.valueOf(actual)).matches();
            return like == (comparator == 2);
        }
        int cmp = compare(actual, value);
        switch (comparator) {
            case 0: return cmp == 0;
            case 1: return cmp != 0;
            case 4: return cmp >= 0;
            case 5: return cmp > 0;
            case 6: return cmp <= 0;
            default: return cmp < 0;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compare(Object actual, Object expected)
    {
        if (actual == null || expected == null) {
            return actual == expected ? 0 : 1;
        }
        if (actual instanceof Number && (expected instanceof Number || expected instanceof String)) {
            try {
                return new java.math.BigDecimal(actual.toString()).compareTo(new java.math.BigDecimal(expected.toString().trim()));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
        if (actual instanceof Comparable && actual.getClass().isInstance(expected)) {
            return caseSensitive || !(actual instanceof String)
                    ? ((Comparable) actual).compareTo(expected) : ((String) actual).compareToIgnoreCase((String) expected);
        }
        String a = String.valueOf(actual);
        String b = String.valueOf(expected);
        return caseSensitive ? a.compareTo(b) : a.compareToIgnoreCase(b);
    }
}
