/*
 * Declares an empty abstract base class with no fields or behavior.
 */
package com.fenreria.sdk;

public abstract class BaseModel {
}
