// Stand-in for an outside module, written from the library's calls.
module com.e1c.g5i18n {
    exports com.e1c.g5.i18n;
}
