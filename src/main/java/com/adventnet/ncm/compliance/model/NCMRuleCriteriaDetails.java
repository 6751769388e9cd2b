/*
 * Holds one compliance criterion and decides whether a configuration text meets it. fromJson and
 * toJSON both go through NCMRuleCriteriaResultDetails, so the JSON form is defined there and this
 * class only copies the five values. isMet turns a null text or pattern into an empty string, then
 * branches on the condition to one of three helpers: countOf for plain substring counts, findCount
 * for regex finds, or getLines for line comparisons.
 */
package com.adventnet.ncm.compliance.model;

import com.adventnet.ncm.compliance.enums.NCMComplianceCondition;
import com.adventnet.ncm.compliance.model.results.NCMRuleCriteriaResultDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * One criterion: a pattern tested on a text with a condition, an occurrence count (above 1 it is the least
 * number of times the pattern must occur) and the operator ("and", "or", "na") that joins it to the next
 * criterion. Same JSON keys as NCMRuleCriteriaResultDetails.
 */
public class NCMRuleCriteriaDetails implements NCMModelIntf {

    private String id;
    private NCMComplianceCondition condition;
    private String pattern;
    private int count;
    private String operator;

    public NCMRuleCriteriaDetails(String id, NCMComplianceCondition condition, String pattern, int count, String operator) {
        this.id = id;
        this.condition = condition;
        this.pattern = pattern;
        this.count = count;
        this.operator = operator;
    }

    /**
     * Reads the JSON through NCMRuleCriteriaResultDetails and copies its values, so a change to
     * the JSON keys belongs in that class.
     */
    public static NCMRuleCriteriaDetails fromJson(JSONObject json) {
        NCMRuleCriteriaResultDetails read = NCMRuleCriteriaResultDetails.fromJson(json);
        return new NCMRuleCriteriaDetails(read.getId(), read.getCondition(), read.getPattern(), read.getCount(), read.getOperator());
    }

    @Override
    public JSONObject toJSON() {
        // Wraps this criterion in a result details object to reuse that class's JSON writer, which
        // keeps toJSON and fromJson in step.
        return new NCMRuleCriteriaResultDetails(this).toJSON();
    }

    /**
     * Whether the text meets this criterion. SHOULD_CONTAIN counts the occurrences of the pattern in the
     * text; the line conditions (ALL_LINES, NOT_CONTAIN_ANY, EXACT_SET: the pattern's lines in this order,
     * one after the other) compare trimmed whole lines; SHOULD_MATCH counts the finds of the pattern as a
     * regular expression (multi-line); EQUALS compares the trimmed texts. The NOT conditions negate.
     */
    public boolean isMet(String text) {
        text = text == null ? "" : text;
        String pat = pattern == null ? "" : pattern;
        // A count of 0 or less is treated as 1, so SHOULD_CONTAIN with count 0 still needs one
        // occurrence. With count 3 and a pattern found twice, SHOULD_CONTAIN is false and
        // SHOULD_NOT_CONTAIN is true.
        int least = Math.max(count, 1);
        switch (condition) {
            case SHOULD_CONTAIN:
                return countOf(text, pat) >= least;
            case SHOULD_NOT_CONTAIN:
                return countOf(text, pat) < least;
            case SHOULD_CONTAIN_ALL_LINES:
                // Order and repeats do not matter here: every pattern line must appear somewhere
                // among the text's lines. An empty pattern has no lines, so containsAll returns
                // true and the criterion is met.
                return getLines(text).containsAll(getLines(pat));
            case SHOULD_NOT_CONTAIN_ANY:
                // An empty pattern has no lines, so the two lists are disjoint and the criterion
                // is met.
                return Collections.disjoint(getLines(text), getLines(pat));
            case SHOULD_CONTAIN_EXACT_SET:
                // indexOfSubList needs the pattern lines to be consecutive and in order. An empty
                // pattern list gives index 0, so SHOULD_CONTAIN_EXACT_SET is met and
                // SHOULD_NOT_CONTAIN_EXACT_SET is not.
                return Collections.indexOfSubList(getLines(text), getLines(pat)) >= 0;
            case SHOULD_NOT_CONTAIN_EXACT_SET:
                return Collections.indexOfSubList(getLines(text), getLines(pat)) < 0;
            case SHOULD_MATCH:
                return findCount(text, pat) >= least;
            case SHOULD_NOT_MATCH:
                return findCount(text, pat) < least;
            case EQUALS:
                return text.trim().equals(pat.trim());
            default:
                // Every condition not listed above lands here and is treated as not-equal on the
                // trimmed texts.
                return !text.trim().equals(pat.trim());
        }
    }

    private static int countOf(String text, String pat) {
        int found = 0;
        // The empty-pattern check ends the loop at once, because indexOf of an empty string would
        // match at every position. Matches do not overlap, since the search resumes after each
        // match: "aa" in "aaaa" counts 2.
        for (int at = text.indexOf(pat); at >= 0 && !pat.isEmpty(); at = text.indexOf(pat, at + pat.length())) {
            found++;
        }
        return found;
    }

    private static int findCount(String text, String regex) {
        // MULTILINE lets ^ and $ anchor at each line of the configuration. A pattern that is not a
        // valid regex makes Pattern.compile throw PatternSyntaxException, which leaves isMet.
        Matcher matcher = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
        int found = 0;
        while (matcher.find()) {
            found++;
        }
        return found;
    }

    /** The trimmed, non-empty lines of a text. */
    private static List<String> getLines(String text) {
        List<String> lines = new ArrayList<>();
        // Splits on LF or CRLF. Blank lines are dropped and each line is trimmed, so indentation
        // differences do not affect the line conditions.
        for (String line : text.split("\\r?\\n")) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    public String getId() {
        return id;
    }

    public NCMComplianceCondition getCondition() {
        return condition;
    }

    public String getPattern() {
        return pattern;
    }

    public int getCount() {
        return count;
    }

    public String getOperator() {
        return operator;
    }
}
