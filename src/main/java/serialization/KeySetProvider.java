/*
 * Declares one method that returns a raw, untyped Set of keys.
 */
package serialization;

import java.util.Set;

public interface KeySetProvider {
    Set keys();
}
