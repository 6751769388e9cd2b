/*
 * Collects helpers that keep no shared state: emptiness and equality checks that accept null,
 * conversions between JSON, arrays and lists, criteria merging, enum lookup, an and/or expression
 * evaluator and user name lookup. The nested Expression is a recursive-descent parser.
 * evaluateExpression builds it over the tokens and runs it once from its or method, and its pos
 * field only moves forward.
 */
package com.adventnet.ncm.util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Small null-safe helpers shared by every part of the server.
 */
public class NCMCommonUtil {
    private static final Logger LOGGER = Logger.getLogger(NCMCommonUtil.class.getName());

    /** null, an empty string, collection, map or array. Any other object is not empty. */
    public static boolean isNullOrEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        // Reflection covers primitive arrays too, so an int[0] is empty while new Object[]{null}
        // is not.
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNotNullOrEmpty(Object value) {
        return !isNullOrEmpty(value);
    }

    /** Empty; "NA" counts as a value. */
    public static boolean isNullOrEmptyNotNA(String value) {
        return isNullOrEmpty(value);
    }

    public static String getValueOrNA(String value) {
        return isNullOrEmpty(value) ? "NA" : value;
    }

    public static boolean isEquals(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /** Trimmed and upper-cased, so that device and dump data compare alike. */
    public static String trimAndConvertCase(String value) {
        return value == null ? null : value.trim().toUpperCase();
    }

    /**
     * A JSON array value is copied item by item and any other value becomes a one-element list, so
     * {"a":[1,2],"b":3} gives a=[1,2] and b=[3]; null JSON gives an empty map.
     */
    public static HashMap<String, List<Object>> getAsListMap(JSONObject json) {
        HashMap<String, List<Object>> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        for (String key : json.keySet()) {
            Object value = json.get(key);
            List<Object> list = new ArrayList<>();
            if (value instanceof JSONArray) {
                for (Object item : (JSONArray) value) {
                    list.add(item);
                }
            } else {
                list.add(value);
            }
            map.put(key, list);
        }
        return map;
    }

    public static Long[] getAsLongArr(List<Long> list) {
        return list == null ? new Long[0] : list.toArray(new Long[0]);
    }

    public static ArrayList<Long> getAsLongList(Long... ids) {
        ArrayList<Long> list = new ArrayList<>();
        if (ids != null) {
            Collections.addAll(list, ids);
        }
        return list;
    }

    public static ArrayList<String> getAsStringList(String[] values) {
        ArrayList<String> list = new ArrayList<>();
        if (values != null) {
            Collections.addAll(list, values);
        }
        return list;
    }

    /**
     * Sorts in place and returns the same list, so the caller's list is changed too.
     */
    public static ArrayList<Long> sort(ArrayList<Long> list) {
        Collections.sort(list);
        return list;
    }

    public static int getPercentage(int count, int total) {
        // Integer division truncates, so 2 of 3 gives 66; a total of 0 gives 0 instead of dividing
        // by zero.
        return total == 0 ? 0 : (count * 100) / total;
    }

    /**
     * Writes into the caller's map and returns that same map; a second key equal to the first
     * keeps the second value.
     */
    public static HashMap<String, Object> getReturnMap(String firstKey, Object firstValue, String secondKey, Object secondValue, HashMap<String, Object> map) {
        map.put(firstKey, firstValue);
        map.put(secondKey, secondValue);
        return map;
    }

    /** ANDs the criterion into the query's criteria, or sets it when the query has none. */
    public static void setAndCriteria(SelectQuery sq, Criteria cri) {
        sq.setCriteria(RESTApiQueryUtil.getCriteria(sq.getCriteria(), cri));
    }

    /** The constant of the enum type with that name; null for null or unknown text. */
    public static <E extends Enum<E>> E getEnum(Class<E> type, String name) {
        // The match on name() is exact and case-sensitive; a null name matches no constant and
        // gives null.
        for (E value : type.getEnumConstants()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }

    /**
     * The value of an expression such as "(1 and 2) or 3", where "and" binds closer than "or" (in either case)
     * and atom gives the value of every other token.
     */
    public static <T> T evaluateExpression(String expression, Function<String, T> atom, BinaryOperator<T> and, BinaryOperator<T> or) {
        List<String> tokens = new ArrayList<>();
        // Tokens are single parentheses or runs of characters with no whitespace or parentheses,
        // so "(1 and 2)or 3" gives (, 1, and, 2, ), or, 3.
        Matcher matcher = Pattern.compile("[()]|[^\\s()]+").matcher(expression);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        // Evaluation starts at the lowest-precedence level; tokens left over after the top-level
        // or returns are not read.
        return new Expression<>(tokens, atom, and, or).or();
    }

    /** or-expression := and-expression ("or" and-expression)*, and-expression := atom ("and" atom)*. */
    private static final class Expression<T> {
        private final List<String> tokens;
        private final Function<String, T> atom;
        private final BinaryOperator<T> andOperator;
        private final BinaryOperator<T> orOperator;
        /**
         * Index of the next unread token, shared by every level of the recursion.
         */
        private int pos;

        Expression(List<String> tokens, Function<String, T> atom, BinaryOperator<T> andOperator, BinaryOperator<T> orOperator) {
            this.tokens = tokens;
            this.atom = atom;
            this.andOperator = andOperator;
            this.orOperator = orOperator;
        }

        /**
         * For "1 or 2 and 3" this computes 1 or (2 and 3), because and() consumes "2 and 3" before
         * this loop looks for another or.
         */
        T or() {
            T value = and();
            while (next("or")) {
                value = orOperator.apply(value, and());
            }
            return value;
        }

        private T and() {
            T value = atom();
            // Operators match without regard to case, so "AND" also joins, while a token such as
            // "andy" is passed to atom.
            while (next("and")) {
                value = andOperator.apply(value, atom());
            }
            return value;
        }

        private T atom() {
            // A "(" restarts at the or level, so groups can nest to any depth; the pos++ after the
            // inner or() steps over the token that closes the group.
            String token = tokens.get(pos++);
            if ("(".equals(token)) {
                T value = or();
                pos++;
                return value;
            }
            return atom.apply(token);
        }

        private boolean next(String operator) {
            // Advances only on a match, so a token that is not the operator ends the loop in and()
            // or or() without being consumed.
            if (pos < tokens.size() && operator.equalsIgnoreCase(tokens.get(pos))) {
                pos++;
                return true;
            }
            return false;
        }
    }

    /** The login name of the user, null for an unknown one. */
    public static String getUserNameByLoginId(Long loginId) {
        return ITOMAAAUtil.getLoginName(loginId);
    }

    public static boolean isSuccess(Map<?, ?> map) {
        // Only a Boolean TRUE value counts; the string "true" or a missing key gives false.
        return map != null && Boolean.TRUE.equals(map.get("isSuccess"));
    }

    /**
     * Errors on close are logged at FINE and not rethrown, so this can be called from finally
     * blocks.
     */
    public static void close(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            LOGGER.log(Level.FINE, "Unable to close stream", e);
        }
    }
}
