package serialization;

public interface GeneratedSerializer extends bb.c_2 {
    bb.c_2[] childSerializers();

    bb.c_2[] typeParametersSerializers();

    /**
     * Default method bodies kept as static helpers that take the implementing serializer.
     */
    abstract class Defaults {
        /** Returns the shared empty serializer array. */
        public static bb.c_2[] emptyChildSerializers(GeneratedSerializer self) {
            return EmptySerializers.EMPTY;
        }
    }
}
