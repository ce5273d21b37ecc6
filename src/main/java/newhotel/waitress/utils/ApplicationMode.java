/*
 * Two modes for the app: locked for customers, or normal.
 */
package newhotel.waitress.utils;

public enum ApplicationMode {
    LockForCustomersMode, NormalMode
}
