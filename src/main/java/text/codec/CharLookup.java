/*
 * Bounds-checked lookups into CharTables from char to byte and from index to char, giving 0 beyond
 * each table.
 */
package text.codec;

public abstract class CharLookup {

    public static final byte charToTokenClass(char c) {
        if( c < CharTables.byteTable.length )
            return CharTables.byteTable[c];

        return 0;
    }

    public static final char escapeToChar(int idx) {
        if( idx < CharTables.charTable.length )
            return CharTables.charTable[idx];

        return 0;
    }

}
