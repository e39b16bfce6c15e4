package text.codec;

public abstract class CharLookup {

    public static final byte charToByte(char c) {
        if( c < 126 )
            return CharTables.byteTable[c];

        return 0;
    }

    public static final char indexToChar(int idx) {
        if( idx < 117 )
            return CharTables.charTable[idx];

        return 0;
    }

}
