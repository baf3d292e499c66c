/*
 * Stand-in for the fragment constants of the ypyproductions utility library, which no registry
 * serves: the app implements it and reads none of its constants.
 */
package com.ypyproductions.abtractclass.fragment;

public interface IDBFragmentConstants {
}
