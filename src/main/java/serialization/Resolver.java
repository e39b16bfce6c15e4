/*
 * Declares a lookup from a KClass and a type-argument list to an untyped result.
 */
package serialization;

import java.util.List;
import kotlin.reflect.KClass;

public interface Resolver {
    Object resolve(KClass type, List typeArgs);
}
