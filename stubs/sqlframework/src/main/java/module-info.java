// Stand-in for an outside module, written from the library's calls.
module com._1c.dmf.sqlframework {
    requires transitive java.sql;
    exports com._1c.dmf.sqlframework;
    exports com._1c.dmf.sql;
    exports com._1c.dmf.common;
}
