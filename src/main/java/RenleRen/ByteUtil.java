package RenleRen;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

/** Byte and text helpers shared by the library's protocol classes. */
public class ByteUtil {
    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** Reads a big-endian number of length bytes, unsigned below 4 bytes (readLong for 4). */
    public static int readInt(byte[] data, int offset, int length) {
        return (int) readLong(data, offset, length);
    }

    public static long readLong(byte[] data, int offset, int length) {
        long result = 0;
        for (int i = 0; i < length; i++) {
            // The mask stops negative bytes from being sign-extended over the bits already read.
            result = (result << 8) | (data[offset + i] & 0xFF);
        }
        return result;
    }

    public static byte[] subBytes(byte[] data, int offset, int length) {
        return Arrays.copyOfRange(data, offset, offset + length);
    }

    public static byte[] copyOfRange(byte[] data, int offset, int length) {
        return subBytes(data, offset, length);
    }

    /** Text of length bytes (ISO-8859-1) at offset. */
    public static String readString(byte[] data, int offset, int length) {
        // ISO-8859-1 maps each byte to one char, so the string has exactly length chars.
        return new String(data, offset, length, StandardCharsets.ISO_8859_1);
    }

    public static String readText(byte[] data, int offset, int length) {
        return readString(data, offset, length);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return (a == null) ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean sameText(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    /**
     * Lower-case digits with no padding. A negative value shows its two's complement: -1 gives
     * "ffffffff".
     */
    public static String toHex(int value) {
        return Integer.toHexString(value);
    }

    /** Hex digits of value, padded with zeros to digits. */
    public static String toHex(long value, int digits) {
        // Digits are upper case, and a longer result is not cut: toHex(255, 4) gives "00FF",
        // toHex(0x12345, 2) gives "12345".
        String s = Long.toHexString(value).toUpperCase();
        while (s.length() < digits) {
            s = "0" + s;
        }
        return s;
    }

    public static String toHexString(int value, int digits, boolean prefix) {
        // The mask reads a negative int as unsigned 32-bit: toHexString(-1, 4, true) gives
        // "0xFFFFFFFF".
        return (prefix ? "0x" : "") + toHex(value & 0xFFFFFFFFL, digits);
    }

    /** Encodes bytes in the given format: 8 is base64; any other leaves them as they are. */
    public static byte[] encode(int format, byte[] data) {
        return (format == 8) ? Base64.getEncoder().encode(data) : data;
    }

    /** A local file name with its separators in this system's form. */
    public static String normalize(String fileName) {
        // Backslashes always become '/', whatever the system, and surrounding whitespace is
        // trimmed. null gives "".
        return (fileName == null) ? "" : fileName.replace('\\', '/').trim();
    }

    /** The name of a certificate store, as the chain walker opens it. */
    public static String toStoreName(String name) {
        // Upper-cased in the default locale.
        return name.toUpperCase();
    }
}
