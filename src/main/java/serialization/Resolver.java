package serialization;

import java.util.List;

public interface Resolver {
    Object resolve(ua.c_2 type, List typeArgs);
}
