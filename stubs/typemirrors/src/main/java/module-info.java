// Stand-in for an outside module, written from the library's calls.
module datalayer.typemirrors {
    exports com.e1c.g5.datalayer.typemirrors;
}
