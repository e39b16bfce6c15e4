/*
 * Abstract base class that declares no fields or methods.
 */
package text.codec;

public abstract class DecoderBase {
}
