import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Util {
    public static final String[] split(String text, char delimiter) {
        String[] tokens = new String[countChar(text, delimiter) + 1];
        int idx = 0;
        int start = 0;
        int len = text.length();
        int pos;

        do {
            if ((pos = text.indexOf(delimiter, start)) < 0) {
                pos = len;
            }

            tokens[idx++] = text.substring(start, pos);
        } while ((start = pos + 1) <= len);

        return tokens;
    }

    public static final int countChar(String text, char ch) {
        int count = 0;
        int len = text.length();

        for (int i = 0; i < len; i++) {
            if (text.charAt(i) == ch) {
                count++;
            }
        }

        return count;
    }

    public static final int indexOfInt(int[] arr, int val) {
        if (arr == null) {
            return -1;
        }

        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == val) {
                return i;
            }
        }

        return -1;
    }

    public static final int[] appendInt(int[] arr, int val) {
        if (arr == null) {
            arr = new int[0];
        }

        int[] result = new int[arr.length + 1];
        System.arraycopy(arr, 0, result, 0, arr.length);
        result[arr.length] = val;
        return result;
    }

    public static final String[] appendString(String[] arr, String val) {
        if (arr == null) {
            arr = new String[0];
        }

        String[] result = new String[arr.length + 1];
        System.arraycopy(arr, 0, result, 0, arr.length);
        result[arr.length] = val;
        return result;
    }

    public static final String[] reverseArray(String[] arr) {
        if (arr == null) {
            return null;
        }

        int half = arr.length >> 1;

        for (int i = 0, j = arr.length - 1; i < half; i++, j--) {
            String tmp = arr[i];
            arr[i] = arr[j];
            arr[j] = tmp;
        }

        return arr;
    }

    public static final String[] concatArrays(String[] arr1, String[] arr2) {
        if (arr1 == null) {
            return arr2;
        }

        if (arr2 == null) {
            return arr1;
        }

        String[] result = new String[arr1.length + arr2.length];
        int idx = 0;

        for (int i = 0; i < arr1.length; i++) {
            result[idx++] = arr1[i];
        }

        for (int i = 0; i < arr2.length; i++) {
            result[idx++] = arr2[i];
        }

        return result;
    }

    public static final String replaceChar(String text, char oldChar, String newStr) {
        int pos = text.indexOf(oldChar);

        if (pos < 0) {
            return text;
        }

        return new StringBuffer().append(text.substring(0, pos)).append(newStr)
                .append(text.substring(pos + 1, text.length())).toString();
    }

    public static final String replaceSubstring(String text, String old, String replacement) {
        int pos = text.indexOf(old);

        if (pos < 0) {
            return text;
        }

        return new StringBuffer().append(text.substring(0, pos)).append(replacement)
                .append(text.substring(pos + old.length())).toString();
    }

    public static final int[] parseIntList(String text) {
        String[] parts = split(text, ';');
        int[] result = new int[parts.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = parseIntAt(parts[i], 0);
        }

        return result;
    }

    public static final int parseIntRange(String s, int start, int decimals) {
        int len = s.length();

        if (start >= len) {
            return 0;
        }

        int val = 0;
        boolean negative = s.charAt(start) == '-';
        boolean pastDot = false;

        if (negative) {
            start++;
        }

        while (start < len) {
            char c;

            if ((c = s.charAt(start++)) < '0' || c > '9') {
                if (c == '.') {
                    pastDot = true;
                    continue;
                }

                break;
            }

            if (pastDot && decimals-- <= 0) {
                break;
            }

            val = val * 10 + c - '0';
        }

        // Pad missing fraction digits so the result is scaled by 10^decimals
        while (decimals-- > 0) {
            val *= 10;
        }

        return negative ? -val : val;
    }

    public static final int parseIntAt(String s, int index) {
        return parseIntRange(s, index, 0);
    }

    public static final void writeStrings(DataOutputStream out, String[] arr) throws IOException {
        if (arr == null) {
            out.writeShort(0);
            return;
        }

        out.writeShort(arr.length);

        for (int i = 0; i < arr.length; i++) {
            out.writeUTF(arr[i]);
        }
    }

    public static final int[] readIntArray(DataInputStream in) throws IOException {
        short n = 0;

        if ((n = in.readShort()) <= 0) {
            return null;
        }

        int[] result = new int[n];

        for (int i = 0; i < result.length; i++) {
            result[i] = in.readInt();
        }

        return result;
    }

    public static final boolean[] readBooleanArray(DataInputStream in) throws IOException {
        short n = 0;

        if ((n = in.readShort()) <= 0) {
            return null;
        }

        boolean[] result = new boolean[n];

        for (int i = 0; i < result.length; i++) {
            result[i] = in.readBoolean();
        }

        return result;
    }

    public static final int skipDigits(String s, int index) {
        while (index < s.length() && s.charAt(index) >= '0' && s.charAt(index) <= '9') {
            index++;
        }

        return index;
    }

    public static final int clamp(int val, int min, int max) {
        if (val < min) {
            val = min;
        }

        if (val > max) {
            val = max;
        }

        return val;
    }

    public static final int sumArray(int[] arr) {
        int sum = 0;

        for (int i = 0; i < arr.length; i++) {
            sum += arr[i];
        }

        return sum;
    }

    public static final int scaleToThousandths(int val) {
        return val * 1000 / 25;
    }

    public static final void xorScramble(byte[] data, int offset, int len, int seed) {
        int state = seed * 214013 + 2531011;

        for (int i = offset, end = offset + len; i < end; i++) {
            data[i] ^= state;
            state = state * 214013 + 2531011;
        }
    }

    public static final void setCharAtPadded(StringBuffer s, int index, char c) {
        if (index >= s.length()) {
            s.setLength(index + 1);
        }

        s.setCharAt(index, c);
    }

    public static final char charAtOrZero(StringBuffer s, int index) {
        if (index >= s.length()) {
            return '\u0000';
        }

        return s.charAt(index);
    }

    public static final void writeIntArray(DataOutputStream out, int[] arr) throws IOException {
        if (arr == null) {
            out.writeShort(0);
            return;
        }

        out.writeShort(arr.length);

        for (int i = 0; i < arr.length; i++) {
            out.writeInt(arr[i]);
        }
    }

    public static final void writeBooleanArray(DataOutputStream out, boolean[] arr) throws IOException {
        if (arr == null) {
            out.writeShort(0);
            return;
        }

        out.writeShort(arr.length);

        for (int i = 0; i < arr.length; i++) {
            out.writeBoolean(arr[i]);
        }
    }

    public static final void collectGarbage() {
        System.gc();

        try {
            Thread.sleep(200L);
        } catch (InterruptedException _ex) {
        }
    }

    public static final int directionCodeToIndex(byte code) {
        switch (code) {
            case 'R':
                return 1;
            case 'L':
                return 2;
            case 'U':
                return 3;
            case 'D':
                return 4;
            default:
                return 0;
        }
    }

    public static final byte indexToDirectionCode(int index) {
        switch (index) {
            case 1:
                return 'R';
            case 2:
                return 'L';
            case 3:
                return 'U';
            case 4:
                return 'D';
            default:
                return '_';
        }
    }

    public static final String decodeUtfBytes(byte[] data, boolean hasPrefix) {
        if (data == null) {
            return "";
        }

        if (!hasPrefix) {
            int len = data.length;
            byte[] prefixed;
            (prefixed = new byte[data.length + 2])[0] = (byte) (len >> 8 & 0xFF);
            prefixed[1] = (byte) (len & 0xFF);
            System.arraycopy(data, 0, prefixed, 2, data.length);
            data = prefixed;
        }

        String result = null;

        try {
            result = new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (IOException _ex) {
        }

        return result;
    }
}
