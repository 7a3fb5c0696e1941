package com.jalroto.Shared;

/**
 * Empty class in the same package as SubListModel.
 */
class SubListModel$1 { }
