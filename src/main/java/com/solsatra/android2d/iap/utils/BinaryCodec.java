package com.solsatra.android2d.iap.utils;

import java.math.BigInteger;

/**
 * Packs values into a bit string. Each field is its six-character type code followed by the value
 * in binary, left-padded with zeros to a width set for that type. Length-prefixed types instead
 * take their own total length as the width.
 */
public final class BinaryCodec
{
    /**
     * Total widths of the most recent length-prefixed fields. These are static, so every caller
     * shares them and each such call overwrites one.
     */
    private static int lastPrefixA = 0;
    private static int lastPrefixB = 0;

    /**
     * The result always starts with fieldType. An unknown type or a parse failure leaves the value
     * empty with width 0, so only the type code comes back. A value wider than its type is kept
     * whole and never cut. With width 3, "5" gives "101", but "9" gives the four bits "1001".
     */
    public static String encodeField(String fieldType, String input)
    {
        // Width 6 applies to any branch that does not set its own.
        int bitCount = 6;

        StringBuilder result = new StringBuilder();
        try
        {
            if (fieldType == "000000")
            {
                result.append(Long.toBinaryString(Long.parseLong(input, 36)));
                bitCount = 21;
            }
            else if (fieldType == "000001")
            {
                result.append(Integer.toBinaryString(Integer.parseInt(input)));
                bitCount = 14;
            }
            else if (fieldType == "000010")
            {
                result.append(Integer.toBinaryString(Integer.parseInt(input)));
                bitCount = 15;
            }
            else if (fieldType == "000011")
            {
                result.append(Integer.toBinaryString(Integer.parseInt(input)));
                bitCount = 14;
            }
            else if (fieldType == "000100")
            {
                result.append(Long.toBinaryString(Long.parseLong(input, 36)));
                bitCount = 11;
            }
            else if (fieldType == "000101")
            {
                result.append(Integer.toBinaryString(Integer.parseInt(input)));
            }
            else if (fieldType == "000110")
            {
                result.append(Long.toBinaryString(Long.parseLong(input)));
                bitCount = 50;
            }
            else if (fieldType == "010001")
            {
                result.append(Long.toBinaryString(Long.parseLong(input, 16)));
                bitCount = 56;
            }
            else if (fieldType == "010010")
            {
                // The layout is a 7-bit length of the binary value, then a 6-bit count of input
                // characters, then the value. For "12345" the value is 11000000111001 (14 bits),
                // so the field is 0001110 + 000101 + value, 27 bits in all.
                String part1 = Long.toBinaryString(Long.parseLong(input));
                String part2 = BinaryCodec.padLeft(Integer.toBinaryString(input.length()), 6);
                String part3 = BinaryCodec.padLeft(Integer.toBinaryString(part1.length()), 7);
                result.append(part3 + part2 + part1);
                bitCount = part3.length() + part2.length() + part1.length();
                lastPrefixA = bitCount;
            }
            else if (fieldType == "010011")
            {
                String part1 = Long.toBinaryString(Long.parseLong(input, 16));
                String part2 = BinaryCodec.padLeft(Integer.toBinaryString(input.length()), 6);
                String part3 = BinaryCodec.padLeft(Integer.toBinaryString(part1.length()), 7);
                result.append(part3 + part2 + part1);
                bitCount = part3.length() + part2.length() + part1.length();
                lastPrefixB = bitCount;
            }
            else if (fieldType == "010100")
            {
                // padLeft never truncates. A binary value longer than 127 bits, or input of 64 or
                // more characters, makes its prefix longer than 7 or 6 bits.
                String part1 = new BigInteger(input, 36).toString(2);
                String part2 = BinaryCodec.padLeft(Integer.toBinaryString(input.length()), 6);
                String part3 = BinaryCodec.padLeft(Integer.toBinaryString(part1.length()), 7);
                result.append(part3 + part2 + part1);
                bitCount = part3.length() + part2.length() + part1.length();
                lastPrefixB = bitCount;
            }
            else if (fieldType == "000111")
            {
                result.append(Long.toBinaryString(Long.parseLong(input, 36)));
                bitCount = 57;
            }
            else if (fieldType == "001000")
            {
                result.append(Integer.toBinaryString(Integer.parseInt(input)));
                bitCount = 32;
            }
            else if (fieldType == "001001")
            {
                result.append(Long.toBinaryString(Long.parseLong(input, 36)));
                bitCount = 21;
            }
            else if (fieldType == "001010")
            {
                result.append(Integer.toBinaryString(Integer.parseInt(input)));
                bitCount = 3;
            }
            else if (fieldType == "001011")
            {
                result.append(Long.toBinaryString(Long.parseLong(input)));
                bitCount = 32;
            }
            else if (fieldType == "001100")
            {
                result.append(Long.toBinaryString(Long.parseLong(input)));
                bitCount = 15;
            }
            else if (fieldType == "010000")
            {
                result.append(Long.toBinaryString(Long.parseLong(input)));
                bitCount = 16;
            }
            else if (fieldType == "001110")
            {
                result.append(Long.toBinaryString(Long.parseLong(input)));
                bitCount = 0x14;
            }
            else if (fieldType == "001111")
            {
                result.append(Long.toBinaryString(Long.parseLong(input)));
                bitCount = 12;
            }
            else if (fieldType == "010110")
            {
                result.append(Long.toBinaryString(Long.parseLong(input)));
                bitCount = 2;
            }
            else if (fieldType == "011000")
            {
                result.append(Long.toBinaryString(Long.parseLong(input, 36)));
                bitCount = 0x20;
            }
            else if (fieldType == "011001")
            {
                // Dashes are dropped so a dashed hex identifier parses as one number. Leading zero
                // nibbles lost by toString(2) come back through the padding to 128 bits.
                String modifiedInput = input.replaceAll("-", "");
                result.append(new BigInteger(modifiedInput, 16).toString(2));
                bitCount = 0x80;
            }
            else if (fieldType == "011011")
            {
                result.append(Long.toBinaryString(Long.parseLong(input, 36)));
                bitCount = 0x1A;
            }
            else
            {
                bitCount = 0;
            }
        }
        catch (Exception ex)
        {
            bitCount = 0;
        }
        // This is negative when the value is already wider than the width, and then no zeros are
        // added.
        int padding = bitCount - result.length();

        if (result.length() < bitCount)
        {
            int i = 0;
            while (i < padding)
            {
                result.insert(0, "0");
                i++;
            }
        }

        // The type code goes in after the padding, so the padding never lands in front of it.
        result.insert(0, fieldType);
        return result.toString();
    }

    /**
     * Each full group of 8 characters becomes one byte, most significant bit first. Leftover bits
     * short of a byte are dropped. Values above 127 wrap, e.g. "10000000" becomes -128.
     */
    public static byte[] toBytes(String input)
    {
        int byteCount = input.length() / 8;
        byte[] output = new byte[byteCount];

        int pos = 0;
        for (int i = 0; i < byteCount; i++)
        {
            output[pos] = (byte) Integer.parseInt(input.substring(pos << 3, (pos << 3) + 8), 2);
            pos++;
        }
        return output;
    }

    /**
     * Picks a type code for an identifier, and null or empty input gives null. Digit-only input is
     * tested before hex, so it never gets a hex code.
     */
    public static String classify(String input)
    {
        boolean allDigits = false;

        if ((input == null) || (input.length() <= 0))
        {
            return null;
        }
        int len = input.length();
        int i = 0;
        while (i < len)
        {
            if (Character.isDigit(input.charAt(i)) == false)
            {
                break;
            }
            i++;
        }
        if (i >= len)
        {
            if (len > 0)
            {
                allDigits = true;
            }
        }
        // 15 digits use the fixed 50-bit code, and any other digit string uses the length-prefixed
        // one.
        if (allDigits != false)
        {
            if (input.length() == 15)
            {
                return "000110";
            }
            return "010010";
        }
        boolean matchesHex = input.matches("^[\\da-fA-F]+$");
        if (matchesHex != false)
        {
            // Hex of exactly 14 characters uses the fixed 56-bit code, other hex is
            // length-prefixed, and anything else is read as base 36.
            if (input.length() == 14)
            {
                return "010001";
            }
            return "010011";
        }
        return "010100";
    }

    /**
     * Input already at or over minLength is returned unchanged.
     */
    private static String padLeft(String input, int minLength)
    {
        StringBuilder builder = new StringBuilder(input);

        for (int i = 0; input.length() + i < minLength; i++)
        {
            builder.insert(0, "0");
        }
        return builder.toString();
    }
}
