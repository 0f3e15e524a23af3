// Stand-in for an outside module, written from the library's calls.
package com._1c.dmf.sqlframework;

import java.sql.SQLException;

/**
 * A source of SQL connections.
 */
public interface ISqlDataSource {

    IDatabaseIntrospection getIntrospection();

    ISqlConnection getSqlConnection() throws SQLException;

    IDbmsVersion getVersion();
}
