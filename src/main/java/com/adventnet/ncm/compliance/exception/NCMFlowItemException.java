/*
 * A checked exception for a flow rule that can't be read or run. The message comes only from the
 * error code, and the failure underneath is kept as the cause. Callers pick one of the two code
 * constants, and getErrorCode lets them tell the two cases apart.
 */
package com.adventnet.ncm.compliance.exception;

/**
 * A flow rule that can't be read or run. The message, chosen by the code, is shown to the user as the
 * rule's result message.
 */
public class NCMFlowItemException extends Exception {

    /** The flow items (or variables) of the rule are not valid. */
    public static final int INVALID_FLOW_ITEM = 1;
    /** The rule platform of the rule is not valid. */
    public static final int INVALID_RULE_PLATFORM = 2;

    private final int errorCode;

    public NCMFlowItemException(int errorCode, Exception cause) {
        // getMessage is static so it can be called before the super constructor runs, and callers
        // can't supply their own text.
        super(getMessage(errorCode), cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    private static String getMessage(int errorCode) {
        switch (errorCode) {
            case INVALID_FLOW_ITEM:
                return "The compliance rule has an invalid flow item";
            case INVALID_RULE_PLATFORM:
                return "The compliance rule has an invalid rule platform";
            // Any code other than the two constants falls back to a general flow-error message.
            default:
                return "Error in the flow of the compliance rule";
        }
    }
}
