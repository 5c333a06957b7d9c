package com.solsatra.android.GAND.GloftFIEF.crm;

import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import app.core.AppSettings;
import app.view.DrawTarget;
import com.solsatra.android.GAND.GloftFIEF.StorageUtils;
import com.solsatra.android.wrapper.WrapperState;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.CRC32;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The game's static library: drawing on a DrawTarget, clip, the effects (18 is scale/rotate),
 * geometry, random numbers, time, debug output and data packs; and for the online part, the
 * records in the app's private storage, their cipher and checksum, byte packing and URLs.
 *
 * The trailing boolean of the drawing and clip calls is passed by every caller and changes
 * nothing here.
 */
public final class GLLib {
    private static final String TAG = "GLLib";

    /**
     * The screen's graphics while a frame is drawn.
     */
    static DrawTarget graphics;

    /**
     * Milliseconds the last frame took.
     */
    static int frameTime;

    /**
     * Bit n set means effect (or option) n is on.
     */
    static int effectFlags;
    /**
     * One pair of ints per effect bit. Only [18][1], the scale percent, is read here.
     */
    static int[][] effectParams = new int[32][2];

    /**
     * What the last applyEffects produced: alpha, position and size of the pixels it returned.
     */
    static boolean effectAlpha;
    static int effectX;
    static int effectY;
    static int effectWidth;
    static int effectHeight;

    /**
     * A quarter turn: angles run 256 per turn.
     */
    static int angleBase = 64;

    /**
     * The type of the entry loadPackData read last, an index of MIME_TYPES.
     */
    static int lastDataType;
    static boolean soundPaused;

    private static final String[] MIME_TYPES = {"application/octet-stream", "audio/x-wav"};
    private static final Random random = new Random();
    private static int alphaColor;
    /**
     * The scale is a percent per axis, and 100 draws at natural size.
     */
    private static int scaleX = 100;
    private static int scaleY = 100;
    private static int pivotX;
    private static int pivotY;
    /**
     * This is the whole file from the last openPack, or null when that open failed. loadPackData
     * reads from it.
     */
    private static byte[] pack;

    static boolean isOptionSet(int option) {
        // option must be 0 to 31. Java masks the shift count, so 32 would test bit 0.
        return (effectFlags & (1 << option)) != 0;
    }

    static void setOption(int option, boolean flag) {
        // The flag makes no difference: the bit is always set.
        effectFlags |= 1 << option;
    }

    static void clearOption(int option, boolean flag) {
        effectFlags &= ~(1 << option);
    }

    /**
     * Turns the scale in effectParams[18][1] on for both axes, or back to 100%.
     */
    static void setEffectsActive(boolean active) {
        // A percent of 0 or less makes applyEffects return null.
        scaleX = scaleY = active ? effectParams[18][1] : 100;
    }

    static void setScaleEffect(int percent) {
        // Both axes take the percent at once. For example, 50 halves both w and h.
        effectParams[18][1] = percent;
        setEffectsActive(true);
    }

    static int getScaleX() {
        return scaleX;
    }

    static int getScaleY() {
        return scaleY;
    }

    static void setScaleX(int percent) {
        scaleX = percent;
    }

    static void setScaleY(int percent) {
        scaleY = percent;
    }

    /**
     * The scale applies to sizes and offsets; positions stay where they are drawn.
     */
    static boolean isPositionScaled() {
        return false;
    }

    /**
     * Nothing in the game turns sprites, so the angle stays 0.
     */
    static int getRotation() {
        return 0;
    }

    static int getPivotX() {
        return pivotX;
    }

    static int getPivotY() {
        return pivotY;
    }

    static void setTransformOffsetX(int x) {
        pivotX = x;
    }

    static void setTransformOffsetY(int y) {
        pivotY = y;
    }

    /**
     * Sine of an angle (256 per turn), times 1024.
     */
    static int sinLookup(int angle) {
        // Example: angle 64 gives sin(pi/2) * 1024 = 1024, and angle 32 gives 724.
        return (int) Math.round(Math.sin(angle * Math.PI / 128) * 1024);
    }

    static void rotateSize(int cos, int sin, int w, int h, int[] out) {
        // The sum is shifted, since + binds tighter than >>. The result is the bounding box in
        // whole pixels. Example: 100 by 50 with cos 0 and sin 1024 gives 50 by 100.
        out[0] = Math.abs(w * cos) + Math.abs(h * sin) >> 10;
        out[1] = Math.abs(w * sin) + Math.abs(h * cos) >> 10;
    }

    static void rotateSizeByAngle(int angle, int w, int h, int[] out) {
        // The cosine is the sine of a quarter turn minus the angle.
        rotateSize(sinLookup(angleBase - angle), sinLookup(angle), w, h, out);
    }

    static void rotatePoint(int angle, int x, int y, int[] out) {
        int cos = sinLookup(angleBase - angle);
        int sin = sinLookup(angle);
        // This turns the point about the origin. Example: angle 64 takes (10, 0) to (0, 10). The
        // >> 10 rounds toward minus infinity, so -0.5 becomes -1.
        out[0] = x * cos - y * sin >> 10;
        out[1] = x * sin + y * cos >> 10;
    }

    /**
     * Flips or turns the pixels as the sprite transform says (1 flip x, 2 flip y, 4 a quarter
     * turn) and scales them to the effect's scale. The effect fields tell where and how large the
     * result is; nothing is drawn here.
     */
    static int[] applyEffects(DrawTarget g, int[] rgb, int x, int y, int w, int h, int transform, boolean alpha,
            boolean partial, boolean draw) {
        int[] pixels = SpriteSheet.transformRgb(rgb, w, h, transform, null);
        // Bit 4 turns the image a quarter, so width and height trade places before scaling.
        if ((transform & 4) != 0) {
            int t = w;
            w = h;
            h = t;
        }
        int width = w * scaleX / 100;
        int height = h * scaleY / 100;
        // When a side scales to 0, nothing is returned and the effect fields keep their old
        // values.
        if (width <= 0 || height <= 0) {
            return null;
        }
        int[] out = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // This is nearest-neighbour scaling: the source row is found first, then the
                // column at the same fraction. Example: w 4 scaled to 8 reads columns
                // 0,0,1,1,2,2,3,3.
                out[j * width + i] = pixels[j * h / height * w + i * w / width];
            }
        }
        // These fields are set only once a result exists.
        effectAlpha = alpha;
        effectX = x;
        effectY = y;
        effectWidth = width;
        effectHeight = height;
        return out;
    }

    static int[] applyEffectsToImage(DrawTarget g, Holder image, int x, int y, int w, int h, int transform,
            boolean alpha, boolean partial, boolean draw) {
        // This reads the top-left w by h pixels of the image, whatever x and y are.
        int[] rgb = new int[w * h];
        image.wrapped.bitmap.getPixels(rgb, 0, w, 0, 0, w, h);
        return applyEffects(g, rgb, x, y, w, h, transform, alpha, partial, draw);
    }

    static Holder createRGBImage(int[] rgb, int w, int h, boolean alpha) {
        Holder image = Holder.create(w, h);
        image.wrapped.bitmap.setPixels(rgb, 0, w, 0, 0, w, h);
        if (!alpha) {
            image.wrapped.bitmap.setHasAlpha(false);
        }
        return image;
    }

    static int getDeviceColor(int color) {
        return color;
    }

    static boolean isGraphicsValid(DrawTarget g) {
        return g != null;
    }

    static boolean hasClip(DrawTarget g) {
        return g != null;
    }

    static int getClipX(DrawTarget g, boolean flag) {
        return g.getClipX();
    }

    static int getClipY(DrawTarget g, boolean flag) {
        return g.getClipY();
    }

    static int getClipWidth(DrawTarget g, boolean flag) {
        return g.getClipWidth();
    }

    static int getClipHeight(DrawTarget g, boolean flag) {
        return g.getClipHeight();
    }

    static void setClip(DrawTarget g, int x, int y, int w, int h, boolean flag) {
        g.setClip(x, y, w, h);
    }

    static void clipRect(DrawTarget g, int x, int y, int w, int h, boolean flag) {
        // This intersects with the canvas's current clip, whereas setClip replaces it.
        g.canvas.clipRect(x, y, x + w, y + h);
    }

    /**
     * MIDP outline: one pixel wider and higher than the numbers say.
     */
    static void drawRect(DrawTarget g, int x, int y, int w, int h, boolean flag) {
        g.paint.setStyle(Paint.Style.STROKE);
        // The 0.5 shift puts a one-pixel stroke on pixel centres, so it lights whole pixels and
        // does not blend across two.
        g.canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, g.paint);
    }

    static void fillRect(DrawTarget g, int x, int y, int w, int h, boolean flag) {
        g.paint.setStyle(Paint.Style.FILL);
        g.canvas.drawRect(x, y, x + w, y + h, g.paint);
    }

    static void setAlphaColor(int argb) {
        alphaColor = argb;
    }

    static void fillAlphaRect(DrawTarget g, int x, int y, int w, int h) {
        // A fresh Paint leaves g.paint's colour and style alone. Its default style fills.
        Paint paint = new Paint();
        paint.setColor(alphaColor);
        g.canvas.drawRect(x, y, x + w, y + h, paint);
    }

    /**
     * MIDP angles run counter-clockwise from three o'clock; Android's run clockwise.
     */
    static void drawArc(DrawTarget g, int x, int y, int w, int h, int start, int sweep, boolean flag) {
        g.paint.setStyle(Paint.Style.STROKE);
        // Example: start 0 with sweep 90 runs from three to twelve o'clock, as in MIDP.
        g.canvas.drawArc(new RectF(x, y, x + w, y + h), -start, -sweep, false, g.paint);
    }

    static void fillArc(DrawTarget g, int x, int y, int w, int h, int start, int sweep, boolean flag) {
        g.paint.setStyle(Paint.Style.FILL);
        // useCenter true closes the arc to the centre, which makes a pie wedge.
        g.canvas.drawArc(new RectF(x, y, x + w, y + h), -start, -sweep, true, g.paint);
    }

    static void drawLine(DrawTarget g, int x1, int y1, int x2, int y2, boolean flag) {
        g.paint.setStyle(Paint.Style.STROKE);
        g.canvas.drawLine(x1, y1, x2, y2, g.paint);
    }

    static void fillTriangle(DrawTarget g, int x1, int y1, int x2, int y2, int x3, int y3, boolean flag) {
        Path path = new Path();
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        g.paint.setStyle(Paint.Style.FILL);
        g.canvas.drawPath(path, g.paint);
    }

    /**
     * The direction names the edge that starts with color1, as MIDP's anchors do: 4 left, 8 right,
     * 16 top, 32 bottom.
     */
    static void fillGradientRect(DrawTarget g, int x, int y, int w, int h, int color1, int color2, int direction) {
        float x0 = direction == 8 ? x + w : x;
        float y0 = direction == 32 ? y + h : y;
        // Example: direction 8 puts color1 at x + w and color2 at x, constant along y.
        float x1 = direction == 4 ? x + w : direction == 8 ? x : x0;
        float y1 = direction == 16 ? y + h : direction == 32 ? y : y0;
        Paint paint = new Paint();
        // CLAMP holds the end colours beyond the two ends.
        paint.setShader(new LinearGradient(x0, y0, x1, y1, color1, color2, Shader.TileMode.CLAMP));
        g.canvas.drawRect(x, y, x + w, y + h, paint);
    }

    static void fillAlphaGradientRect(DrawTarget g, int x, int y, int w, int h, int color1, int color2,
            int direction) {
        // Any alpha comes from color1 and color2 themselves.
        fillGradientRect(g, x, y, w, h, color1, color2, direction);
    }

    static void drawImage(DrawTarget g, Holder image, int x, int y, int anchor, boolean flag) {
        // The anchor is not applied: x, y is always the top-left corner.
        g.canvas.drawBitmap(image.wrapped.bitmap, x, y, null);
    }

    /**
     * Draws part of an image turned by a MIDP transform (0 none, 1 mirror+180, 2 mirror, 3 180,
     * 4 mirror+270, 5 90, 6 270, 7 mirror+90), its top left corner at x, y.
     */
    static void drawRegion(DrawTarget g, Holder image, int sx, int sy, int w, int h, int transform, int x, int y,
            int anchor, boolean flag) {
        Matrix matrix = new Matrix();
        // Mirrored transforms flip x first, then rotate by the table below.
        if (transform == 1 || transform == 2 || transform == 4 || transform == 7) {
            matrix.setScale(-1, 1);
        }
        // The transform must be 0 to 7; any other index throws ArrayIndexOutOfBoundsException.
        // Example: 5 turns 90 degrees clockwise.
        matrix.postRotate(new int[] {0, 180, 0, 180, 270, 90, 270, 90}[transform]);
        // createBitmap moves the turned result back to 0,0, so x, y stays its top-left corner.
        g.canvas.drawBitmap(Bitmap.createBitmap(image.wrapped.bitmap, sx, sy, w, h, matrix, false), x, y, null);
    }

    /**
     * Draws ARGB pixels; the transform is the sprite's (1 flip x, 2 flip y, 4 a quarter turn).
     */
    static void drawRGB(DrawTarget g, int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha,
            boolean flag, int transform, int unused, boolean flag2) {
        int[] pixels = new int[w * h];
        for (int j = 0; j < h; j++) {
            // The copy goes row by row because scan may be wider than w.
            System.arraycopy(rgb, offset + j * scan, pixels, j * w, w);
        }
        if (transform != 0) {
            pixels = SpriteSheet.transformRgb(pixels, w, h, transform, null);
            if ((transform & 4) != 0) {
                int t = w;
                w = h;
                h = t;
            }
        }
        // 20 is MIDP's top-left anchor.
        drawImage(g, createRGBImage(pixels, w, h, alpha), x, y, 20, flag);
    }

    static void copyChars(char[] src, int srcPos, char[] dst, int dstPos, int length) {
        System.arraycopy(src, srcPos, dst, dstPos, length);
    }

    /**
     * Text needs no shaping for the game's font, so it is drawn as it is.
     */
    static char[] prepareText(char[] text, int length, boolean flag1, boolean flag2) {
        return text;
    }

    /**
     * Inclusive corners: rectangles that share an edge intersect.
     */
    static boolean rectsIntersect(int x1, int y1, int x2, int y2, int otherX1, int otherY1, int otherX2, int otherY2) {
        // Example: (0,0,10,10) and (10,0,20,10) share x = 10, and that counts as an intersection.
        return x1 <= otherX2 && otherX1 <= x2 && y1 <= otherY2 && otherY1 <= y2;
    }

    /**
     * Grows the left, top, right, bottom bounds to take in the rectangle.
     */
    static void addToBounds(int[] bounds, int x1, int y1, int x2, int y2) {
        // Start the bounds at MAX_VALUE, MAX_VALUE, MIN_VALUE, MIN_VALUE so the first rectangle
        // sets them.
        bounds[0] = Math.min(bounds[0], x1);
        bounds[1] = Math.min(bounds[1], y1);
        bounds[2] = Math.max(bounds[2], x2);
        bounds[3] = Math.max(bounds[3], y2);
    }

    /**
     * A little-endian 16-bit value, signed.
     */
    static int readShort(byte[] data, int offset) {
        // Example: bytes 0xFF 0xFF give -1. Mask the result with 0xffff to get 65535.
        return (short) ((data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8);
    }

    static void fillArray(int[] array, int value) {
        java.util.Arrays.fill(array, value);
    }

    /**
     * Reads a pack from the assets. A pack holds a little-endian u16 entry count, then per entry
     * its type (u8) and length (u32), then the entries' bytes in the same order.
     */
    static void openPack(String name) {
        try {
            InputStream in = WrapperState.getContext().getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream. It returns 0 only for an empty buffer.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
            pack = out.toByteArray();
        } catch (Exception e) {
            debugLog("openPack " + name + ": " + e);
            // After a failed open there is no pack, so loadPackData returns null and never reads
            // an older file.
            pack = null;
        }
    }

    /**
     * An entry of the open pack, or null when it is empty or missing; lastDataType gets its type.
     */
    static byte[] loadPackData(int index) {
        // The count is unsigned, so it can be up to 65535.
        int count = pack == null ? 0 : readShort(pack, 0) & 0xffff;
        if (index >= count) {
            return null;
        }
        // Data starts after the 2-byte count and the 5-byte headers. Example: with 3 entries,
        // entry 0 starts at 17, and entry 1 starts at 17 plus entry 0's length.
        int pos = 2 + count * 5;
        for (int i = 0; i < index; i++) {
            // The +1 skips the type byte to reach the length.
            pos += readInt(2 + i * 5 + 1);
        }
        // The type is set before the empty check, so an empty entry still updates it.
        lastDataType = pack[2 + index * 5];
        int length = readInt(2 + index * 5 + 1);
        if (length == 0) {
            return null;
        }
        byte[] data = new byte[length];
        System.arraycopy(pack, pos, data, 0, length);
        return data;
    }

    private static int readInt(int offset) {
        // The low half is masked, and the high half fills bits 16 to 31. Example: bytes 1,0,0,0
        // give 1.
        return readShort(pack, offset) & 0xffff | readShort(pack, offset + 2) << 16;
    }

    static String getMimeType(int type) {
        // The type must be 0 or 1.
        return MIME_TYPES[type];
    }

    /**
     * Milliseconds since the device started, a clock that never jumps.
     */
    static long getTime() {
        return SystemClock.uptimeMillis();
    }

    /**
     * A number from min up to, but not including, max.
     */
    static int random(int min, int max) {
        // max must be above min, or nextInt throws IllegalArgumentException. Example: random(1, 7)
        // gives 1 to 6.
        return min + random.nextInt(max - min);
    }

    static int getScreenWidth() {
        return AppSettings.engine.getWidth();
    }

    static int getScreenHeight() {
        return AppSettings.engine.getHeight();
    }

    /**
     * A state the game should never reach: it is logged with where it happened, and the game goes
     * on.
     */
    static void debugBreak() {
        // The Throwable only carries the stack trace; nothing is thrown.
        Log.w(TAG, "debug break", new Throwable());
    }

    static void debugLog(String message) {
        Log.d(TAG, message);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    /**
     * Milliseconds since 1970, the clock that servers and stored expiry times share.
     */
    static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Ciphers data with AES under a key made from the given text, or from the app's own when it is
     * null; a fresh IV leads the result. The flag, true at every call, changes nothing. Returns
     * null when the cipher fails.
     */
    public static byte[] encrypt(byte[] data, String key, boolean flag) {
        try {
            byte[] iv = new byte[16];
            // A new IV on each call makes equal plaintexts cipher differently. decrypt reads the
            // IV back from the first 16 bytes.
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
            // The layout is 16 IV bytes, then the ciphertext padded to a multiple of 16.
            byte[] out = new byte[16 + body.length];
            writeBytes(out, 0, iv);
            writeBytes(out, 16, body);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reverses encrypt; null when data is missing or was not ciphered under this key.
     */
    public static byte[] decrypt(byte[] data, String key, boolean flag) {
        try {
            byte[] iv = new byte[16];
            // When data is null or shorter than 16 bytes, this throws and the catch returns null.
            readBytes(data, 0, iv);
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // The key is the first 16 bytes of the text's SHA-256, so it is AES-128. With a null key
        // the text of TAG is used, so renaming TAG changes that key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest((key == null ? TAG : key).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(hash, 0, 16, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static String encode(byte[] data) {
        // NO_WRAP keeps the text on one line.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decode(String text) throws IOException {
        try {
            return Base64.decode(text, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // Malformed Base64 surfaces as an IOException, like other read failures.
            throw new IOException(e.toString());
        }
    }

    /**
     * This is shared: a reset anywhere starts the sum over for every caller.
     */
    private static final CRC32 checksum = new CRC32();

    static void resetChecksum() {
        checksum.reset();
    }

    static void updateChecksum(String data, String encoding) throws UnsupportedEncodingException {
        checksum.update(data.getBytes(encoding));
    }

    /**
     * The CRC-32 of what was added since the reset, in hex.
     */
    static String getChecksum() {
        // There are no leading zeros. For example, a CRC of 0x0000abcd gives "abcd".
        return Long.toHexString(checksum.getValue());
    }

    static int readInt(byte[] data, int offset) {
        return StorageUtils.readInt(data, offset);
    }

    static void writeInt(byte[] data, int offset, int value) {
        // StorageUtils takes the value first.
        StorageUtils.writeInt(value, data, offset);
    }

    /**
     * Fills dst from src at offset.
     */
    static void readBytes(byte[] src, int offset, byte[] dst) {
        // This reads exactly dst.length bytes; fewer left after offset throws.
        System.arraycopy(src, offset, dst, 0, dst.length);
    }

    static void writeBytes(byte[] dst, int offset, byte[] src) {
        System.arraycopy(src, 0, dst, offset, src.length);
    }

    /**
     * A record in the app's private files, or null when there is none.
     */
    static byte[] loadRecord(String name) {
        return StorageUtils.readInternalFile(name);
    }

    static void saveRecord(String name, byte[] data) throws IOException {
        if (!StorageUtils.writeInternalFile(name, data)) {
            // A false from StorageUtils becomes an exception, so a failed save cannot go
            // unnoticed.
            throw new IOException("record " + name + " not saved");
        }
    }

    static void deleteRecord(String name) {
        StorageUtils.deleteInternalFile(name);
    }

    /**
     * The parts of a URL "protocol://host[:port]/file": the port is null when it has none, and the
     * file is the path and query, "/" when empty.
     */
    static String getUrlProtocol(String url) {
        // A URL without "://" throws, since indexOf gives -1.
        return url.substring(0, url.indexOf("://"));
    }

    static String getUrlHost(String url) {
        String host = urlAuthority(url);
        return host.indexOf(':') < 0 ? host : host.substring(0, host.indexOf(':'));
    }

    static String getUrlPort(String url) {
        String host = urlAuthority(url);
        return host.indexOf(':') < 0 ? null : host.substring(host.indexOf(':') + 1);
    }

    static String getUrlFile(String url) {
        String rest = url.substring(url.indexOf("://") + 3);
        int end = rest.indexOf('/') < 0 ? rest.length() : rest.indexOf('/');
        return end == rest.length() ? "/" : rest.substring(end);
    }

    private static String urlAuthority(String url) {
        String rest = url.substring(url.indexOf("://") + 3);
        return rest.indexOf('/') < 0 ? rest : rest.substring(0, rest.indexOf('/'));
    }

    /**
     * Call tracing and memory checks belong to debug builds; this one does neither.
     */
    static void traceCall() {
    }

    static void checkMemory() {
    }
}
