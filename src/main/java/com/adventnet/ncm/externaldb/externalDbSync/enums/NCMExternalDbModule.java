/*
 * The modules that the external sync and the fix rules are keyed by.
 */
package com.adventnet.ncm.externaldb.externalDbSync.enums;

/**
 * The kinds of data kept in sync with the data centre.
 */
public enum NCMExternalDbModule {
	EOL,
	EOL_SQL_DUMP,
	EOL_MODEL_FIX
}
