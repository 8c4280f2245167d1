package yes.util;

/*
 * Hex helpers: byte, short, int and long values to uppercase hex text and back, sharing the
 * hexDigits table.
 */
public class Hex {

    // Converts a part of a byte array to a hex String.
    public static String toString(byte[] hashValue, int off, int len) {
        char[] outBuf = new char[len<<1];
        int pos = 0;
        for (int i = off; i < off+len; i++) {
            outBuf[pos++] = hexDigits[(hashValue[i] >>> 4) & 0xf];
            outBuf[pos++] = hexDigits[hashValue[i] & 0xf];
        }
        return new String(outBuf);
    }

    public static String toString(byte[] bytes) {
        return toString(bytes,0,bytes.length);
    }
    
	public static String toString(int[] ints, int off, int len) {
        // Each int yields eight hex characters, since len shifted left by 2 then 1 is len times 8.
        // The most significant nibble comes first.
        char[] outBuf = new char[len<<2<<1];
        int pos = 0;
        for (int i=off; i<off+len; i++) {
            outBuf[pos++] = hexDigits[(ints[i]>>>28) & 0xf];
            outBuf[pos++] = hexDigits[(ints[i]>>>24) & 0xf];
            outBuf[pos++] = hexDigits[(ints[i]>>>20) & 0xf];
            outBuf[pos++] = hexDigits[(ints[i]>>>16) & 0xf];
            outBuf[pos++] = hexDigits[(ints[i]>>>12) & 0xf];
            outBuf[pos++] = hexDigits[(ints[i]>>> 8) & 0xf];
            outBuf[pos++] = hexDigits[(ints[i]>>> 4) & 0xf];
            outBuf[pos++] = hexDigits[(ints[i]     ) & 0xf];
        }
        return new String (outBuf);
    }

    public static String toString(int[] ints) {
        return toString(ints,0,ints.length);
    }

    public static String toString(short[] vals, int off, int len) {
        // Four characters per short. The shift works on the sign-extended int, but the mask keeps
        // only the wanted nibble.
        char[] outBuf = new char[len<<1<<1];
        int pos = 0;
        for (int i=off; i<off+len; i++) {
            outBuf[pos++] = hexDigits[(vals[i]>>>12) & 0xf];
            outBuf[pos++] = hexDigits[(vals[i]>>> 8) & 0xf];
            outBuf[pos++] = hexDigits[(vals[i]>>> 4) & 0xf];
            outBuf[pos++] = hexDigits[(vals[i]     ) & 0xf];
        }
        return new String (outBuf);
    }

    public static String toString(short[] vals) {
        return toString(vals,0,vals.length);
    }
    
    /**
     * An odd-length string has its first digit decoded as a lone byte, so "ABC" gives 0x0A then
     * 0xBC. Any non-hex character throws IllegalArgumentException from fromDigit.
     */
    public static byte[] fromString(String hexValue) {
        int offset = 0;
        int len = hexValue.length();
        byte[] values = new byte[(len+1)/2];
        int pos = 0;
        if (len % 2 == 1) 
            values[pos++] = (byte) fromDigit(hexValue.charAt(offset++));
        while (offset < len) {
            values[pos++] = (byte)  ((fromDigit(hexValue.charAt(offset++))<<4) | fromDigit(hexValue.charAt(offset++)));
        }
        return values;
    }
    
    public static char toDigit(int c) {
        // Values of 16 or more are rejected here; the rest index hexDigits directly.
        if (c >= hexDigits.length) {
            throw new IllegalArgumentException("Hex.toDigit : Not a valid Hex character - "+c);
        }
        return hexDigits[c];
    }

    public static int fromDigit(char d) {
        // Hex must be in 0-9 or a-f or A-F.
        if (d >= '0' && d <= '9') {
            return d-'0';
        } else if (d >= 'A' && d <= 'F') {
            return d-'A' + 10;
        } else  if (d >= 'a' && d <= 'f') {
			return d-'a' + 10;
		}
        throw new IllegalArgumentException("Hex.fromDigit : Not a valid Hex character - "+d);
    }
    
    public static String byteToString(int b) {
        char[] outBuf = new char[2];
        // Only the low eight bits of b are used.
        outBuf[0] = hexDigits[(b >>> 4) & 0xf];
        outBuf[1] = hexDigits[b & 0xf];
        return new String(outBuf);
    }

    public static String shortToString(short s) {
        char[] outBuf = new char[4];
        outBuf[0] = hexDigits[(s >>> 12) & 0xf];
        outBuf[1] = hexDigits[(s >>> 8 ) & 0xf];
        outBuf[2] = hexDigits[(s >>> 4 ) & 0xf];
        outBuf[3] = hexDigits[(s       ) & 0xf];
        return new String(outBuf);
    }

    public static String intToString(int i) {
        char[] outBuf = new char[4<<1];
        // Fills from the right with the lowest nibble each step, so the output is always eight
        // characters with leading zeros; 255 gives "000000FF".
        for (int offset = (4<<1)-1; offset >= 0; offset--) {
            outBuf[offset] = hexDigits[(i     ) & 0xf];
            i >>>= 4;
        }
        return new String(outBuf);
    }
    
    public static String longToString(long l) {
        char[] outBuf = new char[8<<1];
        // Works like intToString but over 16 nibbles of the long.
        for (int offset = (8<<1)-1; offset >= 0; offset--) {
            outBuf[offset] = hexDigits[((int)l     ) & 0xf];
            l >>>= 4;
        }
        return new String(outBuf);
    }

    private static final char[] hexDigits = {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
}
