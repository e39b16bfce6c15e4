package serialization;

/**
 * <p>Shared empty serializer array.</p>
 */
public abstract class EmptySerializers {
    public static final bb.c_2[] EMPTY = new bb.c_2[0];
}
