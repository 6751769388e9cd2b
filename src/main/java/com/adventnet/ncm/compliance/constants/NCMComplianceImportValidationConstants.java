/*
 * Holds the validation patterns for imported compliance policies, rule groups, rules, rule items,
 * rule platforms, rule variables and command templates. Each public map is keyed by an entity
 * field name, and its value is the regular expression source string that the field's imported
 * value is checked against. The private constants are shared pattern texts, and several fields
 * reuse the same one. The static initializer fills every map once, when the class is first
 * initialized, so the maps are complete before any caller can read them.
 */
package com.adventnet.ncm.compliance.constants;

import java.util.HashMap;

public final class NCMComplianceImportValidationConstants {
    
    private static final String STRING_WITH_EXTRA_SYMBOLS = "^([\\p{L}\\p{N}.!:@#$&gt;=&lt;&amp;+*\\s\\-\\\\\\/\\',\\_\\(\\)])+$";
    private static final String ALPHANUMERIC_SPACE = "^[a-zA-Z0-9\\/() ]+$";
    private static final String CONFIG_TYPE = "^(RUNNING|STARTUP)$";
    private static final String COMP_CRITERIA = "^(ANY_FAILURE|CRITICAL_MAJOR_FAILURE)$";
    private static final String NCM_ADV_REPORT_COLUMNS = "^(resourcename|ipaddress|vendor_name|device_type|dt_name|series|model|os_type|os_version|mac_address|img_file|serial_number|backup_status|compliance_status|startup_conflict|running_conflict|oper_status|managed|cred_validity|protocol_combination|syslog_status|sys_location|sys_desc|sys_contact|eo_sale|eo_support|last_backup|cc1|cc2|cc3|probe_name)$";
    private static final String COMPARATOR = "^(and|or|AND|OR)$";
    private static final String CONDITION = "^(EQUAL|NOT_EQUAL|LIKE|STARTS_WITH|ENDS_WITH|NOT_LIKE)$";
    /**
     * Unlike most patterns here, this one has no ^ and $ anchors. Whether it must cover the whole
     * value therefore depends on how the caller applies it: Matcher.matches checks the whole
     * value, while find accepts a match anywhere in it.
     */
    private static final String VIOLATION_SEVERITY = "(CRITICAL|MAJOR|WARNING)";
    private static final String CRITERIA_TYPE = "(SIMPLE|ADVANCED|ADVANCEDBLOCKCRITERIA|FLOW)";
    private static final String PARSE_TYPE = "(SINGLE|MULTI)";
    /**
     * This is the widest character set in the class, adding brackets, braces, quotes, pipe,
     * question mark and other symbols. It is used for free text such as remediation procedures,
     * block markers, operation names and variable values.
     */
    private static final String ALL_SPECIAL_CHARACTERS = "^([\\p{L}\\p{N}.!:@#%$=&gt;&lt;&amp;+*\\s\\-\\\\\\/\\',\\_\\(\\)~`\\[\\]\\{\\}^;\\|\\?\\\"])+$";
    private static final String RULE_CONDITION = "^(SHOULD_CONTAIN|SHOULD_NOT_CONTAIN|SHOULD_CONTAIN_EXACT_SET|SHOULD_CONTAIN_ALL_LINES|SHOULD_NOT_CONTAIN_ANY|SHOULD_NOT_CONTAIN_EXACT_SET|SHOULD_MATCH|SHOULD_NOT_MATCH|EQUALS|NOT_EQUALS)$";
    /**
     * Matching is case sensitive and allows only all-lower or all-upper forms: "and" and "AND"
     * pass, but "And" fails. The literal "false" is also accepted as an operator value.
     */
    private static final String OPERATOR = "^(false|and|AND|or|OR|na|NA)$";
    private static final String CRITERIA_EXPRESSION = "^[a-zA-Z0-9\\/() ]+$";
    private static final String RULE_PLATFORM_CONDITION = "^(EQUAL|NOT_EQUAL|LIKE|NOT_LIKE|STARTS_WITH|ENDS_WITH)$";
    private static final String RULE_PLATFORM_COLUMN_ID = "^(vendor_name|series|model|device_type|os_type|os_version|cc1|cc2|cc3)$";
    /**
     * This has the same choices as OPERATOR except "false", so a platform comparator cannot be
     * "false".
     */
    private static final String RULE_PLATFORM_COMPARATOR = "^(and|AND|or|OR|na|NA)$";
    /**
     * \P{InBasicLatin} admits any character outside the Basic Latin block, so non-ASCII letters
     * and symbols pass. ASCII input is limited to letters, digits, whitespace and the listed
     * punctuation.
     */
    private static final String NCM_BASIC_TEXT_CHARS = "^([\\p{L}\\p{N}\\P{InBasicLatin}\\.!:#$\\s\\-\\_\\',])+$";
    private static final String RULE_VARIABLE_TYPE = "^(DERIVED|USER_INPUT)$";
    /**
     * The value is either the literal "false" or one or more ASCII digits. For example, "12"
     * passes, while "-1", "False" and "" all fail.
     */
    private static final String TRUE_OR_FALSE_LINK = "^(false|\\d+)$";
    /**
     * Besides the named scope kinds, the literal "false" is an allowed value.
     */
    private static final String RULE_ITEM_SCOPE_TYPE = "^(false|STARTUP|RUNNING|BLOCK_OUTPUT|PARTIAL_CONFIG|DEVICE_PROPS|COMMAND_OUTPUT|VARIABLES)$";
    private static final String RULE_ITEM_SCOPE_SELECTED_FIELD = "^(resourcename|ipaddress|series|model|os_type|os_version|sys_location|sys_desc|sys_contact|eo_sale|eo_support|mac_address|serial_number|cc1|cc2|cc3)$";
    private static final String RULE_ITEM_OPERATION_TYPE = "^(false|START|END|CONDITION|LOOP|BLOCK|COMPLIANT|VIOLATION|NOT_REQUIRED|VIOLATION_CONTINUE|PROCESS|COMPLETE)$";
    private static final String RULE_ITEM_OPERATION_PARSE_TYPE = "^(SINGLE|MULTI)$";
    private static final String ALPHANUMERIC_BASIC = "[\\p{L}\\p{N}-_\\s]+";
    private static final String ALPHANUMERIC_BASIC_WITH_SPECIAL_CHARS = "[\\\"\\p{L}\\p{N}()\\-_.!:@$\\s\\|]+";
    private static final String CMD_PROMPT = "^([\\p{L}\\p{N}.!:@#$&gt;=&amp;+*\\s\\-\\\\\\/\\',\\_\\(\\)\\]\\[\\}\\{\\%])+$";
    /**
     * Only three values match, exactly "${CRLF}", "${CR}" or "${LF}", including the dollar sign
     * and braces.
     */
    private static final String CMD_MSG_SUFFIX = "^\\$\\{(CRLF|CR|LF)\\}$";
    private static final String CMD_OPERATION = "^(add|update|delete)$";
    /**
     * Like NCM_BASIC_TEXT_CHARS, this accepts non-ASCII characters through \P{InBasicLatin}, and
     * it also allows +, @, / and backslash among the ASCII punctuation.
     */
    private static final String TEXT_BASIC_SYMBOLS_TWO_BYTE_SUPPORT = "^([\\p{L}\\p{N}\\P{InBasicLatin}.!+:@#$\\s\\-\\_\\\\\\/\\',])+$";
    
    /**
     * Every pattern stored in these maps ends in + or lists only non-empty choices, so an empty
     * value never matches any of them. HashMap.get returns null for a field name that has no
     * entry.
     */
    public static final HashMap<String, String> POLICY_REGEX_MAP = new HashMap<String, String>();
    public static final HashMap<String, String> RULE_GROUP_REGEX_MAP = new HashMap<String, String>();
    public static final HashMap<String, String> RULE_REGEX_MAP = new HashMap<String, String>();
    public static final HashMap<String, String> RULE_ITEMS_REGEX_MAP = new HashMap<String, String>();
    public static final HashMap<String, String> RULE_ITEMS_SCOPE_REGEX_MAP = new HashMap<String, String>();
    public static final HashMap<String, String> RULE_ITEMS_OPERATION_REGEX_MAP = new HashMap<String, String>();
    public static final HashMap<String, String> RULE_PLATFORM_REGEX_MAP = new HashMap<String, String>();
    public static final HashMap<String, String> RULE_VARIABLE_REGEX_MAP = new HashMap<String, String>();
    public static final HashMap<String, String> COMMAND_TEMPLATE_REGEX_MAP = new HashMap<String, String>();
    
    static {

        /*NCMCompliance Policy entity fields Regex*/
        POLICY_REGEX_MAP.put("name", TEXT_BASIC_SYMBOLS_TWO_BYTE_SUPPORT);
        // Name and description share one pattern, so both accept the same characters.
        POLICY_REGEX_MAP.put("description", TEXT_BASIC_SYMBOLS_TWO_BYTE_SUPPORT);
        // Matching is case sensitive: "RUNNING" passes, "running" fails.
        POLICY_REGEX_MAP.put("configType", CONFIG_TYPE);
        POLICY_REGEX_MAP.put("complianceCriteria", COMP_CRITERIA);
        
        /*NCMCompliance Rule Group entity fields Regex*/
        RULE_GROUP_REGEX_MAP.put("name", TEXT_BASIC_SYMBOLS_TWO_BYTE_SUPPORT);
        RULE_GROUP_REGEX_MAP.put("description", TEXT_BASIC_SYMBOLS_TWO_BYTE_SUPPORT);
        
        /*NCMCompliance Rule entity fields Regex*/
        RULE_REGEX_MAP.put("ruleName", TEXT_BASIC_SYMBOLS_TWO_BYTE_SUPPORT);
        RULE_REGEX_MAP.put("ruleDescription", TEXT_BASIC_SYMBOLS_TWO_BYTE_SUPPORT);
        // The stored pattern is unanchored, unlike the anchored RULE_CONDITION and OPERATOR
        // entries below.
        RULE_REGEX_MAP.put("violationSeverity", VIOLATION_SEVERITY);
        RULE_REGEX_MAP.put("remediationProcedure", ALL_SPECIAL_CHARACTERS);
        RULE_REGEX_MAP.put("criteriaType", CRITERIA_TYPE); 
        RULE_REGEX_MAP.put("parseType", PARSE_TYPE);
        RULE_REGEX_MAP.put("startBlock", ALL_SPECIAL_CHARACTERS); // NCMCompliance rule item related columns
        RULE_REGEX_MAP.put("endBlock", ALL_SPECIAL_CHARACTERS);
        RULE_REGEX_MAP.put("condition", RULE_CONDITION);
        RULE_REGEX_MAP.put("operator",OPERATOR); // NCMCompliance criteria related columns
        RULE_REGEX_MAP.put("criteriaExpression",CRITERIA_EXPRESSION);
        
        /* NCMCompliance Rule items entity fields Regex */
        RULE_ITEMS_REGEX_MAP.put("trueLink", TRUE_OR_FALSE_LINK);
        // Both link fields take a target that is either numeric or "false".
        RULE_ITEMS_REGEX_MAP.put("falseLink", TRUE_OR_FALSE_LINK);
        
        /* NCMCompliance Rule Items Scope entity fields Regex */
        RULE_ITEMS_SCOPE_REGEX_MAP.put("type", RULE_ITEM_SCOPE_TYPE);
        // Only the listed device columns are allowed; vendor_name and device_type, which the
        // platform column list accepts, are not among them.
        RULE_ITEMS_SCOPE_REGEX_MAP.put("selectedField", RULE_ITEM_SCOPE_SELECTED_FIELD);
        RULE_ITEMS_SCOPE_REGEX_MAP.put("selectedVariable", NCM_BASIC_TEXT_CHARS);
        
        /* NCMCompliance Rule Item Operation entity fields Regex */
        RULE_ITEMS_OPERATION_REGEX_MAP.put("type", RULE_ITEM_OPERATION_TYPE);
        // The same key "type" maps to a different pattern here than in RULE_ITEMS_SCOPE_REGEX_MAP,
        // so validation must use the map that matches the entity being imported.
        RULE_ITEMS_OPERATION_REGEX_MAP.put("name", ALL_SPECIAL_CHARACTERS);
        RULE_ITEMS_OPERATION_REGEX_MAP.put("parseType", RULE_ITEM_OPERATION_PARSE_TYPE);
        RULE_ITEMS_OPERATION_REGEX_MAP.put("startBlock", ALL_SPECIAL_CHARACTERS);
        RULE_ITEMS_OPERATION_REGEX_MAP.put("endBlock", ALL_SPECIAL_CHARACTERS);
        RULE_ITEMS_OPERATION_REGEX_MAP.put("remediationProcedure", ALL_SPECIAL_CHARACTERS);
        RULE_ITEMS_OPERATION_REGEX_MAP.put("violationMessage", STRING_WITH_EXTRA_SYMBOLS);
        RULE_ITEMS_OPERATION_REGEX_MAP.put("violationSeverity", VIOLATION_SEVERITY);
        RULE_ITEMS_OPERATION_REGEX_MAP.put("criteriaExpression", CRITERIA_EXPRESSION);
        RULE_ITEMS_OPERATION_REGEX_MAP.put("condition", RULE_CONDITION);
        RULE_ITEMS_OPERATION_REGEX_MAP.put("operator", OPERATOR);
        
        /* NCMCompliance Rule Platform entity fields Regex */
        RULE_PLATFORM_REGEX_MAP.put("column_id", RULE_PLATFORM_COLUMN_ID);
        RULE_PLATFORM_REGEX_MAP.put("condition", RULE_PLATFORM_CONDITION);
        RULE_PLATFORM_REGEX_MAP.put("comparator", RULE_PLATFORM_COMPARATOR);
        // The platform value uses the basic text set, which is narrower than the variable "value"
        // field's ALL_SPECIAL_CHARACTERS set.
        RULE_PLATFORM_REGEX_MAP.put("value", NCM_BASIC_TEXT_CHARS);
        RULE_PLATFORM_REGEX_MAP.put("criteriaExpression", CRITERIA_EXPRESSION);
        
        /* NCMCompliance Rule Variable entity fields Regex */
        RULE_VARIABLE_REGEX_MAP.put("name", NCM_BASIC_TEXT_CHARS);
        RULE_VARIABLE_REGEX_MAP.put("variableType", RULE_VARIABLE_TYPE);
        RULE_VARIABLE_REGEX_MAP.put("displayName", NCM_BASIC_TEXT_CHARS);
        RULE_VARIABLE_REGEX_MAP.put("description", NCM_BASIC_TEXT_CHARS);
        RULE_VARIABLE_REGEX_MAP.put("value", ALL_SPECIAL_CHARACTERS);
        
        /* Command Template entity fields Regex */
        COMMAND_TEMPLATE_REGEX_MAP.put("name", STRING_WITH_EXTRA_SYMBOLS);
        COMMAND_TEMPLATE_REGEX_MAP.put("description", STRING_WITH_EXTRA_SYMBOLS);
        // The command pattern is unanchored and permits double quotes, parentheses and the pipe
        // character, but not slashes or brackets.
        COMMAND_TEMPLATE_REGEX_MAP.put("command", ALPHANUMERIC_BASIC_WITH_SPECIAL_CHARS);
        // The prompt pattern allows brackets, braces and percent signs, which the command template
        // name pattern does not.
        COMMAND_TEMPLATE_REGEX_MAP.put("prompt", CMD_PROMPT);
        COMMAND_TEMPLATE_REGEX_MAP.put("messageSuffix", CMD_MSG_SUFFIX);
        // The action id is checked with the unanchored ALPHANUMERIC_BASIC pattern.
        COMMAND_TEMPLATE_REGEX_MAP.put("promptActionId", ALPHANUMERIC_BASIC);
    }
}
