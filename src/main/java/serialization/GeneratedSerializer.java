/*
 * Extends KSerializer with accessors for child and type-parameter serializers; the Defaults helper
 * returns EmptySerializers.EMPTY whatever serializer it is given.
 */
package serialization;

import kotlinx.serialization.KSerializer;

public interface GeneratedSerializer extends KSerializer {
    KSerializer[] childSerializers();

    KSerializer[] typeParametersSerializers();

    abstract class Defaults {
        /** Returns the shared empty serializer array. */
        public static KSerializer[] emptyChildSerializers(GeneratedSerializer self) {
            return EmptySerializers.EMPTY;
        }
    }
}
