/*
 * Empty abstract base type that declares no fields or methods of its own.
 */
package com.fenreria.sdk;

public abstract class AdBase {

}
