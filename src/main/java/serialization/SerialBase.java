/*
 * Declares an abstract base class that has no members or behavior.
 */
package serialization;

public abstract class SerialBase {}
