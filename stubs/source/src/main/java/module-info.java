// Stand-in for an outside module, written from the library's calls.
module com._1c.dmf.source {
    exports com._1c.dmf.source;
}
