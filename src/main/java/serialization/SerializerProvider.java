/*
 * Declares one method that returns a KSerializer for a given KClass.
 */
package serialization;

import kotlinx.serialization.KSerializer;
import kotlin.reflect.KClass;

public interface SerializerProvider {
    KSerializer provide(KClass type);
}
