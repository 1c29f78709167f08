/*
 * Declares an empty model class that has no fields, constructors or methods yet.
 */
package com.symevel.android.core.models;

public class LoadingInfo {

}
