/*
 * Maps ASCII codes to lexer token classes and JSON escape letters to the chars they stand for.
 * Both tables are filled once in the static initializer and are only read after that.
 */
package text.codec;

/**
 * Lookup tables of the JSON lexer: the token class of each ASCII char and the char that each
 * escape letter stands for.
 */
abstract class CharTables {
    static final byte TC_OTHER = 0;
    static final byte TC_STRING = 1;
    static final byte TC_STRING_ESC = 2;
    static final byte TC_WHITESPACE = 3;
    static final byte TC_COMMA = 4;
    static final byte TC_COLON = 5;
    static final byte TC_BEGIN_OBJ = 6;
    static final byte TC_END_OBJ = 7;
    static final byte TC_BEGIN_LIST = 8;
    static final byte TC_END_LIST = 9;
    static final byte TC_INVALID = 127;

    /**
     * Indexed by char code 0 to 125; any entry left unset stays 0, which is TC_OTHER.
     */
    static final byte[] byteTable = new byte[126];
    /**
     * Indexed by escape letter code 0 to 116; letters that are not set hold the char zero.
     */
    static final char[] charTable = new char[117];

    static {
        for (int i = 0; i <= 32; i++) {
            byteTable[i] = TC_INVALID;
        }
        // These lines must run after the loop: tab, LF, CR and space all lie in 0 to 32, so they
        // overwrite the TC_INVALID the loop gave them.
        byteTable['\t'] = TC_WHITESPACE;
        byteTable['\n'] = TC_WHITESPACE;
        byteTable['\r'] = TC_WHITESPACE;
        byteTable[' '] = TC_WHITESPACE;
        byteTable[','] = TC_COMMA;
        byteTable[':'] = TC_COLON;
        byteTable['{'] = TC_BEGIN_OBJ;
        byteTable['}'] = TC_END_OBJ;
        byteTable['['] = TC_BEGIN_LIST;
        byteTable[']'] = TC_END_LIST;
        byteTable['"'] = TC_STRING;
        byteTable['\\'] = TC_STRING_ESC;

        charTable['b'] = '\b';
        charTable['t'] = '\t';
        charTable['n'] = '\n';
        charTable['f'] = '\f';
        charTable['r'] = '\r';
        charTable['/'] = '/';
        charTable['"'] = '"';
        charTable['\\'] = '\\';
    }
}
