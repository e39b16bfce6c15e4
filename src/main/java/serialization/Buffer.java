package serialization;

public abstract class Buffer {
    public abstract Object getValue();
    public abstract int getCapacity();
    public abstract void setCapacity(int value);

    /** Calls setCapacity, using getCapacity() + 1 when bit 0 of the mask is set; a non-null marker is rejected. */
    public static void ensureCapacity(Buffer buffer, int minCapacity, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: ensureCapacity");
        }
        buffer.setCapacity((mask & 1) != 0 ? buffer.getCapacity() + 1 : minCapacity);
    }
}
