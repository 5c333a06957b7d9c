package com.solsatra.android.GAND.GloftFIEF.crm;

import app.view.DrawTarget;
import java.lang.reflect.Array;

public final class SpriteSheet {
    private static char[] text_temp_char;
    private static boolean doCharWrap;
    private static boolean IgnoreEscapeChars;
    private static int[] temp_int;
    private static int[] transform_int;
    private static int clipLeft;
    private static int clipTop;
    private static int clipRight;
    private static int clipBottom;
    private static int[][] iTextCacheID;
    private static int[] iTextCacheCounter;
    private static int[] iTextCacheSize;
    private static SpriteSheet[][] spriteTexts;
    private static int savedPalette;
    static int _text_string_width;
    private static int _text_string_height;
    private static short[] text_lines;
    public static int GAME_WIDTH = 800;
    public static int GAME_HEIGHT = 480;
    private static int nbits = 0;
    // sprite flip/rotate flags (index) to MIDP transform ids
    private static int[] midpTransforms = {0, 2, 1, 3, 5, 7, 4, 6};
    private static final int[] _BS_FLIP_X_COMBINATIONS = {1, 0, 3, 2, 6, 7, 4, 5};
    private static final int[] _BS_FLIP_Y_COMBINATIONS = {2, 3, 0, 1, 5, 4, 7, 6};
    private static final int[] _BS_ROTATE_90_COMBINATIONS = {4, 5, 6, 7, 3, 2, 1, 0};
    private static int[] tempRect = new int[4];
    static boolean buildCacheEnabled = true;
    public static boolean bFastCustomBlit = false;
    private static char _ctext_escape_char = '|';
    private static boolean _text_has_char_map_undefined = false;
    private static int _cLastCacheInd = -1;
    private static int _cLastCachePtr = -1;
    private static final boolean _bHasHighMemorySize;
    private static int[] iABC;
    private static int _text_line_textStart;
    private static int _text_line_textEnd;
    private static int _text_line_max_chars;
    private static int lastLineIndex;
    private static int lastLineCount;
    // 1 = only accumulate bounds into clipLeft/clipTop/clipRight/clipBottom
    private static int drawMode;
    private byte[] extraBytes;
    private short[] extraShorts;
    private byte[] frameRectBytes;
    private short[] frameRectShorts;
    private short[] frameRectOffsets;
    private byte[] spareBytes;
    private byte[] partImageBytes;
    private short[] partImageShorts;
    private byte[] partTypes;
    private short[] partOffsetXShorts;
    private short[] partOffsetYShorts;
    byte[] partPaletteBytes;
    private byte[] frameSlotBytes;
    private short[] frameSlotShorts;
    private short[] frameStarts;
    private byte[] auxBytes;
    private byte[] partSrcBytes;
    private short[] partSrcShorts;
    private byte[] partMiscBytes;
    private short[] partDxShorts;
    private short[] partDyShorts;
    private byte[] partDxBytes;
    private byte[] partDyBytes;
    private byte[] partInfoBytes;
    private short[][] moduleMappings;
    private short[][] altMappings;
    private int moduleCount;
    private short[] originXs;
    private short[] originYs;
    private short[] moduleWidths;
    private short[] moduleHeights;
    private short[] transformData;
    private short[] transformIndex;
    private byte[] frameModuleCounts;
    private short[] frameFirstParts;
    private byte[] frameBoundsBytes;
    private short[] frameBoundsShorts;
    private byte[] moduleTypes;
    private byte[] moduleAux;
    private int[] moduleColors;
    private byte[][] extraTables;
    private int cmc;
    byte[][] modulePixels;
    int flags;
    private int[][][] palettes;
    private byte[] imageData;
    private int paletteCount;
    private int[] _iPalettesIDs;
    private int[] _iPaletteSize;
    private int[] curPalettes;
    private boolean hasAlpha;
    private boolean hasPartialAlpha;
    private int extraFlags;
    private short pixelFormat;
    private int[] runMaskA;
    private int[] runShiftA;
    private Holder[][] moduleCache;
    private int fontHeight;
    int lineSpacing;
    int charSpacing;
    int spaceWidth;
    private int fontYOffset;
    private short[][] charMapShortV;
    private short kMapSizeShort;
    private int[][] charMapShortInd;
    private int kMapSizeInt;
    private int firstBoundCall = 0;
    private int drawCounter = 0;
    private byte _iPalDim = 1;
    private int _iCurPalIndex = -1;
    private int cachePoolId = -1;
    private int _iLastFrame = -1;
    private int _iLastAnim = -1;
    private boolean isObsolete = false;
    private int textOption = 0;
    private boolean underline = false;
    private boolean bold = false;
    private int fontScale = -1;
    private boolean textDirty = false;
    boolean enabled = true;
    private int extraCount = 0;

    static {
        _bHasHighMemorySize = false;
        iABC = null;
        _text_line_textStart = -1;
        _text_line_textEnd = -1;
        _text_line_max_chars = -1;
        lastLineIndex = -1;
        lastLineCount = -1;
        drawMode = 0;
    }

    private int getPartDx(int index) {
        return (flags & 0x40000) != 0 ? (int) partDxShorts[index] : (int) partDxBytes[index];
    }

    private int getPartDy(int index) {
        return (flags & 0x40000) != 0 ? (int) partDyShorts[index] : (int) partDyBytes[index];
    }

    private int getPartImage(int index) {
        getPartType(index);
        return (flags & 0x100000) != 0 ? partImageShorts[index] & 0xffff : partImageBytes[index] & 0xff;
    }

    private int getPartType(int index) {
        return partTypes[index] & 0xff;
    }

    private int getModuleAux(int index) {
        return moduleAux == null ? 0 : (int) moduleAux[index];
    }

    private byte[] getModulePixels(int index) {
        return modulePixels == null ? null : modulePixels[index];
    }

    private boolean hasFlagBit(int index) {
        return moduleTypes != null && (moduleTypes[index] & 0xfe) >> 7 == 1;
    }

    public static void initCacheTables(int count) {
        iTextCacheID = new int[2][];
        spriteTexts = new SpriteSheet[2][];
        iTextCacheCounter = new int[2];
        iTextCacheSize = new int[2];
    }

    public static void clearCacheTable(int index) {
        iTextCacheID[index] = null;
        spriteTexts[index] = null;
        iTextCacheCounter[index] = 0;
        iTextCacheSize[index] = 0;
    }

    private int[] decodeModulePixels(int module) {
        int src = -1;
        int cursor = 0;
        if (modulePixels != null && modulePixels[module] != null) {
            int palSet = getModuleAux(module);
            byte[] data = getModulePixels(module);
            int width = getModuleWidth(module);
            int height = getModuleHeight(module);
            int size = width * height;
            if (SpriteSheet.temp_int == null) {
                SpriteSheet.temp_int = new int[36111];
            }
            if (size > SpriteSheet.temp_int.length) {
                new StringBuffer("DecodeImage_Algorithm: Module WxH > temp_int.length (").append(width).append(" x ")
                        .append(height).append(" = ").append(size).append(" > ").append(SpriteSheet.temp_int.length)
                        .append(")! Either decrease module size or increase GLLibConfig.TMP_BUFFER_SIZE!").toString();
                GLLib.debugBreak();
            }
            int[] palette = null;
            if ((flags & 0x4000) != 0 && (extraFlags & 0x10) == 0) {
                palette = (int[]) getPaletteEntry(palSet, curPalettes[0]);
            }
            int[] pal;
            if (palette == null) {
                pal = (int[]) getPaletteEntry(palSet, curPalettes[palSet]);
            } else {
                pal = palette;
            }
            if (pal != null) {
                if (pixelFormat == 25840) {
                    int p = 0;
                    while (p < size) {
                        int next = cursor + 1;
                        int val = data[cursor] & 0xff;
                        int color = pal[runMaskA[palSet] & val];
                        int run = val >> runShiftA[palSet];
                        int w = p;
                        while (true) {
                            int left = run - 1;
                            if (run < 0) {
                                break;
                            }
                            temp_int[w] = color;
                            w++;
                            run = left;
                        }
                        p = w;
                        cursor = next;
                    }
                } else if (pixelFormat == 10225) {
                    int rd = 0;
                    rleLoop: while (cursor < size) {
                        int next = rd + 1;
                        int val = data[rd] & 0xff;
                        if (val > 127) {
                            rd = next + 1;
                            int color = pal[data[next] & 0xff];
                            int run = val - 128;
                            while (true) {
                                int left = run - 1;
                                if (run <= 0) {
                                    continue rleLoop;
                                }
                                temp_int[cursor] = color;
                                cursor++;
                                run = left;
                            }
                        }
                        temp_int[cursor] = pal[val];
                        cursor++;
                        rd = next;
                    }
                } else if (pixelFormat == 22258) {
                    int last = size - 1;
                    if (last >= 0) {
                        int wr = -1;
                        do {
                            int rd = src + 1;
                            int count = data[rd];
                            if (count < 0) {
                                count += 128;
                                int w = wr;
                                int n = count;
                                do {
                                    w++;
                                    rd++;
                                    temp_int[w] = pal[data[rd] & 0xff];
                                } while (--n > 0);
                                wr = w;
                                src = rd;
                            } else {
                                rd++;
                                int color = pal[data[rd] & 0xff];
                                int w = wr;
                                int n = count;
                                do {
                                    w++;
                                    temp_int[w] = color;
                                } while (--n > 0);
                                wr = w;
                                src = rd;
                            }
                        } while (wr < last);
                    }
                } else if (pixelFormat == 5632) {
                    int count = ((size & 1) == 0 ? 0 : 2) + size >> 1;
                    int rd = 0;
                    while (--count >= 0) {
                        byte b = data[rd];
                        temp_int[cursor] = pal[b >> 4 & 0xf];
                        cursor++;
                        temp_int[cursor] = pal[b & 0xf];
                        cursor++;
                        rd++;
                    }
                } else if (pixelFormat == 1024) {
                    int count = ((size & 3) == 0 ? 0 : 4) + size >> 2;
                    int rd = 0;
                    while (--count >= 0) {
                        byte b = data[rd];
                        rd++;
                        temp_int[cursor] = pal[b >> 6 & 3];
                        cursor++;
                        temp_int[cursor] = pal[b >> 4 & 3];
                        cursor++;
                        temp_int[cursor] = pal[b >> 2 & 3];
                        cursor++;
                        temp_int[cursor] = pal[b & 3];
                        cursor++;
                    }
                } else if (pixelFormat == 512) {
                    int count = ((size & 7) == 0 ? 0 : 8) + size >> 3;
                    int rd = 0;
                    while (--count >= 0) {
                        byte b = data[rd];
                        rd++;
                        temp_int[cursor] = pal[b >> 7 & 1];
                        cursor++;
                        temp_int[cursor] = pal[b >> 6 & 1];
                        cursor++;
                        temp_int[cursor] = pal[b >> 5 & 1];
                        cursor++;
                        temp_int[cursor] = pal[b >> 4 & 1];
                        cursor++;
                        temp_int[cursor] = pal[b >> 3 & 1];
                        cursor++;
                        temp_int[cursor] = pal[b >> 2 & 1];
                        cursor++;
                        temp_int[cursor] = pal[b >> 1 & 1];
                        cursor++;
                        temp_int[cursor] = pal[b & 1];
                        cursor++;
                    }
                } else if (pixelFormat == 22018) {
                    int rd = 0;
                    while (--size >= 0) {
                        temp_int[cursor] = pal[data[rd] & 0xff];
                        cursor++;
                        rd++;
                    }
                } else if (pixelFormat == -23198) {
                    int count = size;
                    int rd = 0;
                    while (--count >= 0) {
                        int alpha = (data[rd] & 0xff) << 24;
                        temp_int[cursor] = pal[data[rd + 1] & 0xff] & 0xffffff | alpha;
                        rd += 2;
                        cursor++;
                    }
                } else if (pixelFormat == -22976) {
                    int p = 0;
                    int rd = 0;
                    while (p < size) {
                        int next = rd + 1;
                        int val = data[rd] & 0xff;
                        int color = pal[runMaskA[palSet] & val];
                        int run = val >> runShiftA[palSet];
                        int w = p;
                        while (true) {
                            int left = run - 1;
                            if (run < 0) {
                                break;
                            }
                            temp_int[w] = color;
                            w++;
                            run = left;
                        }
                        p = w;
                        rd = next;
                    }
                    alphaLoop: while (cursor < size) {
                        int next = rd + 1;
                        int val = data[rd] & 0xff;
                        if (val == 254) {
                            int next2 = next + 1;
                            int run = data[next] & 0xff;
                            rd = next2 + 1;
                            int alpha = data[next2] & 0xff;
                            while (true) {
                                int left = run - 1;
                                if (run <= 0) {
                                    continue alphaLoop;
                                }
                                temp_int[cursor] = alpha << 24 | temp_int[cursor] & 0xffffff;
                                cursor++;
                                run = left;
                            }
                        }
                        temp_int[cursor] = val << 24 | temp_int[cursor] & 0xffffff;
                        cursor++;
                        rd = next;
                    }
                } else if (pixelFormat == -24281) {
                    int p = 0;
                    int rd = 0;
                    while (p < size) {
                        int next = rd + 1;
                        int val = data[rd] & 0xff;
                        if (val > 127) {
                            int after = next + 1;
                            int color = pal[data[next] & 0xff];
                            int w = p;
                            int run = val - 128;
                            while (true) {
                                int left = run - 1;
                                if (run <= 0) {
                                    break;
                                }
                                temp_int[w] = color;
                                w++;
                                run = left;
                            }
                            p = w;
                            rd = after;
                            continue;
                        }
                        temp_int[p] = pal[val];
                        p++;
                        rd = next;
                    }
                    int ard = rd;
                    int ap = 0;
                    while (ap < size) {
                        int next = ard + 1;
                        int val = data[ard] & 0xff;
                        if (val == 254) {
                            int next2 = next + 1;
                            int run = data[next] & 0xff;
                            int next3 = next2 + 1;
                            int alpha = data[next2] & 0xff;
                            while (true) {
                                int left = run - 1;
                                if (run <= 0) {
                                    break;
                                }
                                temp_int[ap] = alpha << 24 | temp_int[ap] & 0xffffff;
                                ap++;
                                run = left;
                            }
                            ard = next3;
                            continue;
                        }
                        temp_int[ap] = val << 24 | temp_int[ap] & 0xffffff;
                        ap++;
                        ard = next;
                    }
                } else if (pixelFormat == -23978) {
                    int p = 0;
                    int rd = 0;
                    while (p < size) {
                        int next = rd + 1;
                        int val = data[rd] & 0xff;
                        int r;
                        int w;
                        if (val > 127) {
                            val -= 128;
                            r = next;
                            int run = val;
                            w = p;
                            while (true) {
                                int left = run - 1;
                                if (run <= 0) {
                                    break;
                                }
                                temp_int[w] = pal[data[r] & 0xff];
                                w++;
                                r++;
                                run = left;
                            }
                        } else {
                            r = next + 1;
                            int color = pal[data[next] & 0xff];
                            w = p;
                            int run = val;
                            while (true) {
                                int left = run - 1;
                                if (run <= 0) {
                                    break;
                                }
                                temp_int[w] = color;
                                w++;
                                run = left;
                            }
                        }
                        p = w;
                        rd = r;
                    }
                    alphaLoop: while (cursor < size) {
                        int next = rd + 1;
                        int val = data[rd] & 0xff;
                        if (val == 254) {
                            int next2 = next + 1;
                            int run = data[next] & 0xff;
                            rd = next2 + 1;
                            int alpha = data[next2] & 0xff;
                            while (true) {
                                int left = run - 1;
                                if (run <= 0) {
                                    continue alphaLoop;
                                }
                                temp_int[cursor] = alpha << 24 | temp_int[cursor] & 0xffffff;
                                cursor++;
                                run = left;
                            }
                        }
                        temp_int[cursor] = val << 24 | temp_int[cursor] & 0xffffff;
                        cursor++;
                        rd = next;
                    }
                } else {
                    switch (pixelFormat) {
                        case -24476:
                            GLLib.debugLog("    -. ENCODE_FORMAT_A256_I64");
                            break;
                        case -24281:
                            GLLib.debugLog("    -. ENCODE_FORMAT_A256_I127RLE");
                            break;
                        case -24280:
                            GLLib.debugLog("    -. ENCODE_FORMAT_A256_I128");
                            break;
                        case -23978:
                            GLLib.debugLog("    -. ENCODE_FORMAT_A256_I256RLE");
                            break;
                        case -23198:
                            GLLib.debugLog("    -. ENCODE_FORMAT_A256_I256");
                            break;
                        case -22976:
                            GLLib.debugLog("    -. ENCODE_FORMAT_A256_I64RLE");
                            break;
                        case 512:
                            GLLib.debugLog("    -. ENCODE_FORMAT_I2");
                            break;
                        case 933:
                            GLLib.debugLog("    -. ENCODE_FORMAT_A8_I32");
                            break;
                        case 1024:
                            GLLib.debugLog("    -. ENCODE_FORMAT_I4");
                            break;
                        case 1443:
                            GLLib.debugLog("    -. ENCODE_FORMAT_A32_I8");
                            break;
                        case 5632:
                            GLLib.debugLog("    -. ENCODE_FORMAT_I16");
                            break;
                        case 10225:
                            GLLib.debugLog("    -. ENCODE_FORMAT_I127RLE");
                            break;
                        case 22018:
                            GLLib.debugLog("    -. ENCODE_FORMAT_I256");
                            break;
                        case 22258:
                            GLLib.debugLog("    -. ENCODE_FORMAT_I256RLE");
                            break;
                        case 25840:
                            GLLib.debugLog("    -. ENCODE_FORMAT_I64RLE");
                            break;
                        default:
                            break;
                    }
                    new StringBuffer("ERROR : sprite encoding for ").append(Integer.toHexString(pixelFormat))
                            .append(" is not enabled. Check sprite_useEncodeFormat in GllibConfiguration").toString();
                    GLLib.debugBreak();
                }
                // from here on the cursor only flags a successful decode
                cursor = 1;
            }
            if (cursor != 0) {
                return SpriteSheet.temp_int;
            }
        }
        return null;
    }

    private int getCharIndex(int ch) {
        int idx = 2;
        int frame = 0;
        if (charMapShortInd == null && charMapShortV == null) {
            GLLib.debugLog("ERROR: _pMapCharInt and _pMapCharShort are null!!! Did you set the Char Map?");
        } else if (charMapShortInd != null) {
            int bucket = ch % kMapSizeInt;
            if (charMapShortInd[bucket][0] == ch) {
                frame = charMapShortInd[bucket][1];
            } else {
                int length = charMapShortInd[bucket].length;
                for (; idx < length && charMapShortInd[bucket][idx] != ch; idx += 2) {}
                frame = idx >= length ? 1 : charMapShortInd[bucket][idx + 1];
            }
        } else {
            int bucket = ch % kMapSizeShort;
            if (charMapShortV[bucket][0] == ch) {
                frame = charMapShortV[bucket][1];
            } else {
                int length = charMapShortV[bucket].length;
                int j;
                for (j = 2; j < length && charMapShortV[bucket][j] != ch; j += 2) {}
                if (j >= length) {
                    frame = 1;
                } else {
                    short[] entries = charMapShortV[bucket];
                    j++;
                    frame = entries[j];
                }
            }
        }
        return frame;
    }

    private final int charAdvance(int charIndex) {
        return fontScale >= 0 ? getPartOffsetX(charIndex, 0) * fontScale >> 8 : getPartOffsetX(charIndex, 0);
    }

    private void ensurePalettes(int paletteSets) {
        if (palettes == null) {
            int[] dims = {paletteSets, 20};
            palettes = (int[][][]) Array.newInstance(int[].class, dims);
        }
    }

    private void ensureFrameCache(int paletteIndex) {
        if (moduleCache == null) {
            moduleCache = new Holder[paletteCount][];
        }
        if (moduleCache[paletteIndex] == null) {
            moduleCache[paletteIndex] = new Holder[moduleCount];
        }
    }

    private int loadModules(int offset, byte[] data) {
        int next = offset + 1;
        int low = data[offset] & 0xff;
        int pos = next + 1;
        moduleCount = ((data[next] & 0xff) << 8) + low;
        if (moduleCount > 0) {
            if ((flags & 0x20) != 0) {
                this.originXs = new short[moduleCount];
                this.originYs = new short[moduleCount];
            }
            this.moduleWidths = new short[moduleCount];
            this.moduleHeights = new short[moduleCount];
            if ((flags & 4) != 0) {
                moduleAux = new byte[moduleCount];
            }
            boolean readColor = false;
            boolean readOrigin = false;
            boolean readSize = false;
            int dataSize = 0;
            int dataCount = 0;
            short[][] tempData = null;
            for (int m = 0; m < moduleCount; m++) {
                boolean readGradient;
                boolean readArc;
                boolean readTriangle;
                if ((data[pos] & 0xff) == 0) {
                    pos++;
                    readColor = false;
                    readSize = true;
                    if ((flags & 4) != 0) {
                        moduleAux[m] = data[pos];
                        pos++;
                    }
                    readGradient = false;
                    readOrigin = true;
                    readArc = false;
                    readTriangle = false;
                } else if ((data[pos] & 0xff) == 255) {
                    ensureModuleArrays(moduleCount);
                    setModuleType(1, m);
                    pos = skipModule(pos + 1, data, m);
                    readColor = true;
                    readSize = true;
                    readGradient = false;
                    readOrigin = false;
                    readArc = false;
                    readTriangle = false;
                } else if ((data[pos] & 0xff) == 254) {
                    ensureModuleArrays(moduleCount);
                    setModuleType(2, m);
                    pos = skipModule(pos + 1, data, m);
                    readColor = true;
                    readSize = true;
                    readGradient = false;
                    readOrigin = false;
                    readArc = false;
                    readTriangle = false;
                } else if ((data[pos] & 0xff) == 253) {
                    ensureModuleArrays(moduleCount);
                    moduleTypes[m] = 5;
                    readColor = false;
                    readSize = true;
                    pos++;
                    readGradient = false;
                    readOrigin = false;
                    readArc = false;
                    readTriangle = false;
                } else if ((data[pos] & 0xff) == 252) {
                    ensureModuleArrays(moduleCount);
                    setModuleType(3, m);
                    pos = skipModule(pos + 1, data, m);
                    readColor = true;
                    readSize = true;
                    readTriangle = false;
                    readGradient = false;
                    readOrigin = false;
                    readArc = true;
                } else if ((data[pos] & 0xff) == 251) {
                    ensureModuleArrays(moduleCount);
                    setModuleType(4, m);
                    pos = skipModule(pos + 1, data, m);
                    readColor = true;
                    readSize = true;
                    readTriangle = false;
                    readGradient = false;
                    readOrigin = false;
                    readArc = true;
                } else if ((data[pos] & 0xff) == 250) {
                    ensureModuleArrays(moduleCount);
                    setModuleType(6, m);
                    pos = skipModule(pos + 1, data, m);
                    readColor = true;
                    readSize = false;
                    readGradient = false;
                    readOrigin = false;
                    readArc = false;
                    readTriangle = true;
                } else if ((data[pos] & 0xff) == 249) {
                    ensureModuleArrays(moduleCount);
                    setModuleType(7, m);
                    pos = skipModule(pos + 1, data, m);
                    readColor = true;
                    readSize = false;
                    readGradient = false;
                    readOrigin = false;
                    readArc = false;
                    readTriangle = true;
                } else if ((data[pos] & 0xff) == 248) {
                    ensureModuleArrays(moduleCount);
                    setModuleType(8, m);
                    pos = skipModule(pos + 1, data, m);
                    readColor = true;
                    readSize = true;
                    readGradient = false;
                    readOrigin = false;
                    readArc = false;
                    readTriangle = false;
                } else if ((data[pos] & 0xff) == 247) {
                    ensureModuleArrays(moduleCount);
                    moduleTypes[m] = 9;
                    readColor = true;
                    readGradient = true;
                    readOrigin = false;
                    readSize = true;
                    pos++;
                    readTriangle = false;
                    readArc = false;
                } else {
                    new StringBuffer("Invalid module type : ").append(data[pos] & 0xff).append("   module #").append(m)
                            .toString();
                    readGradient = false;
                    readArc = false;
                    readTriangle = false;
                    GLLib.debugBreak();
                }
                if (hasFlagBit(m)) {
                    readColor = false;
                }
                if (readColor) {
                    int color = data[pos] & 0xff;
                    color += (data[pos + 1] & 0xff) << 8;
                    color += (data[pos + 2] & 0xff) << 16;
                    color += (data[pos + 3] & 0xff) << 24;
                    moduleColors[m] = color;
                    pos += 4;
                }
                if (readGradient) {
                    if (tempData == null) {
                        tempData = new short[moduleCount][];
                    }
                    short[] values = new short[3];
                    int color = data[pos] & 0xff;
                    color += (data[pos + 1] & 0xff) << 8;
                    color += (data[pos + 2] & 0xff) << 16;
                    color += (data[pos + 3] & 0xff) << 24;
                    values[0] = (short) color;
                    values[1] = (short) (color >> 16);
                    values[2] = (short) data[pos + 4];
                    tempData[m] = values;
                    dataCount++;
                    dataSize += 3;
                    pos += 5;
                }
                if (readOrigin && (flags & 0x20) != 0) {
                    originXs[m] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                    originYs[m] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                    pos += 4;
                }
                if (readSize) {
                    if ((flags & 0x10) == 0) {
                        moduleWidths[m] = (short) (data[pos] & 0xff);
                        moduleHeights[m] = (short) (data[pos + 1] & 0xff);
                        pos += 2;
                    } else {
                        moduleWidths[m] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                        moduleHeights[m] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                        pos += 4;
                    }
                }
                if (readArc) {
                    if (tempData == null) {
                        tempData = new short[moduleCount][];
                    }
                    short[] values = new short[2];
                    values[0] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                    values[1] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                    tempData[m] = values;
                    dataCount++;
                    dataSize += 2;
                    pos += 4;
                }
                if (readTriangle) {
                    if (tempData == null) {
                        tempData = new short[moduleCount][];
                    }
                    short[] values = new short[4];
                    values[0] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                    values[1] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                    values[2] = (short) (((data[pos + 5] & 0xff) << 8) + (data[pos + 4] & 0xff));
                    values[3] = (short) (((data[pos + 7] & 0xff) << 8) + (data[pos + 6] & 0xff));
                    pos += 8;
                    tempData[m] = values;
                    dataCount++;
                    dataSize += 4;
                }
            }
            if (dataCount > 0) {
                transformData = new short[dataSize];
                transformIndex = new short[dataCount << 1];
                int entry = 0;
                int write = 0;
                for (int m = 0; m < moduleCount; m++, m = (short) m) {
                    int count;
                    if (getModuleType(m) != 3 && getModuleType(m) != 4) {
                        if (getModuleType(m) != 6 && getModuleType(m) != 7) {
                            if (moduleTypes[m] == 9) {
                                count = 3;
                            } else {
                                count = -1;
                            }
                        } else {
                            count = 4;
                        }
                    } else {
                        count = 2;
                    }
                    if (count > 0) {
                        transformIndex[entry << 1] = (short) m;
                        transformIndex[(entry << 1) + 1] = (short) write;
                        for (int k = 0; k < count; k++) {
                            transformData[write] = tempData[m][k];
                            write++;
                            write = (short) write;
                        }
                        tempData[m] = null;
                        entry++;
                    }
                }
            }
        }
        return pos;
    }

    private int loadPalettes(int pos, byte[] data, int format, int colors, int set) {
        for (int p = 0; p < getPaletteLimit(set); p++) {
            palettes[set][p] = new int[colors];
            int[] palette = palettes[set][p];
            if (format == -30584) {
                for (int c = 0; c < colors; c++) {
                    int argb = data[pos] & 0xff;
                    argb += (data[pos + 1] & 0xff) << 8;
                    argb += (data[pos + 2] & 0xff) << 16;
                    argb += (data[pos + 3] & 0xff) << 24;
                    pos += 4;
                    if ((~0xffffff & argb) != -16777216) {
                        hasAlpha = true;
                        if ((~0xffffff & argb) != 0) {
                            hasPartialAlpha = true;
                        }
                    }
                    palette[c] = argb;
                }
            } else if (format == 17476) {
                for (int c = 0; c < colors; c++) {
                    short v = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                    pos += 2;
                    if ((0xf000 & v) != 61440) {
                        hasAlpha = true;
                        if ((0xf000 & v) != 0) {
                            hasPartialAlpha = true;
                        }
                    }
                    palette[c] = v & 0xf | ((0xf000 & v) << 16 | (0xf000 & v) << 12 | (v & 0xf00) << 12
                            | (v & 0xf00) << 8 | (v & 0xf0) << 8 | (v & 0xf0) << 4 | (v & 0xf) << 4);
                }
            } else if (format == 21781) {
                for (int c = 0; c < colors; c++) {
                    short v = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                    pos += 2;
                    int alpha = -16777216;
                    if ((0x8000 & v) != 32768) {
                        alpha = 0;
                        hasAlpha = true;
                    }
                    int argb = alpha | (v & 0x7c00) << 9 | (v & 0x3e0) << 6 | (v & 0x1f) << 3;
                    if (argb == 16253176) {
                        argb = 16711935;
                    }
                    palette[c] = argb;
                }
            } else if (format == 25861) {
                for (int c = 0; c < colors; c++) {
                    short v = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                    pos += 2;
                    int alpha = -16777216;
                    if ((0xffff & v) == 63519) {
                        alpha = 0;
                        hasAlpha = true;
                    }
                    int argb = alpha | (0xf800 & v) << 8 | (v & 0x7e0) << 5 | (v & 0x1f) << 3;
                    if (argb == 16253176) {
                        argb = 16711935;
                    }
                    palette[c] = argb;
                }
            } else {
                new StringBuffer("Sprite Pixel Format Error: Unsupported format! Format ID: 0x")
                        .append(Integer.toHexString(format)).toString();
                GLLib.debugBreak();
            }
            if (format != -30584) {
                if (format == -30712) {
                    GLLib.debugBreak();
                } else if (format != 17476 && format != 21781 && format != 25861 && format == 12803) {
                    GLLib.debugBreak();
                }
            }
            GLLib.checkMemory();
        }
        return pos;
    }

    public static final int getLineWidth(short[] lines, int index) {
        return lines[index * 5 + 3];
    }

    static void setTextEscapeChar(char c) {
        _ctext_escape_char = c;
    }

    private void drawModuleSized(DrawTarget g, int module, int x, int y, int transform, int[] sizes) {
        if (cmc >= 0) {
            module = moduleMappings[cmc][module] & 0xffff;
        }
        if (GLLib.isOptionSet(18) && GLLib.isPositionScaled()) {
            int scaleX = GLLib.getScaleX();
            int scaleY = GLLib.getScaleY();
            x = scaleX * x / 100;
            y = y * scaleY / 100;
        }
        if (drawMode == 3) {
            GLLib.debugBreak();
        }
        int w = sizes[0];
        int h = sizes[1];
        int drawH;
        int drawW;
        if ((transform & 4) != 0) {
            drawH = w;
            drawW = h;
        } else {
            drawH = h;
            drawW = w;
        }
        if (getModuleType(module) != 0 && g != null) {
            if (GLLib.isOptionSet(18)) {
                int scaleX = GLLib.getScaleX();
                int scaleY = GLLib.getScaleY();
                drawW = drawW * scaleX / 100;
                drawH = drawH * scaleY / 100;
            }
            int color;
            if (getModuleType(module) != 0 && moduleColors != null) {
                color = moduleColors[module];
            } else {
                color = 0;
            }
            g.setColor(GLLib.getDeviceColor(color));
            switch (getModuleType(module)) {
                case 1:
                    drawW--;
                    drawH--;
                    GLLib.drawRect(g, x, y, drawW, drawH, true);
                    break;
                case 2:
                    if ((~0xffffff & color) != -16777216 && (~0xffffff & color) != 0) {
                        GLLib.setAlphaColor(color);
                        GLLib.fillAlphaRect(g, x, y, drawW, drawH);
                        break;
                    }
                    GLLib.fillRect(g, x, y, drawW, drawH, true);
                    break;
                case 3:
                case 4:
                    {
                        int at = findSubIndex(module);
                        if (at != -1) {
                            int startAngle = this.transformData[at];
                            at++;
                            int arcAngle = this.transformData[at];
                            if ((transform & 1) != 0) {
                                startAngle = 90 - startAngle;
                            }
                            if ((transform & 2) != 0) {
                                startAngle = -startAngle;
                                arcAngle = -arcAngle;
                            }
                            if ((transform & 4) != 0) {
                                startAngle -= 90;
                            }
                            if (getModuleType(module) == 3) {
                                GLLib.drawArc(g, x, y, drawW, drawH, startAngle, arcAngle, true);
                                break;
                            }
                            GLLib.fillArc(g, x, y, drawW, drawH, startAngle, arcAngle, true);
                        }
                        break;
                    }
                case 6:
                case 7:
                    {
                        int at = findSubIndex(module);
                        if (at != -1) {
                            int ax = this.transformData[at];
                            int ay = this.transformData[at + 1];
                            int bx = this.transformData[at + 2];
                            at += 3;
                            int by = this.transformData[at];
                            if (GLLib.isOptionSet(18)) {
                                int scaleX = GLLib.getScaleX();
                                int scaleY = GLLib.getScaleY();
                                ax = ax * scaleX / 100;
                                ay = ay * scaleY / 100;
                                bx = scaleX * bx / 100;
                                by = by * scaleY / 100;
                            }
                            int ox;
                            if ((transform & 1) != 0) {
                                ax = -ax;
                                bx = -bx;
                                ox = x + (Math.abs(ax) > Math.abs(bx) ? Math.abs(ax) : Math.abs(bx));
                            } else {
                                ox = x;
                            }
                            int oy;
                            if ((transform & 2) != 0) {
                                ay = -ay;
                                by = -by;
                                oy = y + (Math.abs(ay) > Math.abs(by) ? Math.abs(ay) : Math.abs(by));
                            } else {
                                oy = y;
                            }
                            int baseY;
                            int by2;
                            int ax2;
                            if ((transform & 4) != 0) {
                                int span = Math.abs(ay) > Math.abs(by) ? Math.abs(ay) : Math.abs(by);
                                baseY = y + (ox - x);
                                ax2 = -ay;
                                by2 = bx;
                                bx = -by;
                                ay = ax;
                                ox = x - (oy - y) + span;
                            } else {
                                by2 = by;
                                baseY = oy;
                                ax2 = ax;
                            }
                            if (getModuleType(module) == 6) {
                                GLLib.drawLine(g, ox, baseY, ox + ax2, baseY + ay, true);
                                GLLib.drawLine(g, ox + ax2, baseY + ay, ox + bx, baseY + by2, true);
                                GLLib.drawLine(g, ox, baseY, ox + bx, baseY + by2, true);
                                break;
                            }
                            GLLib.fillTriangle(g, ox, baseY, ox + ax2, baseY + ay, ox + bx, baseY + by2, true);
                        }
                        break;
                    }
                case 8:
                    {
                        int endX = x + drawW;
                        int endY = drawH + y;
                        int startX;
                        if ((transform & 1) != 0) {
                            startX = endX;
                            endX = x;
                        } else {
                            startX = x;
                        }
                        if ((transform & 2) != 0) {
                            int tmp = y;
                            y = endY;
                            endY = tmp;
                        }
                        int lineX;
                        if ((transform & 4) != 0) {
                            lineX = endX;
                        } else {
                            lineX = startX;
                            startX = endX;
                        }
                        GLLib.drawLine(g, lineX, y, startX, endY, true);
                        break;
                    }
                case 9:
                    {
                        int at = findSubIndex(module);
                        if (at != -1) {
                            int color2 = this.transformData[at] & 0xffff | this.transformData[at + 1] << 16 & ~0xffff;
                            at += 2;
                            short direction = this.transformData[at];
                            int endColor;
                            if ((transform & 1) != 0 && direction < 2) {
                                endColor = color2;
                            } else {
                                endColor = color;
                                color = color2;
                            }
                            int startColor;
                            if ((transform & 2) != 0 && direction > 1) {
                                startColor = color;
                            } else {
                                startColor = endColor;
                                endColor = color;
                            }
                            int gradient;
                            if (direction == 0) {
                                gradient = 4;
                            } else if (direction == 1) {
                                gradient = 8;
                            } else if (direction == 2) {
                                gradient = 16;
                            } else {
                                gradient = 32;
                            }
                            if ((transform & 4) != 0) {
                                if (gradient == 4) {
                                    gradient = 16;
                                } else if (gradient == 8) {
                                    gradient = 32;
                                } else if (gradient == 16) {
                                    gradient = 8;
                                } else if (gradient == 32) {
                                    gradient = 4;
                                }
                            }
                            if (startColor >>> 24 == 255 && endColor >>> 24 == 255) {
                                GLLib.fillGradientRect(g, x, y, drawW, drawH, startColor, endColor, gradient);
                                break;
                            }
                            GLLib.fillAlphaGradientRect(g, x, y, drawW, drawH, startColor, endColor, gradient);
                        }
                        break;
                    }
                default:
                    break;
            }
        } else {
            if (GLLib.isOptionSet(18) && GLLib.getRotation() % 256 != 0) {
                int angle = GLLib.getRotation();
                if ((transform & 4) != 0) {
                    transform &= ~4;
                    angle += 64;
                }
                GLLib.rotateSize(GLLib.sinLookup(GLLib.angleBase - angle), GLLib.sinLookup(angle), drawW, drawH, tempRect);
                int rotW = tempRect[0];
                int rotH = tempRect[1];
                int pivotX = GLLib.getPivotX();
                int pivotY = GLLib.getPivotY();
                int scaledPivotX = pivotX * GLLib.getScaleX() / 100;
                int scaledPivotY = pivotY * GLLib.getScaleY() / 100;
                drawW = drawW * GLLib.getScaleX() / 100;
                drawH = drawH * GLLib.getScaleY() / 100;
                int scaledRotW = rotW * GLLib.getScaleX() / 100;
                int scaledRotH = rotH * GLLib.getScaleY() / 100;
                GLLib.rotatePoint(angle, (drawW >> 1) - scaledPivotX, (drawH >> 1) - scaledPivotY, tempRect);
                x += tempRect[0] - scaledRotW / 2 + scaledPivotX;
                y += tempRect[1] - scaledRotH / 2 + scaledPivotY;
            }
            if (drawMode == 1) {
                if (GLLib.isOptionSet(18)) {
                    int scaleX = GLLib.getScaleX();
                    int scaleY = GLLib.getScaleY();
                    drawW = scaleX * drawW / 100;
                    drawH = drawH * scaleY / 100;
                }
                if (getModuleType(module) == 5) {
                    x -= drawW >> 1;
                    y -= drawH >> 1;
                }
                if (x < clipLeft) {
                    clipLeft = x;
                }
                if (y < clipTop) {
                    clipTop = y;
                }
                if (x + drawW > clipRight) {
                    clipRight = x + drawW;
                }
                if (y + drawH > clipBottom) {
                    clipBottom = drawH + y;
                }
            } else if (drawW > 0 && drawH > 0 && (!GLLib.hasClip(g) || rectOverlaps(g, x, y, drawW, drawH))) {
                Holder image = null;
                if ((flags & 0x1000008) != 0) {
                    if (moduleCache != null && moduleCache[curPalettes[0]] != null) {
                        image = moduleCache[curPalettes[0]][module];
                    }
                    if ((extraFlags & 8) != 0) {
                        GLLib.debugBreak();
                    }
                    boolean alpha = this.hasAlpha;
                    if (image == null) {
                        int[] rgb = decodeModulePixels(module);
                        if (rgb == null) {
                            return;
                        }
                        if ((GLLib.effectFlags & 0xcd7e0) != 0) {
                            boolean applied;
                            if ((GLLib.effectFlags & 0xcd7e0) != 0) {
                                rgb = GLLib.applyEffects(g, rgb, x, y, w, h, transform, alpha, hasPartialAlpha, true);
                                if (rgb == null) {
                                    return;
                                }
                                alpha = GLLib.effectAlpha;
                                transform = 0;
                                x = GLLib.effectX;
                                y = GLLib.effectY;
                                drawW = GLLib.effectWidth;
                                h = GLLib.effectHeight;
                                GLLib.drawRGB(g, rgb, 0, drawW, x, y, drawW, h, alpha, alpha, 0, -1, false);
                                applied = true;
                                w = drawW;
                                drawH = h;
                            } else {
                                applied = false;
                            }
                            if (cachePoolId >= 0) {
                                if (moduleCache == null) {
                                    moduleCache = new Holder[paletteCount][];
                                    for (int k = 0; k < paletteCount; k++) {
                                        moduleCache[k] = new Holder[moduleCount];
                                    }
                                }
                                Holder created;
                                if ((transform & 4) != 0) {
                                    created = GLLib.createRGBImage(rgb, drawH, drawW, this.hasAlpha);
                                } else {
                                    created = GLLib.createRGBImage(rgb, drawW, drawH, this.hasAlpha);
                                }
                                cacheModuleImage(module, created);
                                if (!applied && checkOperation(created, x, y, drawW, drawH, midpTransforms[transform & 7], 0, 0)) {
                                    if (midpTransforms[transform & 7] == 0) {
                                        GLLib.drawImage(g, created, x, y, 20, false);
                                        return;
                                    }
                                    if ((transform & 4) != 0) {
                                        GLLib.drawRegion(g, created, 0, 0, drawH, drawW, midpTransforms[transform & 7], x, y, 20, false);
                                        return;
                                    }
                                    GLLib.drawRegion(g, created, 0, 0, drawW, drawH, midpTransforms[transform & 7], x, y, 20, false);
                                }
                                return;
                            }
                            if (!applied) {
                                GLLib.drawRGB(g, rgb, 0, w, x, y, w, h, alpha, alpha, transform, -1, true);
                            }
                            return;
                        }
                        if ((transform & 4) != 0) {
                            image = GLLib.createRGBImage(rgb, drawH, drawW, this.hasAlpha);
                        } else {
                            image = GLLib.createRGBImage(rgb, drawW, drawH, this.hasAlpha);
                        }
                    }
                    if ((GLLib.effectFlags & 0xcd7e0) != 0) {
                        int[] rgb = GLLib.applyEffectsToImage(g, image, x, y, w, h, transform, alpha, hasPartialAlpha, true);
                        if (rgb != null) {
                            boolean effectAlpha = GLLib.effectAlpha;
                            int effectX = GLLib.effectX;
                            int effectY = GLLib.effectY;
                            int effectWidth = GLLib.effectWidth;
                            GLLib.drawRGB(g, rgb, 0, effectWidth, effectX, effectY, effectWidth, GLLib.effectHeight, effectAlpha, true, 0, -1, true);
                        }
                    } else {
                        cacheModuleImage(module, image);
                        if (checkOperation(image, x, y, w, h, midpTransforms[transform & 7], 0, 0)) {
                            if (midpTransforms[transform & 7] == 0) {
                                GLLib.drawImage(g, image, x, y, 20, false);
                            } else {
                                GLLib.drawRegion(g, image, 0, 0, w, h, midpTransforms[transform & 7], x, y, 20, false);
                            }
                        }
                    }
                }
            }
        }
    }

    private void drawText(DrawTarget g, String text, int x, int y, int anchor, boolean restorePalette) {
        drawTextInternal(g, text, null, x, y, anchor, -1, restorePalette, true, false);
    }

    private void drawTextInternal(DrawTarget g, String str, char[] chars, int x, int y, int anchor, int outlinePalette,
            boolean restorePalette, boolean measureFirst, boolean skipLayout) {
        boolean isString;
        if (str != null) {
            isString = true;
        } else {
            isString = false;
        }
        if (str != null || chars != null) {
            if (!skipLayout) {
                if (fontScale >= 0) {
                    y += fontYOffset * fontScale >> 8;
                } else {
                    y += fontYOffset;
                }
                if (measureFirst) {
                    measureText(str, chars);
                }
                if ((anchor & 0x2b) != 0) {
                    if (!measureFirst) {
                        measureText(str, chars);
                    }
                    if ((anchor & 8) != 0) {
                        x -= _text_string_width;
                    } else if ((anchor & 1) != 0) {
                        x -= _text_string_width >> 1;
                    }
                    if ((anchor & 0x20) != 0) {
                        y -= _text_string_height;
                    } else if ((anchor & 2) != 0) {
                        y -= _text_string_height >> 1;
                    }
                }
            }
            if (restorePalette) {
                savedPalette = curPalettes[0];
            }
            int start;
            if (_text_line_textStart >= 0) {
                start = _text_line_textStart;
            } else {
                start = 0;
            }
            int end;
            if (isString) {
                if (_text_line_textEnd >= 0) {
                    end = _text_line_textEnd;
                } else {
                    end = str.length();
                }
            } else if (_text_line_textEnd >= 0) {
                end = _text_line_textEnd;
            } else {
                end = chars.length;
            }
            if (_text_line_max_chars >= 0 && end > _text_line_max_chars) {
                end = _text_line_max_chars;
            }
            if (end > start) {
                int limit;
                char[] buffer;
                String text;
                if (SpriteSheet.doCharWrap) {
                    limit = end - start + 4;
                    if (SpriteSheet.text_temp_char == null) {
                        SpriteSheet.text_temp_char = new char[Math.max(1024, limit)];
                    }
                    if (SpriteSheet.text_temp_char.length < limit) {
                        SpriteSheet.text_temp_char = new char[limit];
                    }
                    if (chars == null) {
                        str.getChars(start, end, SpriteSheet.text_temp_char, 2);
                        isString = false;
                        str = null;
                        buffer = SpriteSheet.text_temp_char;
                    } else {
                        GLLib.copyChars(chars, start, SpriteSheet.text_temp_char, 2, end - start);
                        buffer = SpriteSheet.text_temp_char;
                    }
                    // palette markers around the copied text
                    SpriteSheet.text_temp_char[0] = '\u0001';
                    SpriteSheet.text_temp_char[1] = (char) curPalettes[0];
                    SpriteSheet.text_temp_char[limit - 2] = '\u0001';
                    SpriteSheet.text_temp_char[limit - 1] = (char) curPalettes[0];
                    start = 0;
                    GLLib.prepareText(buffer, limit, true, true);
                    text = str;
                } else {
                    limit = end;
                    buffer = chars;
                    text = str;
                }
                if (outlinePalette != -1) {
                    boolean oldWrap = SpriteSheet.doCharWrap;
                    boolean oldIgnore = SpriteSheet.IgnoreEscapeChars;
                    SpriteSheet.IgnoreEscapeChars = false;
                    int oldPalette = curPalettes[0];
                    selectPalette(outlinePalette);
                    SpriteSheet.doCharWrap = false;
                    setEscapesEnabled(false);
                    int oldStart = SpriteSheet._text_line_textStart;
                    int oldEnd = SpriteSheet._text_line_textEnd;
                    SpriteSheet._text_line_textStart = start;
                    SpriteSheet._text_line_textEnd = limit;
                    drawTextInternal(g, text, buffer, x - 1, y - 1, 0, -1, false, false, true);
                    drawTextInternal(g, text, buffer, x - 1, y + 1, 0, -1, false, false, true);
                    drawTextInternal(g, text, buffer, x + 1, y + 1, 0, -1, false, false, true);
                    drawTextInternal(g, text, buffer, x + 1, y - 1, 0, -1, false, false, true);
                    SpriteSheet._text_line_textStart = oldStart;
                    SpriteSheet._text_line_textEnd = oldEnd;
                    setEscapesEnabled(!oldIgnore);
                    SpriteSheet.doCharWrap = oldWrap;
                    selectPalette(oldPalette);
                }
                int penX = x;
                for (; start < limit; start++) {
                    char c;
                    if (isString) {
                        c = text.charAt(start);
                    } else {
                        c = buffer[start];
                    }
                    int frame;
                    if (c == '\\') {
                        start++;
                        char escaped;
                        if (isString) {
                            escaped = text.charAt(start);
                        } else {
                            escaped = buffer[start];
                        }
                        if (escaped == '_') {
                            underline = !underline;
                        } else if (escaped == '^') {
                            bold = !bold;
                        } else {
                            int palette = escaped & 0xff;
                            if (!SpriteSheet.IgnoreEscapeChars) {
                                palette -= 48;
                                selectPalette(palette);
                            }
                        }
                        if (escaped != '\\') {
                            continue;
                        }
                        frame = getCharIndex(escaped);
                    } else {
                        if (c == _ctext_escape_char) {
                            continue;
                        }
                        if (c > ' ') {
                            frame = getCharIndex(c);
                        } else {
                            if (c == ' ') {
                                if (underline) {
                                    int lineFrame = getCharIndex(95);
                                    drawFrame(g, lineFrame, penX + (getSpaceAdvance() - charAdvance(lineFrame) >> 1), y, 0);
                                }
                                penX += getSpaceAdvance();
                                continue;
                            }
                            if (c == '\n') {
                                y += getLineSpacing() + getLineHeightScaled();
                                penX = x;
                                continue;
                            }
                            if (c == '\u0001') {
                                start++;
                                char palette;
                                if (isString) {
                                    palette = text.charAt(start);
                                } else {
                                    palette = buffer[start];
                                }
                                if (palette < paletteCount && !SpriteSheet.IgnoreEscapeChars) {
                                    selectPalette(palette);
                                }
                                if (palette == '\u00ff' && !SpriteSheet.IgnoreEscapeChars) {
                                    curPalettes[0] = savedPalette;
                                }
                                continue;
                            }
                            if (c != '\u0002') {
                                continue;
                            }
                            start++;
                            if (isString) {
                                frame = text.charAt(start);
                            } else {
                                frame = buffer[start];
                            }
                        }
                    }
                    drawFrame(g, frame, penX, y, 0);
                    if (underline) {
                        int lineFrame = getCharIndex(95);
                        drawFrame(g, lineFrame, penX + (charAdvance(frame) - charAdvance(lineFrame) >> 1), y, 0);
                    }
                    if (bold) {
                        penX++;
                        drawFrame(g, frame, penX, y, 0);
                    }
                    penX += charAdvance(frame) + getCharSpacing();
                }
                if (restorePalette) {
                    curPalettes[0] = savedPalette;
                }
            }
        }
    }

    private static boolean rectOverlaps(DrawTarget g, int x, int y, int w, int h) {
        boolean visible = true;
        int clipX = GLLib.getClipX(g, true);
        int clipY = GLLib.getClipY(g, true);
        int clipW = GLLib.getClipWidth(g, true);
        int clipH = GLLib.getClipHeight(g, true);
        if (GLLib.isOptionSet(18)) {
            int scaleX = GLLib.getScaleX();
            int scaleY = GLLib.getScaleY();
            w = w * scaleX / 100;
            h = scaleY * h / 100;
            if (GLLib.isPositionScaled()) {
                x = x * scaleX / 100;
                y = scaleY * y / 100;
            }
            int angle = GLLib.getRotation();
            if (angle % 256 != 0) {
                GLLib.rotateSizeByAngle(angle, w, h, tempRect);
                w = tempRect[0];
                h = tempRect[1];
            }
        }
        return x + w < clipX || y + h < clipY || x >= clipX + clipW || y >= clipY + clipH ? false : visible;
    }

    private boolean checkOperation(Object img, int x, int y, int w, int h, int transform, int unusedA, int unusedB) {
        boolean valid;
        if (img == null) {
            GLLib.debugLog("ERROR\t\t: CheckOperation img is null");
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    public static int[] getPixelBuffer(int[] buffer) {
        int[] result;
        if (buffer != null && buffer == temp_int) {
            if (buffer != null && buffer == transform_int) {
                GLLib.debugLog("GetPixelBuffer_int: Error - passed buffer equals both temp_int AND transform_int, this means temp_int == transform_int?!?!");
                result = null;
            } else {
                if (transform_int == null) {
                    transform_int = new int[36111];
                }
                result = transform_int;
            }
        } else {
            if (temp_int == null) {
                temp_int = new int[36111];
            }
            result = temp_int;
        }
        return result;
    }

    public static final int[] transformRgb(int[] src, int w, int h, int op, int[] reserved) {
        int readPos = 0;
        if ((op & 7) != 0) {
            int[] out = getPixelBuffer(src);
            if (out.length < w * h) {
                new StringBuffer("TransformRGB ERROR: The output buffer specified is not big enough (").append(w)
                        .append(" x ").append(h).append(" = ").append(w * h).append(" > ").append(out.length)
                        .append(")! (increase GLLibConfig.TMP_BUFFER_SIZE)").toString();
                GLLib.debugBreak();
            }
            switch (op & 7) {
                case 1:
                    {
                        int dstPos = w * h;
                        int srcPos = (h - 1) * w;
                        while (--h >= 0) {
                            int n = w;
                            while (true) {
                                n--;
                                if (n < 0) {
                                    break;
                                }
                                dstPos--;
                                out[dstPos] = src[srcPos];
                                srcPos++;
                            }
                            srcPos -= w << 1;
                        }
                        break;
                    }
                case 2:
                    {
                        int dstPos = (h - 1) * w;
                        while (--h >= 0) {
                            System.arraycopy(src, readPos, out, dstPos, w);
                            dstPos -= w;
                            readPos += w;
                        }
                        break;
                    }
                case 3:
                    {
                        int srcPos = w * h - 1;
                        int dstPos = 0;
                        while (srcPos >= 0) {
                            out[dstPos] = src[srcPos];
                            srcPos--;
                            dstPos++;
                        }
                        break;
                    }
                case 4:
                    {
                        int dstPos = w * h;
                        int row = h;
                        while (--row >= 0) {
                            int n = w;
                            int srcPos = row;
                            while (--n >= 0) {
                                dstPos--;
                                out[dstPos] = src[srcPos];
                                srcPos += h;
                            }
                        }
                        break;
                    }
                case 5:
                    {
                        int dstPos = w * h;
                        int row = h;
                        while (true) {
                            row--;
                            if (row < 0) {
                                break;
                            }
                            int srcPos = h - 1 - row;
                            int n = w;
                            while (--n >= 0) {
                                dstPos--;
                                out[dstPos] = src[srcPos];
                                srcPos += h;
                            }
                        }
                        break;
                    }
                case 6:
                    {
                        int dstPos = w * h;
                        int srcPos = dstPos - 1;
                        int row = h;
                        while (true) {
                            row--;
                            if (row < 0) {
                                break;
                            }
                            int nextSrc = srcPos - 1;
                            int n = w;
                            while (--n >= 0) {
                                dstPos--;
                                out[dstPos] = src[srcPos];
                                srcPos -= h;
                            }
                            srcPos = nextSrc;
                        }
                        break;
                    }
                case 7:
                    {
                        int dstPos = w * h;
                        int srcPos = dstPos - h;
                        int row = h;
                        while (true) {
                            row--;
                            if (row < 0) {
                                break;
                            }
                            int nextSrc = srcPos + 1;
                            int n = w;
                            while (--n >= 0) {
                                dstPos--;
                                out[dstPos] = src[srcPos];
                                srcPos -= h;
                            }
                            srcPos = nextSrc;
                        }
                        break;
                    }
                default:
                    break;
            }
            src = out;
        }
        return src;
    }

    public static int[] getTransformOut() {
        return tempRect;
    }

    private int getSpaceAdvance() {
        return fontScale >= 0 ? spaceWidth * fontScale >> 8 : spaceWidth;
    }

    private int allocateCache(int cacheId) {
        if (cacheId < 0) {
            new StringBuffer("AllocateExtraCache: cache id(").append(cacheId).append(") must be >= 0.").toString();
            GLLib.debugBreak();
        }
        if (this.moduleCache != null) {
            if (cacheId >= this.moduleCache.length) {
                Holder[][] old = this.moduleCache;
                this.moduleCache = new Holder[cacheId + 1][];
                int length = old.length;
                while (--length >= 0) {
                    this.moduleCache[length] = old[length];
                }
            }
        } else {
            cacheId = -1;
        }
        if (cacheId >= 0) {
            if (paletteCount <= cacheId) {
                paletteCount = cacheId + 1;
            }
            ensureFrameCache(cacheId);
        }
        return cacheId;
    }

    private int findSubIndex(int module) {
        if (this.transformIndex != null) {
            for (int i = 0; i < this.transformIndex.length; i += 2) {
                if (this.transformIndex[i] == module) {
                    return this.transformIndex[i + 1];
                }
            }
        }
        return -1;
    }

    private int loadParts(int offset, byte[] data) {
        int next = offset + 1;
        int low = data[offset] & 0xff;
        int pos = next + 1;
        int count = low + ((data[next] & 0xff) << 8);
        if (count > 0) {
            if ((flags & 0x100000) != 0) {
                this.partImageShorts = new short[count];
            } else {
                this.partImageBytes = new byte[count];
            }
            this.partOffsetXShorts = new short[count];
            this.partOffsetYShorts = new short[count];
            this.partTypes = new byte[count];
            if ((flags & 0x4000) != 0) {
                partPaletteBytes = new byte[count];
            }
            for (int p = 0; p < count; p++) {
                if ((flags & 0x100000) != 0) {
                    partImageShorts[p] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                    pos += 2;
                } else {
                    partImageBytes[p] = data[pos];
                    pos++;
                }
                if ((flags & 0x400) != 0) {
                    partOffsetXShorts[p] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                    partOffsetYShorts[p] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                    pos += 4;
                } else {
                    partOffsetXShorts[p] = (short) data[pos];
                    partOffsetYShorts[p] = (short) data[pos + 1];
                    pos += 2;
                }
                if ((flags & 0x4000) != 0) {
                    partPaletteBytes[p] = data[pos];
                    pos++;
                }
                partTypes[p] = data[pos];
                pos++;
            }
        }
        return pos;
    }

    private int skipModule(int pos, byte[] data, int module) {
        return pos;
    }

    public static final int getLineHeight(short[] lines, int index) {
        return lines[index * 5 + 4];
    }

    // stores the image in the shared cache pool, evicting the oldest entry of the pool
    private final void cacheModuleImage(int module, Object image) {
        if (cachePoolId >= 0 && moduleCache[curPalettes[0]][module] == null) {
            int slot = iTextCacheCounter[cachePoolId];
            int packed = iTextCacheID[cachePoolId][slot];
            int oldPalette = packed >> 24;
            int oldModule = packed & 0xffffff;
            if (packed >= 0) {
                SpriteSheet owner = spriteTexts[cachePoolId][slot];
                if (owner != null) {
                    owner.moduleCache[oldPalette][oldModule] = null;
                }
            }
            int id = (module & 0xffffff) + (curPalettes[0] << 24);
            iTextCacheID[cachePoolId][slot] = id;
            spriteTexts[cachePoolId][slot] = this;
            iTextCacheCounter[cachePoolId] = (iTextCacheCounter[cachePoolId] + 1) % iTextCacheSize[cachePoolId];
            moduleCache[curPalettes[0]][module] = (Holder) image;
        }
    }

    public static final int[] getPixelBufferFor(int[] buffer, int w, int h) {
        return getPixelBuffer(buffer);
    }

    private int loadFrames(int pos, byte[] data) {
        int k = 0;
        if ((flags & 0x8000) != 0) {
            int next = pos + 1;
            int low = data[pos] & 0xff;
            pos = next + 1;
            int count = ((data[next] & 0xff) << 8) + low;
            if ((flags & 0x400) == 0) {
                frameRectBytes = new byte[count << 2];
                System.arraycopy(data, pos, frameRectBytes, 0, count << 2);
                pos += count << 2;
            } else {
                this.frameRectShorts = new short[count << 2];
                short[] rects = this.frameRectShorts;
                int total = count << 2;
                for (int j = 0; j < total; j++) {
                    rects[j] = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                    pos += 2;
                }
            }
        }
        int next = pos + 1;
        int low = data[pos] & 0xff;
        int rd = next + 1;
        int frameCount = low + ((data[next] & 0xff) << 8);
        if (frameCount > 0) {
            this.frameModuleCounts = new byte[frameCount];
            this.frameFirstParts = new short[frameCount];
            if ((flags & 0x8000) != 0) {
                frameRectOffsets = new short[frameCount + 1];
            }
            short rectCount = 0;
            for (int f = 0; f < frameCount; f++) {
                frameModuleCounts[f] = data[rd];
                frameFirstParts[f] = (short) ((data[rd + 1] & 0xff) + ((data[rd + 2] & 0xff) << 8));
                rd += 3;
                if ((flags & 0x8000) != 0 && (flags & 0x8000) != 0) {
                    frameRectOffsets[f] = rectCount;
                    rectCount += data[rd];
                    rd++;
                }
            }
            if ((flags & 0x8000) != 0) {
                frameRectOffsets[frameRectOffsets.length - 1] = rectCount;
            }
            if ((flags & 0x1000) == 0) {
                int total = frameCount << 2;
                if ((flags & 0x400) == 0) {
                    frameBoundsBytes = new byte[total];
                    while (k < total) {
                        frameBoundsBytes[k] = data[rd];
                        k++;
                        rd++;
                    }
                } else {
                    this.frameBoundsShorts = new short[total];
                    int j = 0;
                    while (j < total) {
                        frameBoundsShorts[j] = (short) ((data[rd] & 0xff) + ((data[rd + 1] & 0xff) << 8));
                        j++;
                        rd += 2;
                    }
                }
            }
        }
        return rd;
    }

    private int loadPaletteData(int pos, byte[] data, int unusedMask) {
        if ((flags & 0x1000000) != 0 && pos < data.length) {
            int next = pos + 1;
            int low = data[pos] & 0xff;
            int rd = next + 1;
            short format = (short) (((data[next] & 0xff) << 8) + low);
            byte sets;
            if ((flags & 0x40000000) != 0) {
                sets = _iPalDim = (byte) data[rd];
                rd++;
            } else {
                sets = 1;
            }
            _iPalettesIDs = new int[sets];
            if (_iPaletteSize == null) {
                _iPaletteSize = new int[sets];
            }
            for (int set = 0; set < sets; set++) {
                int count = data[rd] & 0xff;
                _iPalettesIDs[set] = count;
                if (paletteCount < count) {
                    paletteCount = count;
                }
                if (paletteCount > 20) {
                    GLLib.debugBreak();
                }
                int colors = data[rd + 1] & 0xff;
                if (colors == 0) {
                    colors = 256;
                }
                _iPaletteSize[set] = colors;
                ensurePalettes(sets);
                rd = loadPalettes(rd + 2, data, format, colors, set);
            }
            pixelFormat = (short) (((data[rd + 1] & 0xff) << 8) + (data[rd] & 0xff));
            pos = rd + 2;
            if (pixelFormat == -22976 || pixelFormat == -24281 || pixelFormat == -23978 || pixelFormat == -23198) {
                hasAlpha = true;
                hasPartialAlpha = true;
            }
            if (pixelFormat == 25840 || pixelFormat == -22976) {
                if (runMaskA == null) {
                    runMaskA = new int[sets];
                    runShiftA = new int[sets];
                }
                for (int set = 0; set < sets; set++) {
                    int bits = _iPaletteSize[set] - 1;
                    runMaskA[set] = 1;
                    runShiftA[set] = 0;
                    while (bits != 0) {
                        bits >>= 1;
                        runMaskA[set] <<= 1;
                        runShiftA[set]++;
                    }
                    runMaskA[set]--;
                }
            }
            if (moduleCount > 0) {
                modulePixels = new byte[moduleCount][];
                for (int m = 0; m < moduleCount; m++) {
                    int start;
                    int size;
                    if ((flags & 0x80) != 0) {
                        size = data[pos] & 0xff;
                        size += (data[pos + 1] & 0xff) << 8;
                        size += (data[pos + 2] & 0xff) << 16;
                        size += (data[pos + 3] & 0xff) << 24;
                        start = pos + 4;
                    } else {
                        size = (data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8);
                        start = pos + 2;
                        if (size < 0) {
                            new StringBuffer("LoadingModules: module ").append(m)
                                    .append(" size read as short is negative. You need to add BS_IMAGE_SIZE_INT to this sprites export flags")
                                    .toString();
                            GLLib.debugBreak();
                        }
                    }
                    modulePixels[m] = new byte[size];
                    System.arraycopy(data, start, getModulePixels(m), 0, size);
                    pos = size + start;
                }
            }
        }
        return pos;
    }

    private void drawFrameWithFlags(DrawTarget g, int frame, int part, int x, int y, int transform) {
        int index = getPartIndex(frame, part);
        int partFlags = getPartType(index);
        int image = getPartImage(index);
        if ((flags & 0x4000) != 0 && (extraFlags & 0x10) == 0) {
            curPalettes[0] = partPaletteBytes[index] & 0xff;
        }
        int width = 0;
        int height = 0;
        int module;
        if ((partFlags & 0x10) == 0 && cmc >= 0) {
            module = 0xffff & moduleMappings[cmc][image];
        } else {
            module = image;
        }
        if ((partFlags & 0x10) == 0) {
            width = getModuleWidth(module);
            height = getModuleHeight(module);
        }
        int offsetX = partOffsetXShorts[index] + 0;
        int offsetY = partOffsetYShorts[index] + 0;
        int partH;
        int partW;
        if ((partFlags & 4) != 0) {
            partH = width;
            partW = height;
        } else {
            partH = height;
            partW = width;
        }
        if ((transform & 1) != 0) {
            partFlags = partFlags & ~7 | _BS_FLIP_X_COMBINATIONS[partFlags & 7];
            offsetX = -offsetX - partW;
        }
        if ((transform & 2) != 0) {
            partFlags = partFlags & ~7 | _BS_FLIP_Y_COMBINATIONS[partFlags & 7];
            offsetY = -offsetY - partH;
        }
        if ((transform & 4) != 0) {
            partFlags = partFlags & ~7 | _BS_ROTATE_90_COMBINATIONS[partFlags & 7];
            if (!GLLib.isOptionSet(18) || GLLib.getRotation() % 256 == 0) {
                int rotated = -offsetY - partH;
                offsetY = offsetX;
                offsetX = rotated;
            }
        }
        if (GLLib.isOptionSet(18) && drawMode != 1) {
            if (GLLib.getRotation() % 256 != 0) {
                GLLib.setTransformOffsetX(-offsetX);
                GLLib.setTransformOffsetY(-offsetY);
            }
            if (!GLLib.isPositionScaled()) {
                int scaleX = GLLib.getScaleX();
                int scaleY = GLLib.getScaleY();
                offsetX = offsetX * scaleX / 100;
                offsetY = offsetY * scaleY / 100;
            }
        }
        int posX = x + offsetX;
        int posY = y + offsetY;
        if ((partFlags & 0x10) != 0) {
            drawFrame(g, module, posX, posY, partFlags & 0xf);
        } else {
            drawModule(g, image, posX, posY, partFlags & 0xf, width, height);
        }
    }

    private int loadPartSources(int offset, byte[] data) {
        int next = offset + 1;
        int low = data[offset] & 0xff;
        int pos = next + 1;
        int count = low + ((data[next] & 0xff) << 8);
        if (count > 0) {
            if ((flags & 0x200000) != 0) {
                this.partSrcShorts = new short[count];
            } else {
                this.partSrcBytes = new byte[count];
            }
            this.partMiscBytes = new byte[count];
            if ((flags & 0x40000) != 0) {
                this.partDxShorts = new short[count];
                this.partDyShorts = new short[count];
            } else {
                this.partDxBytes = new byte[count];
                this.partDyBytes = new byte[count];
            }
            this.partInfoBytes = new byte[count];
            for (int p = 0; p < count; p++) {
                if ((flags & 0x200000) != 0) {
                    partSrcShorts[p] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                    pos += 2;
                } else {
                    partSrcBytes[p] = data[pos];
                    pos++;
                }
                partMiscBytes[p] = data[pos];
                pos++;
                if ((flags & 0x40000) != 0) {
                    partDxShorts[p] = (short) (((data[pos + 1] & 0xff) << 8) + (data[pos] & 0xff));
                    partDyShorts[p] = (short) (((data[pos + 3] & 0xff) << 8) + (data[pos + 2] & 0xff));
                    pos += 4;
                } else {
                    partDxBytes[p] = data[pos];
                    partDyBytes[p] = data[pos + 1];
                    pos += 2;
                }
                partInfoBytes[p] = data[pos];
                pos++;
            }
        }
        return pos;
    }

    private int loadFrameSlots(int offset, byte[] data) {
        int next = offset + 1;
        int low = data[offset] & 0xff;
        int pos = next + 1;
        int count = low + ((data[next] & 0xff) << 8);
        if (count > 0) {
            if ((flags & 0x80000) != 0) {
                this.frameSlotShorts = new short[count];
            } else {
                this.frameSlotBytes = new byte[count];
            }
            this.frameStarts = new short[count];
            for (int a = 0; a < count; a++) {
                if ((flags & 0x80000) != 0) {
                    frameSlotShorts[a] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                    pos += 2;
                } else {
                    frameSlotBytes[a] = data[pos];
                    pos++;
                }
                frameStarts[a] = (short) ((data[pos] & 0xff) + ((data[pos + 1] & 0xff) << 8));
                pos += 2;
            }
        }
        return pos;
    }

    private int getFrameMisc(int frame, int part) {
        return getPartType(getPartIndex(frame, part));
    }

    private static void setEscapesEnabled(boolean enable) {
        IgnoreEscapeChars = !enable;
    }

    public static void setCharWrap(boolean charWrap) {
        SpriteSheet.doCharWrap = charWrap;
    }

    private void setModuleType(int type, int module) {
        moduleTypes[module] &= 0x80;
        moduleTypes[module] += type & 0x7f;
    }

    public static void setCacheSize(int pool, int size) {
        iTextCacheSize[pool] = size;
        iTextCacheID[pool] = new int[size];
        spriteTexts[pool] = new SpriteSheet[size];
        for (int k = 0; k < iTextCacheID[pool].length; k++) {
            iTextCacheID[pool][k] = -1;
        }
    }

    private void ensureModuleArrays(int count) {
        if (moduleTypes == null) {
            moduleTypes = new byte[count];
            for (int m = 0; m < count; m++) {
                moduleTypes[m] = 0;
            }
        }
        if (moduleColors == null) {
            moduleColors = new int[count];
        }
    }

    private int getModuleType(int module) {
        return moduleTypes != null ? moduleTypes[module] & 0x7f : 0;
    }

    public final int getModuleWidth(int module) {
        return moduleWidths[module] & 0xffff;
    }

    public final int getModuleHeight(int module) {
        return moduleHeights[module] & 0xffff;
    }

    public final int getFrameWidth(int frame) {
        return (flags & 0x400) == 0 && (extraFlags & 4) == 0 ? frameBoundsBytes[(frame << 2) + 2] & 0xff : frameBoundsShorts[(frame << 2) + 2] & 0xffff;
    }

    public final int getFrameHeight(int frame) {
        return (flags & 0x400) == 0 && (extraFlags & 4) == 0 ? frameBoundsBytes[(frame << 2) + 3] & 0xff : frameBoundsShorts[(frame << 2) + 3] & 0xffff;
    }

    public final int getFrameX(int frame) {
        return (flags & 0x400) == 0 && (extraFlags & 4) == 0 ? (int) frameBoundsBytes[frame << 2] : (int) frameBoundsShorts[frame << 2];
    }

    public final int getFrameY(int frame) {
        return (flags & 0x400) == 0 && (extraFlags & 4) == 0 ? (int) frameBoundsBytes[(frame << 2) + 1] : (int) frameBoundsShorts[(frame << 2) + 1];
    }

    public final Object getPaletteSlot(int entry) {
        return getPaletteEntry(0, entry);
    }

    public final int countAllParts(int frame) {
        int count = getFrameModuleCount(frame);
        int total = count;
        for (int p = 0; p < count; p++) {
            int sub = getFramePart(frame, p);
            if ((getFrameMisc(frame, p) & 0x10) != 0) {
                total--;
                total += countAllParts(sub);
            }
        }
        return total;
    }

    public final int getPaletteLimit(int set) {
        return (flags & 0x40000000) != 0 ? _iPalettesIDs[set] : paletteCount;
    }

    public final void setCacheSlot(int cacheId) {
        this.cachePoolId = cacheId;
        if (moduleCache == null) {
            moduleCache = new Holder[paletteCount][];
            for (int i = 0; i < paletteCount; i++) {
                moduleCache[i] = new Holder[moduleCount];
            }
        }
    }

    public final void selectPalette(int palette) {
        byte dims = this._iPalDim;
        for (int set = 0; set < dims; set++) {
            if (palette < _iPalettesIDs[set] && palette >= 0) {
                curPalettes[set] = palette;
                if (palette < 0) {
                    new StringBuffer("DeallocatePalette: invalid palette(").append(palette).append(") passed").toString();
                    GLLib.debugBreak();
                }
                if (palette >= 20) {
                    new StringBuffer("DeallocatePalette: palId(").append(palette)
                            .append(") is bigger then MAX_SPRITE_PALETTES. Increase this value in GLLibConfig!")
                            .toString();
                    GLLib.debugBreak();
                }
                boolean valid;
                if (palette < _iPalettesIDs[set]) {
                    if (palettes == null) {
                        valid = true;
                    } else if (getPaletteEntry(set, palette) != null) {
                        valid = true;
                    } else {
                        valid = false;
                    }
                } else {
                    valid = false;
                }
                if (!valid) {
                    GLLib.debugBreak();
                }
            }
        }
    }

    public final int allocatePalette(int palette) {
        if (palette < 0) {
            new StringBuffer("AllocateExtraPalette: invalid palette(").append(palette).append(") passed").toString();
            GLLib.debugBreak();
        }
        if (palette >= 20) {
            GLLib.debugBreak();
        }
        if ((flags & 0x40000000) != 0) {
            GLLib.debugBreak();
        }
        int colors = _iPaletteSize[0];
        palettes[0][palette] = new int[colors];
        if (allocateCache(palette) < 0 && palette >= paletteCount) {
            paletteCount = palette + 1;
        }
        return palette;
    }

    public final void buildFrameCache(int palette, int frame, int mapping) {
        int count = getFrameModuleCount(frame);
        for (int p = 0; p < count; p++) {
            int module = getFramePart(frame, p);
            if ((getFrameMisc(frame, p) & 0x10) != 0) {
                buildFrameCache(palette, module, mapping);
            } else {
                if (mapping >= 0) {
                    if (moduleMappings == null) {
                        GLLib.debugBreak();
                    }
                    if (mapping >= 16) {
                        new StringBuffer("BuildFrameCacheImages: Module Mapping ").append(mapping)
                                .append(" is out of range!").toString();
                        GLLib.debugBreak();
                    }
                    if (moduleMappings[mapping] == null) {
                        new StringBuffer("BuildFrameCacheImages: Module Mapping for ").append(mapping).append(" is null!")
                                .toString();
                        GLLib.debugBreak();
                    }
                    module = moduleMappings[mapping][module] & 0xffff;
                }
                int usePalette;
                if ((flags & 0x4000) != 0 && (extraFlags & 0x10) == 0) {
                    usePalette = getPaletteOf(frame, p);
                } else {
                    usePalette = palette;
                }
                if ((moduleCache != null && usePalette >= 0 && usePalette < moduleCache.length && moduleCache[usePalette] != null
                        && module >= 0 && module < moduleCache[usePalette].length ? moduleCache[usePalette][module] : null) == null) {
                    buildCacheRange(usePalette, module, module, -1);
                }
            }
        }
    }

    public final void buildCacheRange(int cacheId, int start, int end, int imageFormat) {
        ensureFrameCache(cacheId);
        if (moduleCount != 0) {
            if (end == -1) {
                end = moduleCount - 1;
            }
            if ((flags & 0x1000008) != 0) {
                for (; start <= end; start++) {
                    int set = getModuleAux(start);
                    if (cacheId < getPaletteLimit(set)) {
                        int oldPalette = curPalettes[set];
                        curPalettes[set] = cacheId;
                        if (getModuleType(start) == 0) {
                            int w = getModuleWidth(start);
                            int h = getModuleHeight(start);
                            if (w > 0 && h > 0) {
                                int[] rgb = decodeModulePixels(start);
                                if (rgb != null) {
                                    if ((GLLib.effectFlags & 0xcd7e0) != 0) {
                                        rgb = GLLib.applyEffects(null, rgb, 0, 0, w, h, 0, hasAlpha, hasPartialAlpha, false);
                                        w = GLLib.effectWidth;
                                        h = GLLib.effectHeight;
                                    }
                                    int total = w * h;
                                    boolean alpha = false;
                                    for (int k = 0; k < total; k++) {
                                        if ((rgb[k] & ~0xffffff) != -16777216) {
                                            alpha = true;
                                            break;
                                        }
                                    }
                                    moduleCache[cacheId][start] = GLLib.createRGBImage(rgb, w, h, alpha);
                                }
                            }
                        }
                        curPalettes[set] = oldPalette;
                    }
                }
            }
        }
    }

    public final void setPalette(int index, int[] colors) {
        if (palettes == null) {
            GLLib.debugBreak();
        }
        if (index < 0) {
            new StringBuffer("SetPalette: Palette Index to set is invalid: ").append(index).toString();
            GLLib.debugBreak();
        }
        if (index >= palettes[0].length) {
            new StringBuffer("SetPalette: Palette Index to set is invalid: ").append(index).toString();
            GLLib.debugBreak();
        }
        palettes[0][index] = colors;
    }

    public final void drawFramePartAt(DrawTarget g, int anim, int frame, int x, int y, int transform) {
        int index = frameStarts[anim] + frame;
        int src = (flags & 0x200000) != 0 ? (int) partSrcShorts[index] : partSrcBytes[index] & 0xff;
        int dx = getPartDx(index);
        int dy = getPartDy(index);
        int partFlags = partInfoBytes[index] & 0xf;
        if ((transform & 1) != 0) {
            partFlags = _BS_FLIP_X_COMBINATIONS[partFlags & 7] | partFlags & ~7;
            dx = -dx;
        }
        if ((transform & 2) != 0) {
            partFlags = _BS_FLIP_Y_COMBINATIONS[partFlags & 7] | partFlags & ~7;
            dy = -dy;
        }
        if ((transform & 4) != 0) {
            partFlags = _BS_ROTATE_90_COMBINATIONS[partFlags & 7] | partFlags & ~7;
            if (!GLLib.isOptionSet(18) || GLLib.getRotation() % 256 == 0) {
                int tmp = dx;
                dx = -dy;
                dy = tmp;
            }
        }
        if (GLLib.isOptionSet(18) && !GLLib.isPositionScaled()) {
            int scaleX = GLLib.getScaleX();
            int scaleY = GLLib.getScaleY();
            dx = dx * scaleX / 100;
            dy = dy * scaleY / 100;
        }
        drawFrame(g, src, x + dx, y + dy, partFlags);
    }

    public final void drawModule(DrawTarget g, int module, int x, int y, int transform, int width, int height) {
        tempRect[0] = width;
        tempRect[1] = height;
        drawModuleSized(g, module, x, y, transform, tempRect);
    }

    public final void drawStringAt(DrawTarget g, String text, int x, int y, int anchor) {
        drawText(g, text, x, y, anchor, true);
    }

    public final void drawPage(DrawTarget g, String text, short[] lines, int x, int y, int first, int count, int anchor, int unused) {
        short lineCount = lines[0];
        if (count == -1) {
            count = lineCount;
        }
        if (first + count > lineCount) {
            count = lineCount - first;
        }
        int totalHeight = getLineHeight(lines, 0);
        for (int k = 1; k < count; k++) {
            totalHeight += getLineHeight(lines, k) + getLineSpacing();
        }
        if ((anchor & 0x20) != 0) {
            y -= totalHeight;
        } else if ((anchor & 2) != 0) {
            y -= totalHeight >> 1;
        }
        savedPalette = curPalettes[0];
        boolean oldBold = this.bold;
        boolean oldUnderline = this.underline;
        int clipY = GLLib.getClipY(g, true);
        int clipEnd = GLLib.getClipHeight(g, true) + clipY;
        int minY = clipY - totalHeight;
        int maxY = clipEnd + totalHeight;
        for (int line = first; line < first + count; line++) {
            _text_line_textEnd = (_text_line_textStart = lines[line * 5 + 1]) + lines[line * 5 + 2];
            if (_text_line_textStart < text.length() && text.charAt(_text_line_textStart) == '\n') {
                _text_line_textStart++;
            }
            y += line == first ? getLineHeight(lines, line) - fontHeight : getLineSpacing() + getLineHeight(lines, line);
            if (y >= minY) {
                if (y > maxY) {
                    break;
                }
                int lineX;
                if ((anchor & 0x2b) != 0) {
                    if (fontScale >= 0) {
                        if ((anchor & 8) != 0) {
                            lineX = x - (getLineWidth(lines, line) * fontScale >> 8);
                        } else if ((anchor & 1) != 0) {
                            lineX = x - (getLineWidth(lines, line) * fontScale >> 9);
                        } else {
                            lineX = x;
                        }
                    } else if ((anchor & 8) != 0) {
                        lineX = x - getLineWidth(lines, line);
                    } else if ((anchor & 1) != 0) {
                        lineX = x - (getLineWidth(lines, line) >> 1);
                    } else {
                        lineX = x;
                    }
                } else {
                    lineX = x;
                }
                short style = lines[line * 5 + 5];
                this.bold = (style & 0x1000) != 0;
                this.underline = (style & 0x2000) != 0;
                selectPalette(style & 0xfff);
                drawText(g, text, lineX, y, 0, false);
            }
        }
        _text_line_textStart = -1;
        _text_line_textEnd = -1;
        _text_line_max_chars = -1;
        curPalettes[0] = savedPalette;
        this.bold = oldBold;
        this.underline = oldUnderline;
    }

    public final void copyCharMap(SpriteSheet other) {
        if (other.charMapShortInd != null) {
            charMapShortInd = other.charMapShortInd;
            kMapSizeInt = other.kMapSizeInt;
        } else {
            charMapShortV = other.charMapShortV;
            kMapSizeShort = other.kMapSizeShort;
        }
    }

    public final void measureText(String str, char[] chars) {
        if (str != null || chars != null) {
            _text_string_width = 0;
            _text_string_height = getLineHeightScaled();
            boolean isString;
            if (str != null) {
                isString = true;
            } else {
                isString = false;
            }
            int pos;
            if (SpriteSheet._text_line_textStart >= 0) {
                pos = SpriteSheet._text_line_textStart;
            } else {
                pos = 0;
            }
            int end = isString ? _text_line_textEnd >= 0 ? _text_line_textEnd : str.length() : _text_line_textEnd >= 0 ? _text_line_textEnd : chars.length;
            boolean isBold = this.bold;
            int lineWidth = 0;
            for (; pos < end; pos++) {
                char c;
                if (isString) {
                    c = str.charAt(pos);
                } else {
                    c = chars[pos];
                }
                int frame;
                if (c == '\\') {
                    pos++;
                    char escaped;
                    if (isString) {
                        escaped = str.charAt(pos);
                    } else {
                        escaped = chars[pos];
                    }
                    if (escaped == '^') {
                        if (!isBold) {
                            isBold = true;
                        } else {
                            isBold = false;
                        }
                    }
                    if (escaped != '\\') {
                        continue;
                    }
                    frame = getCharIndex(c);
                } else if (c == _ctext_escape_char) {
                    continue;
                } else if (c <= ' ') {
                    if (c == ' ') {
                        lineWidth = getSpaceAdvance() + lineWidth;
                        continue;
                    }
                    if (c == '\n') {
                        if (lineWidth > _text_string_width) {
                            _text_string_width = lineWidth;
                        }
                        _text_string_height += getLineSpacing() + getLineHeightScaled();
                        lineWidth = 0;
                        continue;
                    }
                    if (c == '\u0001') {
                        pos++;
                        continue;
                    }
                    if (c != '\u0002') {
                        continue;
                    }
                    pos++;
                    frame = isString ? (int) str.charAt(pos) : (int) chars[pos];
                } else {
                    frame = getCharIndex(c);
                }
                lineWidth = charAdvance(frame) + getCharSpacing() + lineWidth;
                Math.abs(0);
                if (isBold) {
                    lineWidth++;
                }
            }
            if (lineWidth > _text_string_width) {
                _text_string_width = lineWidth;
            }
            if (_text_string_width > 0) {
                _text_string_width -= getCharSpacing();
            }
        }
    }

    public final void getAnimFrameRect(int[] out, int anim, int frame, int x, int y, int transform) {
        clipLeft = Integer.MAX_VALUE;
        clipTop = Integer.MAX_VALUE;
        clipRight = Integer.MIN_VALUE;
        clipBottom = Integer.MIN_VALUE;
        drawMode = 1;
        drawFramePartAt((DrawTarget) null, anim, frame, x, y, transform);
        drawMode = 0;
        out[0] = clipLeft;
        out[1] = clipTop;
        out[2] = clipRight;
        out[3] = clipBottom;
    }

    public final void getFrameRect(int[] out, int frame, int x, int y, int transform, boolean unused, boolean measure) {
        if (!measure && getFrameModuleCount(frame) > 0) {
            int left = getFrameX(frame);
            int top = getFrameY(frame);
            int sizeX = getFrameWidth(frame);
            int sizeY = getFrameHeight(frame);
            if ((transform & 1) != 0) {
                left = -left - sizeX;
            }
            if ((transform & 2) != 0) {
                top = -top - sizeY;
            }
            int rectH;
            int rectTop;
            // afterwards sizeY holds the rectangle's width
            if ((transform & 4) != 0) {
                rectTop = left;
                left = -top - sizeY;
                rectH = sizeX;
            } else {
                rectTop = top;
                rectH = sizeY;
                sizeY = sizeX;
            }
            if (GLLib.isOptionSet(18)) {
                if (GLLib.isPositionScaled()) {
                    x = GLLib.getScaleX() * x / 100;
                    y = GLLib.getScaleY() * y / 100;
                }
                left = left * GLLib.getScaleX() / 100;
                rectTop = rectTop * GLLib.getScaleY() / 100;
                sizeY = sizeY * GLLib.getScaleX() / 100;
                rectH = rectH * GLLib.getScaleY() / 100;
            }
            clipLeft = left + x;
            clipTop = rectTop + y;
            clipRight = sizeY + clipLeft;
            clipBottom = clipTop + rectH;
        } else {
            clipLeft = Integer.MAX_VALUE;
            clipTop = Integer.MAX_VALUE;
            clipRight = Integer.MIN_VALUE;
            clipBottom = Integer.MIN_VALUE;
            drawMode = 1;
            drawFrame(null, frame, x, y, transform);
            drawMode = 0;
        }
        out[0] = clipLeft;
        out[1] = clipTop;
        out[2] = clipRight;
        out[3] = clipBottom;
    }

    public final void setCharMap(short[] map) {
        kMapSizeShort = map[0];
        charMapShortV = new short[kMapSizeShort][];
        int pos = 1;
        for (int b = 0; b < kMapSizeShort; b++) {
            charMapShortV[b] = new short[2];
            charMapShortV[b][0] = map[pos];
            charMapShortV[b][1] = map[pos + 1];
            pos += 2;
        }
        while (pos < map.length) {
            short bucket = map[pos];
            short extra = map[pos + 1];
            pos += 2;
            short[] entries = new short[(extra << 1) + 2];
            entries[0] = charMapShortV[bucket][0];
            entries[1] = charMapShortV[bucket][1];
            for (int k = 0; k < extra; k++) {
                entries[(k << 1) + 2] = map[pos];
                entries[(k << 1) + 3] = map[pos + 1];
                pos += 2;
            }
            charMapShortV[bucket] = entries;
        }
        updateMetrics();
    }

    // splits text into lines; each line is stored as start, length, width, height, style
    public final short[] wrapText(String str, int maxWidth, boolean wrapWords) {
        if (SpriteSheet.text_lines == null) {
            SpriteSheet.text_lines = new short[1024];
        }
        int length = str.length();
        short lineWidth = 0;
        short lineStart = 0;
        short outPos = 1;
        int maxHeight = this.fontHeight;
        int breakPos = 0;
        boolean savedBold = this.bold;
        boolean savedUnderline = this.underline;
        int breakPalette = curPalettes[0];
        boolean hasSpace = false;
        short widthSinceBreak = 0;
        boolean curBold = this.bold;
        boolean curUnderline = this.underline;
        int curPalette = curPalettes[0];
        if (curPalette >= 4095) {
            GLLib.debugBreak();
        }
        int lineStyle = curPalette & 0xfff | (curBold ? 4096 : 0) | (curUnderline ? 8192 : 0);
        short[] lines = SpriteSheet.text_lines;
        int pos = 0;
        while (pos < length) {
            char ch = str.charAt(pos);
            int glyphWidth = charAdvance(getCharIndex(ch));
            getCharIndex(ch);
            int lineH = getLineHeightScaled();
            if (maxHeight >= lineH) {
                lineH = maxHeight;
            }
            int nextBreak;
            lineBlock: {
                if (ch != ' ' && ch != _ctext_escape_char) {
                    if (ch == '\\') {
                        int escPos = pos + 1;
                        char escaped = str.charAt(escPos);
                        if (escaped == '^') {
                            curBold = !curBold;
                            maxHeight = lineH;
                            nextBreak = breakPos;
                            breakPos = escPos;
                        } else if (escaped == '_') {
                            curUnderline = !curUnderline;
                            maxHeight = lineH;
                            nextBreak = breakPos;
                            breakPos = escPos;
                        } else {
                            int palette = (escaped & 0xff) - 48;
                            if (palette >= paletteCount) {
                                palette = curPalette;
                            }
                            curPalette = palette;
                            maxHeight = lineH;
                            nextBreak = breakPos;
                            breakPos = escPos;
                        }
                    } else if (ch == '\n') {
                        lines[outPos] = lineStart;
                        lines[outPos + 1] = (short) (pos - lineStart);
                        lines[outPos + 2] = lineWidth;
                        lines[outPos + 3] = (short) lineH;
                        lineStart = (short) (pos + 1);
                        maxHeight = this.fontHeight;
                        lines[outPos + 4] = (short) lineStyle;
                        outPos = (short) (outPos + 5);
                        if (curPalette >= 4095) {
                            GLLib.debugBreak();
                        }
                        lineStyle = (curUnderline ? 8192 : 0) | (curPalette & 0xfff | (curBold ? 4096 : 0));
                        lineWidth = 0;
                        nextBreak = breakPos;
                        breakPos = pos;
                        hasSpace = false;
                    } else {
                        if (ch < ' ') {
                            if (ch == '\u0001' || ch != '\u0002') {
                                nextBreak = breakPos;
                                breakPos = pos;
                                maxHeight = lineH;
                                break lineBlock;
                            }
                            ch = str.charAt(pos);
                        }
                        int advance;
                        if (ch == ' ') {
                            advance = getSpaceAdvance();
                        } else {
                            advance = getCharSpacing() + glyphWidth;
                        }
                        if (curBold) {
                            advance++;
                        }
                        widthSinceBreak = (short) ((short) advance + widthSinceBreak);
                        lineWidth = (short) ((short) advance + lineWidth);
                        if (lineWidth > maxWidth) {
                            boolean forceBreak;
                            if (!wrapWords && hasSpace) {
                                forceBreak = false;
                            } else {
                                forceBreak = true;
                            }
                            int extra = 0;
                            short width;
                            if (forceBreak) {
                                width = (short) (lineWidth - (short) advance);
                                nextBreak = 0;
                                breakPos = pos - 1;
                                widthSinceBreak = 0;
                                extra = 1;
                            } else {
                                width = (short) (lineWidth - (short) getSpaceAdvance());
                                nextBreak = breakPos;
                            }
                            lines[outPos] = lineStart;
                            lines[outPos + 1] = (short) (extra + (breakPos - lineStart));
                            lines[outPos + 2] = (short) (width - widthSinceBreak);
                            lines[outPos + 3] = (short) lineH;
                            if (forceBreak) {
                                widthSinceBreak = 0;
                                breakPalette = curPalette;
                            } else {
                                curUnderline = savedUnderline;
                                curBold = savedBold;
                            }
                            lines[outPos + 4] = (short) lineStyle;
                            outPos = (short) (outPos + 5);
                            if (curPalette >= 4095) {
                                GLLib.debugBreak();
                            }
                            lineStyle = (curUnderline ? 8192 : 0) | (breakPalette & 0xfff | (curBold ? 4096 : 0));
                            lineStart = (short) (breakPos + 1);
                            maxHeight = this.fontHeight;
                            lineWidth = 0;
                            savedUnderline = curUnderline;
                            savedBold = curBold;
                            hasSpace = false;
                            curPalette = breakPalette;
                        } else {
                            nextBreak = breakPos;
                            breakPos = pos;
                            maxHeight = lineH;
                        }
                    }
                } else {
                    if (ch == ' ') {
                        lineWidth = (short) ((short) getSpaceAdvance() + lineWidth);
                    }
                    short spacePos = (short) pos;
                    widthSinceBreak = 0;
                    if (lineWidth > maxWidth && !wrapWords) {
                        if (str.charAt(spacePos) == ' ') {
                            lineWidth -= (short) getSpaceAdvance();
                        }
                        lines[outPos] = lineStart;
                        lines[outPos + 1] = (short) (spacePos - lineStart);
                        lines[outPos + 2] = lineWidth;
                        lines[outPos + 3] = (short) lineH;
                        lines[outPos + 4] = (short) lineStyle;
                        outPos = (short) (outPos + 5);
                        if (curPalette >= 4095) {
                            GLLib.debugBreak();
                        }
                        lineStyle = (curUnderline ? 8192 : 0) | (curPalette & 0xfff | (curBold ? 4096 : 0));
                        lineStart = (short) ((short) (spacePos - lineStart + 1) + lineStart);
                        maxHeight = this.fontHeight;
                        lineWidth = 0;
                        savedUnderline = curUnderline;
                        savedBold = curBold;
                        breakPalette = curPalette;
                        nextBreak = spacePos;
                        hasSpace = false;
                        breakPos = pos;
                    } else {
                        breakPalette = curPalette;
                        savedUnderline = curUnderline;
                        savedBold = curBold;
                        nextBreak = spacePos;
                        hasSpace = true;
                        breakPos = pos;
                        maxHeight = lineH;
                    }
                }
            }
            breakPos++;
            pos = breakPos;
            breakPos = nextBreak;
        }
        lines[outPos] = lineStart;
        lines[outPos + 1] = (short) (str.length() - lineStart);
        lines[outPos + 2] = lineWidth;
        lines[outPos + 3] = (short) maxHeight;
        lines[outPos + 4] = (short) lineStyle;
        lines[0] = (short) ((short) (outPos + 5) / 5);
        return SpriteSheet.text_lines;
    }

    public final void release() {
        int i = 0;
        originYs = null;
        originXs = null;
        moduleWidths = null;
        moduleHeights = null;
        partImageShorts = null;
        partImageBytes = null;
        frameModuleCounts = null;
        partSrcShorts = null;
        partSrcBytes = null;
        frameSlotShorts = null;
        frameSlotBytes = null;
        frameFirstParts = null;
        frameBoundsBytes = null;
        frameBoundsShorts = null;
        extraBytes = null;
        extraShorts = null;
        frameRectBytes = null;
        frameRectShorts = null;
        frameRectOffsets = null;
        spareBytes = null;
        frameStarts = null;
        auxBytes = null;
        if (moduleMappings != null) {
            for (int k = 0; k < moduleMappings.length; k++) {
                moduleMappings[k] = null;
            }
            moduleMappings = null;
        }
        if (extraTables != null) {
            for (int k = 0; k < extraTables.length; k++) {
                extraTables[k] = null;
            }
            extraTables = null;
        }
        if (altMappings != null) {
            for (int k = 0; k < altMappings.length; k++) {
                altMappings[k] = null;
            }
            altMappings = null;
        }
        if (palettes != null) {
            for (int k = 0; k < palettes.length; k++) {
                palettes[k] = null;
            }
            palettes = null;
        }
        if (moduleCache != null) {
            for (; i < moduleCache.length; i++) {
                moduleCache[i] = null;
            }
            moduleCache = null;
        }
    }

    public final int getFrameSlotCount() {
        int count = 0;
        if ((flags & 0x80000) != 0) {
            if (frameSlotShorts != null) {
                count = frameSlotShorts.length;
            }
        } else if (frameSlotBytes != null) {
            count = frameSlotBytes.length;
        }
        return count;
    }

    public final int getPartCount() {
        return frameModuleCounts == null ? 0 : frameModuleCounts.length;
    }

    public final void updateMetrics() {
        fontYOffset = -getPartOffsetY(0, 0);
        fontHeight = getPartOffsetY(0, 1) + fontYOffset;
        lineSpacing = getPartOffsetY(0, 2) - getPartOffsetY(0, 1);
        spaceWidth = getPartOffsetX(getCharIndex(32), 0);
    }

    public final int getLineSpacing() {
        return fontScale >= 0 ? lineSpacing * fontScale >> 8 : lineSpacing;
    }

    public final int getAscentScaled() {
        return fontScale >= 0 ? fontHeight * fontScale >> 8 : fontHeight;
    }

    public final int getCharSpacing() {
        return fontScale >= 0 ? charSpacing * fontScale >> 8 : charSpacing;
    }

    public final int getLineHeightScaled() {
        return fontScale >= 0 ? fontHeight * fontScale >> 8 : fontHeight;
    }

    public final int getActivePalette() {
        return curPalettes[0];
    }

    public final void clearFrameCache(int cacheId) {
        if (cacheId >= 0 && cacheId < paletteCount) {
            int m = this.moduleCount;
            while (--m >= 0) {
                if (moduleCache != null && cacheId < moduleCache.length) {
                    if (m == -1) {
                        moduleCache[cacheId] = null;
                        continue;
                    }
                    if (moduleCache[cacheId] != null) {
                        moduleCache[cacheId][m] = null;
                    }
                }
            }
        }
    }

    final int advanceFor(char c) {
        return c == ' ' ? getSpaceAdvance() : getPartOffsetX(getCharIndex(c), 0);
    }

    public final void drawFrame(DrawTarget g, int frame, int x, int y, int transform) {
        drawFrameAll(g, frame, x, y, transform);
    }

    public final void drawFrameWithRect(DrawTarget g, int frame, int x, int y, int unusedA, int unusedB) {
        if ((flags & 0x400) == 0 && (extraFlags & 4) == 0) {
            tempRect[0] = frameBoundsBytes[frame << 2];
            tempRect[1] = frameBoundsBytes[(frame << 2) + 1];
            tempRect[2] = (frameBoundsBytes[(frame << 2) + 2] & 0xff) + tempRect[0];
            tempRect[3] = (frameBoundsBytes[(frame << 2) + 3] & 0xff) + tempRect[1];
        } else {
            tempRect[0] = frameBoundsShorts[frame << 2];
            tempRect[1] = frameBoundsShorts[(frame << 2) + 1];
            tempRect[2] = (frameBoundsShorts[(frame << 2) + 2] & 0xffff) + tempRect[0];
            tempRect[3] = (frameBoundsShorts[(frame << 2) + 3] & 0xffff) + tempRect[1];
        }
        drawFrame(g, frame, x, y, 0);
    }

    public final void getPartBounds(int[] out, int frame, int part, int x, int y, int transform) {
        clipLeft = Integer.MAX_VALUE;
        clipTop = Integer.MAX_VALUE;
        clipRight = Integer.MIN_VALUE;
        clipBottom = Integer.MIN_VALUE;
        drawMode = 1;
        drawFrameWithFlags((DrawTarget) null, frame, part, x, y, transform);
        drawMode = 0;
        out[0] = clipLeft;
        out[1] = clipTop;
        out[2] = clipRight;
        out[3] = clipBottom;
    }

    public final void drawFrameAll(DrawTarget g, int frame, int x, int y, int transform) {
        firstBoundCall++;
        int count = getFrameModuleCount(frame);
        if (count > 0) {
            for (int p = 0; p < count; p++) {
                drawFrameWithFlags(g, frame, p, x, y, transform);
            }
        }
        firstBoundCall--;
    }

    public final void getPartBoundsRaw(int[] out, int anim, int frame, int x, int y, int transform) {
        int partFlags = partInfoBytes[frameStarts[anim] + frame] & 0xf;
        if ((transform & 1) != 0) {
            partFlags = _BS_FLIP_X_COMBINATIONS[partFlags & 7] | partFlags & ~7;
        }
        if ((transform & 2) != 0) {
            partFlags = _BS_FLIP_Y_COMBINATIONS[partFlags & 7] | partFlags & ~7;
        }
        if ((transform & 4) != 0) {
            partFlags = _BS_ROTATE_90_COMBINATIONS[partFlags & 7] | partFlags & ~7;
        }
        int src = getFrameSrcIndex(anim, frame);
        int dx = getFrameDx(anim, frame);
        int dy = getPartDy(frameStarts[anim] + frame);
        if ((transform & 1) != 0) {
            dx = -dx;
        }
        if ((transform & 2) != 0) {
            dy = -dy;
        }
        int offsetX;
        if ((transform & 4) != 0) {
            offsetX = -dy;
        } else {
            offsetX = dx;
            dx = dy;
        }
        getFrameRect(out, src, x + offsetX, y + dx, partFlags, false, false);
    }

    public final int getAnimFrameTime(int anim, int frame) {
        return partMiscBytes[frameStarts[anim] + frame] & 0xff;
    }

    public final void drawFrameScaled(DrawTarget g, int frame, int x, int y, int unused, int scale) {
        GLLib.setOption(18, false);
        GLLib.setScaleX(scale);
        GLLib.setScaleY(scale);
        drawFrame(g, frame, x, y, 0);
        GLLib.clearOption(18, false);
    }

    public final void loadSprite(byte[] data, int option) {
        try {
            int frame = 0;
            if (data == null) {
                GLLib.debugBreak();
            } else {
                short version = (short) ((data[0] & 0xff) + ((data[1] & 0xff) << 8));
                if (version != 1503) {
                    new StringBuffer("ASprite.Load.Invalid BSprite version !  GLLib supports only (0x")
                            .append(Integer.toHexString(1503)).append(")    this sprite version (0x")
                            .append(Integer.toHexString(version)).append(")").toString();
                    GLLib.debugBreak();
                }
                int low = data[2] & 0xff;
                this.flags = ((data[3] & 0xff) << 8) + low + ((data[4] & 0xff) << 16) + ((data[5] & 0xff) << 24);
                int spriteFlags = this.flags;
                if ((spriteFlags & 2) != 0) {
                    GLLib.debugBreak();
                }
                if ((spriteFlags & 0x40) != 0) {
                    GLLib.debugBreak();
                }
                if ((spriteFlags & 0x2000) != 0) {
                    GLLib.debugBreak();
                }
                if ((spriteFlags & 0x800) != 0) {
                    GLLib.debugBreak();
                }
                if ((spriteFlags & 0x400000) != 0) {
                    GLLib.debugBreak();
                }
                int pos = loadFrameSlots(loadPartSources(loadFrames(loadParts(loadModules(6, data), data), data), data), data);
                if (moduleCount > 0) {
                    if ((this.flags & 0x1000000) != 0) {
                        loadPaletteData(pos, data, 16777215);
                    }
                    if (curPalettes == null) {
                        curPalettes = new int[_iPalettesIDs.length];
                    }
                    cmc = -1;
                    moduleMappings = new short[16][];
                    if ((this.flags & 0x1000) != 0) {
                        int frames = getPartCount();
                        if (frames > 0) {
                            if ((this.flags & 0x400) == 0 && (extraFlags & 4) == 0) {
                                this.frameBoundsBytes = new byte[frames << 2];
                                int write = 0;
                                while (frame < frames) {
                                    getFrameRect(tempRect, frame, 0, 0, 0, false, true);
                                    frameBoundsBytes[write] = (byte) tempRect[0];
                                    frameBoundsBytes[write + 1] = (byte) tempRect[1];
                                    frameBoundsBytes[write + 2] = (byte) (tempRect[2] - tempRect[0]);
                                    frameBoundsBytes[write + 3] = (byte) (tempRect[3] - tempRect[1]);
                                    frame++;
                                    write += 4;
                                }
                            } else {
                                this.frameBoundsShorts = new short[frames << 2];
                                int write = 0;
                                while (frame < frames) {
                                    getFrameRect(tempRect, frame, 0, 0, 0, false, true);
                                    frameBoundsShorts[write] = (short) tempRect[0];
                                    frameBoundsShorts[write + 1] = (short) tempRect[1];
                                    frameBoundsShorts[write + 2] = (short) (tempRect[2] - tempRect[0]);
                                    frameBoundsShorts[write + 3] = (short) (tempRect[3] - tempRect[1]);
                                    frame++;
                                    write += 4;
                                }
                            }
                        }
                    } else if ((extraFlags & 4) != 0) {
                        GLLib.debugLog("SetForceShortFrameRC: You need to enable sprite_alwaysBsSkipFrameRc or export the sprite with BS_SKIP_FRAME_RC sprite flag to use this functionality!");
                        extraFlags &= ~4;
                    }
                }
            }
        } catch (Exception e) {
            new StringBuffer("Asprite.Load. error while loading sprite : ").append(e).toString();
            GLLib.debugBreak();
        }
    }

    public final int getFrameDx(int anim, int frame) {
        return getPartDx(frameStarts[anim] + frame);
    }

    public final int getFramePart(int frame, int part) {
        return getPartImage(getPartIndex(frame, part));
    }

    public final int getPartIndex(int frame, int part) {
        return frameFirstParts[frame] + part & 0xffff;
    }

    public final void releaseImages(boolean unused) {
        imageData = null;
        palettes = null;
        runMaskA = null;
        runShiftA = null;
        if (modulePixels != null) {
            for (int i = 0; i < modulePixels.length; i++) {
                modulePixels[i] = null;
            }
            modulePixels = null;
        }
    }

    public final int getPaletteOf(int frame, int part) {
        int palette;
        if ((flags & 0x4000) != 0) {
            int index = getPartIndex(frame, part);
            palette = partPaletteBytes[index];
        } else {
            palette = curPalettes[0];
        }
        return palette;
    }

    public final int getPartOffsetX(int frame, int part) {
        int index = frameFirstParts[frame] + part;
        return partOffsetXShorts[index];
    }

    public final int getPartOffsetY(int frame, int part) {
        int index = frameFirstParts[frame] + part;
        return partOffsetYShorts[index];
    }

    public final int getFrameSrcIndex(int anim, int frame) {
        int index = frameStarts[anim] + frame;
        return (flags & 0x200000) != 0 ? (int) partSrcShorts[index] : partSrcBytes[index] & 0xff;
    }

    public final Object getPaletteEntry(int set, int entry) {
        return entry >= 0 && entry < getPaletteLimit(set) && palettes != null && entry < palettes[set].length ? palettes[set][entry] : null;
    }

    public final void setFrameWidth(int module, int value) {
        moduleWidths[module] = (short) value;
    }

    public final void setFrameHeight(int module, int value) {
        moduleHeights[module] = (short) value;
    }

    public final void setPartOffsetX(int index, int value) {
        partOffsetXShorts[index] = (short) value;
    }

    public final void setPartOffsetY(int index, int value) {
        partOffsetYShorts[index] = (short) value;
    }

    public final int getFrameSlot(int anim) {
        return (flags & 0x80000) != 0 ? (int) frameSlotShorts[anim] : frameSlotBytes[anim] & 0xff;
    }

    public final int getFrameModuleCount(int frame) {
        return frameModuleCounts[frame] & 0xff;
    }
}
