/*
 * Empty abstract class with no members, so subclasses inherit nothing from it.
 */
package org.belriro.android.digihudpro;

public abstract class DigiHudBase {

}
