/*
 * Checks that StringDatabaseConnectionInfo compares and hashes by its text whether it was built
 * from a String or a char array, and that toString returns that text. It also checks that null
 * input is rejected with NullPointerException and empty input with IllegalArgumentException.
 */
package com.e1c.g5rt.datalayer.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class StringDatabaseConnectionInfoTest {

    @Test
    void equalByTextInBothForms() {
        StringDatabaseConnectionInfo fromString = new StringDatabaseConnectionInfo("jdbc:h2:mem:a");
        // The two forms must be equal with equal hashes, because connection infos serve as map
        // keys, as in H2Provider's map of open connections.
        StringDatabaseConnectionInfo fromChars = new StringDatabaseConnectionInfo("jdbc:h2:mem:a".toCharArray());

        assertEquals(fromString, fromChars);
        assertEquals(fromString.hashCode(), fromChars.hashCode());
        assertNotEquals(fromString, new StringDatabaseConnectionInfo("jdbc:h2:mem:b"));
        // toString returns the plain text, which is what the providers match their prefixes
        // against.
        assertEquals("jdbc:h2:mem:a", fromChars.toString());
    }

    @Test
    void refusesNullOrEmpty() {
        assertThrows(NullPointerException.class, () -> new StringDatabaseConnectionInfo((String) null));
        assertThrows(IllegalArgumentException.class, () -> new StringDatabaseConnectionInfo(""));
        assertThrows(NullPointerException.class, () -> new StringDatabaseConnectionInfo((char[]) null));
        assertThrows(IllegalArgumentException.class, () -> new StringDatabaseConnectionInfo(new char[0]));
    }
}
