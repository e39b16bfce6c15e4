package serialization;

/**
 * Immutable wrapper holding a single serializer reference.
 */
final class SerializerHolder {
    public final bb.c_2 serializer;

    public SerializerHolder(bb.c_2 serializer) {
        this.serializer = serializer;
    }
}
