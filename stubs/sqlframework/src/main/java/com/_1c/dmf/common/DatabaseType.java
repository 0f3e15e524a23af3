// Stand-in for an outside module, written from the library's calls.
package com._1c.dmf.common;

/**
 * The DBMS kinds that the example and the tests use.
 */
public enum DatabaseType {
    H2
}
