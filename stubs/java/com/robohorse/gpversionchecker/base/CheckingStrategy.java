// Stand-in (stubs/) for the app-store version checker, which is not served: how often to check.
package com.robohorse.gpversionchecker.base;

public enum CheckingStrategy {
    ALWAYS
}
