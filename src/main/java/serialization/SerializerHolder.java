/*
 * Wraps one KSerializer, set in the constructor, in a public final field.
 */
package serialization;

import kotlinx.serialization.KSerializer;

final class SerializerHolder {
    public final KSerializer serializer;

    public SerializerHolder(KSerializer serializer) {
        this.serializer = serializer;
    }
}
