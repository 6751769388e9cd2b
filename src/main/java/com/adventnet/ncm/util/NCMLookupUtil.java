/*
 * Keeps one Persistence, created together with the eager singleton, and gives that same object to
 * every caller.
 */
package com.adventnet.ncm.util;

import com.adventnet.persistence.Persistence;

/**
 * Hands out the persistence service.
 */
public class NCMLookupUtil {
    private static final NCMLookupUtil INSTANCE = new NCMLookupUtil();
    private final Persistence persistence = new Persistence();

    public static NCMLookupUtil getInstance() {
        return INSTANCE;
    }

    public Persistence getPersistence() {
        return persistence;
    }
}
