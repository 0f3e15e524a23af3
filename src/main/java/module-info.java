/**
 * Declares the database module, exporting its main and spi packages and passing three required
 * modules on to its users.
 */
module com.e1c.g5rt.datalayer.database {

    requires transitive com._1c.dmf.sqlframework;
    requires transitive com._1c.dmf.source;
    requires com.e1c.g5i18n;
    requires com.e1c.g5rt.utils.common;
    requires transitive datalayer.typemirrors;
    requires datalayer.misc;
    requires kotlin.stdlib;

    exports com.e1c.g5rt.datalayer.database;
    exports com.e1c.g5rt.datalayer.database.spi;
}
