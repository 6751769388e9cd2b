/*
 * Defines distinct int codes whose values fall in four ranges by leading digit: 10001 to 10020,
 * 20020 to 20070, 30010 to 30020, and 40010.
 */
package com.adventnet.ncm;

/**
 * Unlike the table classes, this class is neither final nor given a private constructor, so it can
 * be instantiated and subclassed even though it holds only static constants.
 */
public class NCMErrorCode
{
        /**
         * The values are not contiguous, e.g. 10009, 10014 to 10016 and 10018 are not defined, so
         * a new code must be checked against every existing value to stay distinct; callers hold
         * inlined copies of these compile-time constants and must be recompiled if one changes.
         */
        public static final int CREDENTIAL_NOT_GIVEN = 10001;
        public static final int RESOURCE_DISABLED = 10002;
        public static final int CONFIGURATION_IN_PROGRESS_TRY_LATER = 10003;
        public static final int LICENSE_RESTRICTION = 10004;
        public static final int NOT_BACKEDUP = 10005;
        public static final int INVALID_IMPORT_DEVICE_FILE = 10006;
        public static final int DEMO_RESTRICTION = 10007;
        public static final int NO_OPERATION_DEFINED = 10008;
        public static final int CLI_LOGIN_FAILURE = 10010;
        public static final int CLI_ENABLE_USER_NAME_PROMPT_FAILURE = 10011;
        public static final int CLI_ENABLE_PASSWORD_PROMPT_FAILURE = 10012;
        public static final int CLI_ENABLE_PROMPT_FAILURE = 10013;
        public static final int INVALID_DISCOVERY_HOST_FILE = 10017;
        public static final int DISCOVERY_HOSTFILE_READ_ERROR = 10019;
        public static final int INVALID_SCHEDULE_TIME = 10020;
        public static final int OPERATION_INTERRUPTED = 20020;
        public static final int DEVICE_ALREADY_ADDED = 20050;
        public static final int SNMP_CONNECIONSPEC_USED = 20060;
        public static final int PARTIAL_CONFIGURATION = 20070;
        public static final int SCHEDULE_ONCE_ONLY_TIME_EXPIRED = 30010;
        public static final int NO_DEVICE_AVAILABLE = 30020;
        public static final int INVALID_EOL_CONDITION = 40010;
}
