package text.codec;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CharLookupTest {
    @Test
    public void tokenClassesAndEscapes() {
        assertEquals(1, CharLookup.charToTokenClass('"'));
        assertEquals(2, CharLookup.charToTokenClass('\\'));
        assertEquals(3, CharLookup.charToTokenClass('\n'));
        assertEquals(4, CharLookup.charToTokenClass(','));
        assertEquals(5, CharLookup.charToTokenClass(':'));
        assertEquals(6, CharLookup.charToTokenClass('{'));
        assertEquals(9, CharLookup.charToTokenClass(']'));
        assertEquals(127, CharLookup.charToTokenClass('\u0001'));
        assertEquals(0, CharLookup.charToTokenClass('a'));
        assertEquals(0, CharLookup.charToTokenClass('\u00e9'));

        assertEquals('\n', CharLookup.escapeToChar('n'));
        assertEquals('\b', CharLookup.escapeToChar('b'));
        assertEquals('/', CharLookup.escapeToChar('/'));
        assertEquals(0, CharLookup.escapeToChar('x'));
        assertEquals(0, CharLookup.escapeToChar(200));
    }
}
