/*
 * Output sink accepting single chars, strings, raw strings and long values.
 */
package text.codec;

public interface CharWriter {
    void writeChar(char c);

    void writeString(String str);

    void writeRaw(String str);

    void writeLong(long l);
}
