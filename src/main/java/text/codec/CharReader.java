/*
 * Reads up to toRead chars into tmp starting at offset.
 */
package text.codec;

public interface CharReader {
    int readChars(char[] tmp,int offset,int toRead);
}
