package text.codec;

/**
 * Abstract base class that declares no fields or methods.
 */
public abstract class WriterBase {
}
