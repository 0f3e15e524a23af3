// Stand-in for an outside module, written from the library's calls.
module datalayer.misc {
    requires kotlin.stdlib;
    exports com.e1c.g5.datalayer.misc;
}
