/*
 * Static helpers for the tracking code: conversion between numbers and bytes in big-endian and
 * little-endian order, debug logging gated by flags, and length-prefixed files in the app's
 * private storage. writeInternalFile stores a four-byte big-endian length from writeInt before the
 * data. readInternalFile reads that header and returns the data only when the file's length
 * matches it.
 */
package com.solsatra.android.GAND.GloftFIEF;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

import com.solsatra.android.wrapper.WrapperState;

final public class StorageUtils {
    
    /**
     * Big-endian: bytes 00 00 01 02 from startIndex give 258; the & 0xFF keeps negative bytes from
     * sign-extending into the higher bits.
     */
    public static int readInt(byte[] array, int startIndex) {
        return (array[startIndex]     & 0xFF) << 24 
             | (array[startIndex + 1] & 0xFF) << 16 
             | (array[startIndex + 2] & 0xFF) << 8  
             | (array[startIndex + 3] & 0xFF);
    }
    
    // Returns the requested line of a newline-separated string, or null if there is no such line.
    public static String getLine(String string, int lineNum, char split) {
        int startIndex = 0;
        String ret = null;
        int endIndex = string.indexOf(10, 1);
        int remaining = lineNum;
        while (remaining > 0) {
            if (startIndex == -1) {
                return ret;
            }
            int nextEndIndex = string.indexOf(10, endIndex + 1);
            remaining--;
            startIndex = endIndex;
            endIndex = nextEndIndex;
        }
        if (startIndex != -1) {
            if (endIndex == -1) {
                endIndex = string.length();
            }
            if (lineNum > 0) {
                startIndex++;
            }
            if (startIndex == endIndex) {
                ret = "";
            } else if (startIndex <= endIndex) {
                try {
                    char[] temp = new char[endIndex - startIndex];
                    string.getChars(startIndex, endIndex, temp, 0);
                    ret = new String(temp);
                } catch (IndexOutOfBoundsException e) {}
            }
        }
        return ret;
    }
    
    /**
     * logDebug passes a message only when debugEnabled is true and its level is at most logLevel;
     * log uses level 2, so with the default of 1 its messages are dropped until logLevel is
     * raised.
     */
    public static int logLevel = 1;
    public static boolean debugEnabled = false;
    
    public static void log(String msg) {
        logDebug(msg, 2);
    }
    
    /**
     * Logs each frame of the current call stack at level 2, under the same gating as log.
     */
    public static void logStackTrace() {
        try {
            StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
            for (int i = 0; i < stackTraceElements.length; ++i) {
                logDebug("" + stackTraceElements[i], 2);
            }
        } catch (Exception e) {}
    }
    
    /**
     * Falls back to the platform's default charset if UTF-8 is reported as unsupported.
     */
    private static String toUtf8String(byte[] array, int offset, int length) {
        String str = null;
        try {
            str = new String(array, offset, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            str = new String(array, offset, length);
        }
        return str;
    }
    
    public static String bytesToString(byte[] array, int isFile) {
        return toUtf8String(array, 0, array.length);
    }
    
    /**
     * Big-endian over eight bytes; each high byte is cast to long before shifting, because a shift
     * on an int uses only the low five bits of its distance.
     */
    public static long readLong(byte[] array, int startIndex) {
        return ((long) (array[startIndex]     & 0xFF) << 56) 
             | ((long) (array[startIndex + 1] & 0xFF) << 48) 
             | ((long) (array[startIndex + 2] & 0xFF) << 40) 
             | ((long) (array[startIndex + 3] & 0xFF) << 32) 
             | ((long) (array[startIndex + 4] & 0xFF) << 24) 
             | ((long) (array[startIndex + 5] & 0xFF) << 16) 
             | ((long) (array[startIndex + 6] & 0xFF) << 8) 
             |         (array[startIndex + 7] & 0xFF);
    }
    
    /**
     * Returns a copy without the element at index; an index outside the array gives a full copy, a
     * null array gives null, and any JSONException gives null.
     */
    public static JSONArray withoutIndex(JSONArray array, int index) {
        JSONArray ret = null;
        if (array != null) {
            ret = new JSONArray();
            for (int i = 0, length = array.length(); i < length; ++i) {
                if (i != index) {
                    try {
                        ret.put(array.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return ret;
    }
    
    /**
     * Inverse of readInt: 258 is written as 00 00 01 02.
     */
    public static void writeInt(int value, byte[] array, int startIndex) {
        array[startIndex]     = (byte) ((value >> 24) & 0xFF);
        array[startIndex + 1] = (byte) ((value >> 16) & 0xFF);
        array[startIndex + 2] = (byte) ((value >>  8) & 0xFF);
        array[startIndex + 3] = (byte) ((value      ) & 0xFF);
    }
    
    public static void writeLong(long value, byte[] array, int startIndex) {
        array[startIndex]     = (byte) ((value >> 56) & 0xFF);
        array[startIndex + 1] = (byte) ((value >> 48) & 0xFF);
        array[startIndex + 2] = (byte) ((value >> 40) & 0xFF);
        array[startIndex + 3] = (byte) ((value >> 32) & 0xFF);
        array[startIndex + 4] = (byte) ((value >> 24) & 0xFF);
        array[startIndex + 5] = (byte) ((value >> 16) & 0xFF);
        array[startIndex + 6] = (byte) ((value >>  8) & 0xFF);
        array[startIndex + 7] = (byte) ((value      ) & 0xFF);
    }
    
    /**
     * time is in seconds since the epoch and is turned into milliseconds for Date; the text is
     * always in GMT, whatever the device's zone.
     */
    public static String formatTime(long time) {
        Date date = new Date(time * 1000L);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }
    
    public static void logDebug(String msg, int level) {
        if (debugEnabled && level <= logLevel) {
            try {
                WrapperState.debugLog(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static boolean deleteInternalFile(String path) {
        return WrapperState.getContext().deleteFile(path);
    }
    
    public static boolean internalFileExists(String path) {
        return WrapperState.getContext().getFileStreamPath(path).exists();
    }
    
    /**
     * Writes only when debugEnabled, appending the data and a newline to a file under
     * GlotDebug/gv3 on external storage. Returns false only when that directory is missing, so a
     * disabled flag or an IO error still returns true.
     */
    public static boolean appendExternalFile(String path, String data) {
        boolean externalFileExists = true;
        if (debugEnabled) {
            try {
                File extDirectory = new File(Environment.getExternalStorageDirectory(), "GlotDebug/gv3");
                if (!extDirectory.exists()) {
                    externalFileExists = false;
                } else {
                    File externalFile = new File(extDirectory, path);
                    FileWriter fr = new FileWriter(externalFile, true);
                    fr.append(data + "\n");
                    fr.flush();
                    fr.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        return externalFileExists;
    }
    
    /**
     * Like logDebug without the level check, so only debugEnabled gates it.
     */
    public static void logLine(String msg) {
        if (debugEnabled) {
            try {
                WrapperState.debugLog(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static byte[] readInternalFile(String path) { 
        byte[] fileContent = null;
        try {
            FileInputStream fi = WrapperState.getContext().openFileInput(path);
            if (fi == null) {
                String message = "[WARNING] No data in file '" + path + "'";
            } else {
                BufferedInputStream bis = new BufferedInputStream(fi);
                byte[] sizeToRead = new byte[4];
                for (int i = 0; i < sizeToRead.length; ++i) {
                    sizeToRead[i] = (byte) bis.read();
                }
                // Same big-endian decoding as readInt.
                int size = (sizeToRead[0] & 0xFF) << 24
                    | (sizeToRead[1] & 0xFF) << 16
                    | (sizeToRead[2] & 0xFF) << 8
                    |  sizeToRead[3] & 0xFF;
                // The file must be exactly the 4-byte header plus size bytes; a shorter or longer
                // file yields null. Example: a header of 10 needs a 14-byte file.
                if (WrapperState.getContext().getFileStreamPath(path).length() == size + 4) {
                    fileContent = new byte[size];
                    bis.read(fileContent, 0, fileContent.length);
                }
                bis.close();
                fi.close();
            }
        } catch (FileNotFoundException e) {
            String message = "TrackingManager.readFileFromInternalStorage: '" + path + "' is not exist!";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileContent;
    }
    
    public static void logException(Exception e) {
        e.printStackTrace();
    }
    
    /**
     * Replaces any existing file with the length header followed by the data; returns false if
     * anything throws, including the close, which also flushes the buffer.
     */
    public static boolean writeInternalFile(String path, byte[] data) {
        boolean ret = false;
        FileOutputStream os = null;
        BufferedOutputStream bos = null;
        try {
            os = WrapperState.getContext().openFileOutput(path, Context.MODE_PRIVATE);
            bos = new BufferedOutputStream(os);
            
            // Write size of data
            byte[] len = new byte[4];
            writeInt(data.length, len, 0);
            bos.write(len, 0, len.length);
            
            // Write data
            bos.write(data, 0, data.length);
            
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        }
        return ret;
    }
    
    /**
     * Little-endian per int, unlike writeInt: byte i holds bits from 8*(i%4) upward of value[i/4],
     * so {0x01020304} becomes 04 03 02 01. The result argument is replaced by a new array, so only
     * the return value holds the bytes.
     */
    public static byte[] intsToBytes(int[] value, boolean forMontreal, byte[] result) {
        result = new byte[value.length << 2];
        for (int i = 0; i < result.length; ++i) {
            result[i] = (byte) (value[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
    
    /**
     * Inverse of intsToBytes. The count rounds up, so 5 bytes give 2 ints, and only the low byte
     * of the second is set. The result argument is replaced, as in intsToBytes.
     */
    public static int[] bytesToInts(byte[] value, boolean forMontreal, int[] result) {
        result = new int[(value.length & 3) == 0 ? 
                             value.length >>> 2 : (value.length >>> 2) + 1];
        for (int i = 0, size = value.length; i < size; ++i) {
            result[i >>> 2] |= (value[i] & 0xFF) << ((i & 3) << 3);
        }
        return result;
    }
}
