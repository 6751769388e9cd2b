// Stands in for the outside framework's CASE column: CASE WHEN criteria THEN value ... ELSE value END AS alias.
package com.adventnet.ds.query;

import java.util.ArrayList;
import java.util.List;

public class CaseExpression extends Column {
    private final List<Criteria> whens = new ArrayList<>();
    private final List<Object> thens = new ArrayList<>();
    private Object elseValue;

    public CaseExpression(String columnAlias) {
        super(null, null, columnAlias);
    }

    public void addWhen(Criteria criteria, Object value) {
        whens.add(criteria);
        thens.add(value);
    }

    public void elseVal(Object value) {
        elseValue = value;
    }

    @Override
    String toSQL(SQLGenerator gen, List<Object> params) {
        StringBuilder sb = new StringBuilder("CASE");
        for (int i = 0; i < whens.size(); i++) {
            sb.append(" WHEN ").append(whens.get(i).toSQL(gen, params)).append(" THEN ").append(value(thens.get(i), params));
        }
        if (elseValue != null) {
            sb.append(" ELSE ").append(value(elseValue, params));
        }
        return sb.append(" END").toString();
    }

    // Typed parameters, so that an int comes back as Integer.
    private static String value(Object v, List<Object> params) {
        params.add(v);
        return v instanceof Integer ? "CAST(? AS INTEGER)" : v instanceof Long ? "CAST(? AS BIGINT)" : "CAST(? AS VARCHAR)";
    }
}
