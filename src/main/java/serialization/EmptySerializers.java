/*
 * Provides a zero-length KSerializer array as one public static constant.
 */
package serialization;

import kotlinx.serialization.KSerializer;

/**
 * <p>Shared empty serializer array.</p>
 */
public abstract class EmptySerializers {
    public static final KSerializer[] EMPTY = new KSerializer[0];
}
