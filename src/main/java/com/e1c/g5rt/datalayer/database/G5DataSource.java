/*
 * Adapts an ISqlDataSource to IG5DataSource by pairing it with the provider that created it.
 * Connection requests are mapped through the provider's exception handling, while the database
 * type and conversions come from the provider itself.
 */
package com.e1c.g5rt.datalayer.database;

import com._1c.dmf.common.DatabaseType;
import com._1c.dmf.sqlframework.IDatabaseIntrospection;
import com._1c.dmf.sqlframework.IDbmsVersion;
import com._1c.dmf.sqlframework.ISqlConnection;
import com._1c.dmf.sqlframework.ISqlDataSource;
import com.e1c.annotations.Nullable;

public final class G5DataSource implements IG5DataSource {

    private final ClosableDatasourceProvider datasourceProvider;
    private final ISqlDataSource dataSource;

    public G5DataSource(ClosableDatasourceProvider datasourceProvider, ISqlDataSource dataSource) {
        this.datasourceProvider = datasourceProvider;
        this.dataSource = dataSource;
    }

    @Override
    public IDatabaseIntrospection getIntrospection() {
        return dataSource.getIntrospection();
    }

    @Override
    public ISqlConnection getSqlConnection() {
        // A failing getSqlConnection is turned into a DatabaseConnectionException with a
        // classified cause. The provider's close lock is not taken, so a data source can still
        // hand out connections after its provider is closed.
        return datasourceProvider.executeWithProcessException(dataSource::getSqlConnection);
    }

    @Override
    public DatabaseType getDatabaseType() {
        return datasourceProvider.getDatabaseType();
    }

    @Override
    @Nullable
    public IDbmsVersion getVersion() {
        return dataSource.getVersion();
    }

    @Override
    public IDBMSSpecificConversionsProvider getDatabaseSpecificConversionsProvider() {
        return datasourceProvider.getDatabaseSpecificConversionsProvider();
    }
}
