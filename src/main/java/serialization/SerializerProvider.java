package serialization;

public interface SerializerProvider {
    bb.c_2 provide(ua.c_2 type);
}
