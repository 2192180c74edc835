/*
 * A plain two-value enum with no fields or behaviour.
 */
package org.belriro.android.digihudpro.helpers;

/**
 * What an export is for: opened in another app or shared.
 */
public enum action {
    OPEN,
    SHARE
}
