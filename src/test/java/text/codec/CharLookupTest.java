package text.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharLookupTest {
    @Test
    public void tokenClassesAndEscapes() {
        assertEquals(1, CharLookup.charToByte('"'));
        assertEquals(2, CharLookup.charToByte('\\'));
        assertEquals(3, CharLookup.charToByte('\n'));
        assertEquals(4, CharLookup.charToByte(','));
        assertEquals(5, CharLookup.charToByte(':'));
        assertEquals(6, CharLookup.charToByte('{'));
        assertEquals(9, CharLookup.charToByte(']'));
        assertEquals(127, CharLookup.charToByte('\u0001'));
        assertEquals(0, CharLookup.charToByte('a'));
        assertEquals(0, CharLookup.charToByte('\u00e9'));

        assertEquals('\n', CharLookup.indexToChar('n'));
        assertEquals('\b', CharLookup.indexToChar('b'));
        assertEquals('/', CharLookup.indexToChar('/'));
        assertEquals(0, CharLookup.indexToChar('x'));
        assertEquals(0, CharLookup.indexToChar(200));
    }
}
