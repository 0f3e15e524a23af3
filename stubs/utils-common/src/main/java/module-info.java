// Stand-in for an outside module, written from the library's calls.
module com.e1c.g5rt.utils.common {
    requires transitive com.google.common;
    exports com.e1c.g5rt.utils.common;
    exports com.e1c.annotations;
}
