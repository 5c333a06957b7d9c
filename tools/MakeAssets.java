import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import java.util.List;

/**
 * Writes the data packs src/main/assets/sprites, level and sounds (see the README):
 * java -Djava.awt.headless=true tools/MakeAssets.java src/main/assets
 */
public class MakeAssets {
    /**
     * Little-endian byte writer: each value is cut to its low 8, 16 or 32 bits, so u16(0x05DF)
     * writes DF 05 and u16(-1) writes FF FF.
     */
    static class Buf {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        Buf u8(int v) { o.write(v & 0xff); return this; }
        Buf u16(int v) { u8(v); u8(v >> 8); return this; }
        Buf u32(int v) { u16(v); u16(v >> 16); return this; }
        Buf bytes(byte[] b) { o.write(b, 0, b.length); return this; }
        byte[] get() { return o.toByteArray(); }
    }

    // module: kind 'R' rect(color,w,h), 'T' triangle(color,ax,ay,bx,by), 'E' ellipse(color,w,h), 'M' marker(w,h), 'I' image(w,h,pixels)
    static class Sprite {
        List<Object[]> modules = new ArrayList<>();
        List<int[]> fms = new ArrayList<>();      // module, x, y, flags
        List<int[]> frames = new ArrayList<>();   // count, first
        List<int[]> afs = new ArrayList<>();      // frame, time, dx, dy, flags
        List<int[]> anims = new ArrayList<>();    // length, first
        int[][] palettes = {{0xFF000000}};
        int module(Object... m) { modules.add(m); return modules.size() - 1; }
        /**
         * A frame's parts go onto fms in one run, so (count, first) finds them. The count is
         * written as one byte, so a frame has at most 255 parts.
         */
        int frame(int[]... parts) { frames.add(new int[] {parts.length, fms.size()}); fms.addAll(Arrays.asList(parts)); return frames.size() - 1; }
        int af(int frame, int time) { afs.add(new int[] {frame, time, 0, 0, 0}); return afs.size() - 1; }
        void anim(int length, int first) { anims.add(new int[] {length, first}); }

        /**
         * The field widths below set the limits. Module indices, part and animation counts, times
         * and offsets are one byte. Positions are 16-bit, so a negative offset is written in two's
         * complement (-20 is FFEC).
         */
        byte[] bytes() {
            Buf b = new Buf();
            b.u16(0x05DF).u32(0x1000000 | 0x1000 | 0x400);
            b.u16(modules.size());
            for (Object[] m : modules) {
                char k = (Character) m[0];
                if (k == 'R') b.u8(0xFE).u32((Integer) m[1]).u8((Integer) m[2]).u8((Integer) m[3]);
                if (k == 'E') b.u8(0xFB).u32((Integer) m[1]).u8((Integer) m[2]).u8((Integer) m[3]).u16(0).u16(360);
                if (k == 'T') b.u8(0xF9).u32((Integer) m[1]).u16((Integer) m[2]).u16((Integer) m[3]).u16((Integer) m[4]).u16((Integer) m[5]);
                if (k == 'M') b.u8(0xFD).u8((Integer) m[1]).u8((Integer) m[2]);
                if (k == 'I') b.u8(0x00).u8((Integer) m[1]).u8((Integer) m[2]);
            }
            b.u16(fms.size());
            for (int[] f : fms) b.u8(f[0]).u16(f[1]).u16(f[2]).u8(f[3]);
            b.u16(frames.size());
            for (int[] f : frames) b.u8(f[0]).u16(f[1]);
            b.u16(afs.size());
            for (int[] a : afs) b.u8(a[0]).u8(a[1]).u8(a[2]).u8(a[3]).u8(a[4]);
            b.u16(anims.size());
            for (int[] a : anims) b.u8(a[0]).u16(a[1]);
            // Only the first palette's length is written, so every palette must hold as many
            // colours as palettes[0].
            b.u16(0x8888).u8(palettes.length).u8(palettes[0].length);
            for (int[] p : palettes) for (int c : p) b.u32(c);
            b.u16(0x5602);
            // Every module gets a pixel block, empty unless it is an image, so the blocks line up
            // with module indices.
            for (Object[] m : modules) {
                byte[] px = (Character) m[0] == 'I' ? (byte[]) m[3] : new byte[0];
                b.u16(px.length).bytes(px);
            }
            return b.get();
        }
    }

    static int[] fm(int module, int x, int y) { return new int[] {module, x, y, 0}; }

    /**
     * Both frames put the rectangle's bottom centre on the origin; frame 1 lifts it 6 pixels.
     */
    static Sprite character(int color, int w, int h) {
        Sprite s = new Sprite();
        int m = s.module('R', color, w, h);
        s.frame(fm(m, -w / 2, -h));
        s.frame(fm(m, -w / 2, -h - 6));
        // Animation frames 0 and 1 show frames 1 and 0 for 3 each; animation frame 2 holds frame 0
        // for 8.
        s.af(1, 3); s.af(0, 3); s.af(0, 8);
        // Animations 0, 1 and 14 to 17 use the two-step bob, the other twelve the still animation
        // frame 2.
        for (int a = 0; a < 18; a++) {
            if (a == 0 || a == 1 || a >= 14) s.anim(2, 0); else s.anim(1, 2);
        }
        return s;
    }

    /**
     * Layout: the count, then a type byte and 32-bit length per entry, then the bodies back to
     * back. A null entry has length 0 and no body, so the 177 sheet slots keep their indices.
     */
    static byte[] pack(List<byte[]> entries, List<Integer> types) {
        Buf b = new Buf();
        b.u16(entries.size());
        for (int i = 0; i < entries.size(); i++) b.u8(types.get(i)).u32(entries.get(i) == null ? 0 : entries.get(i).length);
        for (byte[] e : entries) if (e != null) b.bytes(e);
        return b.get();
    }

    static final int W = 9, H = 9, HW = 64, HH = 32;
    /**
     * Isometric centre of a cell on 128x64 tiles. The H * HW shift keeps x positive, since gx - gy
     * is at least -(H - 1). For example, px(2, 4) = 576 - 128 = 448 and py(2, 4) = 6 * 32 + 32 =
     * 224.
     */
    static int px(int gx, int gy) { return H * HW + (gx - gy) * HW; }
    static int py(int gx, int gy) { return (gx + gy) * HH + HH; }

    public static void main(String[] args) throws Exception {
        String out = args[0];
        byte[][] sheets = new byte[177][];

        Sprite tiles = new Sprite();
        int r = tiles.module('R', 0xFF9CCC65, 128, 64);
        int t1 = tiles.module('T', 0xFF7CB342, 64, -32, 128, 0);
        int t2 = tiles.module('T', 0xFF7CB342, 64, 32, 128, 0);
        tiles.frame(fm(r, 0, 0), fm(t1, 0, 32), fm(t2, 0, 32));
        sheets[0] = tiles.bytes();

        sheets[1] = character(0xFF1E63D6, 40, 80).bytes();
        sheets[2] = character(0xFFF57C00, 36, 70).bytes();

        Sprite object = new Sprite();
        int off = object.module('R', 0xFF8E8E8E, 60, 50);
        int on = object.module('R', 0xFFFFD54F, 60, 50);
        object.frame(fm(off, -30, -50));
        object.frame(fm(on, -30, -50));
        sheets[3] = object.bytes();

        Sprite blocker = new Sprite();
        blocker.frame(fm(blocker.module('R', 0xFF5D4037, 80, 48), -40, -36));
        sheets[4] = blocker.bytes();

        Sprite marker = new Sprite();
        int e = marker.module('E', 0xFF33691E, 48, 20);
        marker.frame(fm(e, -24, -10));
        marker.frame(fm(e, -24, -10));
        sheets[59] = marker.bytes();

        Sprite overlay = new Sprite();
        overlay.frame(fm(overlay.module('T', 0xFFFFEB3B, 24, 0, 12, 16), -12, -112));
        overlay.af(0, 8);
        overlay.anim(1, 0);
        sheets[176] = overlay.bytes();

        // The font: glyphs of the machine's DejaVu Sans Bold, one image module each.
        Font font = Font.createFont(Font.TRUETYPE_FONT, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf")).deriveFont(22f);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
        int height = metrics.getAscent() + metrics.getDescent();
        Sprite text = new Sprite();
        // Index 0 is transparent in every palette and index 1 is the ink, so the same glyph pixels
        // draw in three colours.
        text.palettes = new int[][] {{0, 0xFF212121}, {0, 0xFFFFFFFF}, {0, 0xFFFFEB3B}};
        int mark = text.module('M', 0, 0);
        text.frame(fm(mark, 0, 0), fm(mark, 0, height), fm(mark, 0, height + 4));
        String chars = " ?0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        List<Short> map = new ArrayList<>();
        int n = chars.length();
        short[][] buckets = new short[n][];
        List<List<short[]>> overflow = new ArrayList<>();
        for (int i = 0; i < n; i++) overflow.add(new ArrayList<>());
        for (int i = 0; i < n; i++) {
            char c = chars.charAt(i);
            int advance = metrics.charWidth(c);
            int frame;
            if (c == ' ') {
                // The space is only the leading marker, whose x carries the advance, as in every
                // glyph frame.
                frame = text.frame(fm(mark, advance, 0));
            } else {
                BufferedImage img = new BufferedImage(advance, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = img.createGraphics();
                g.setFont(font);
                g.setColor(Color.BLACK);
                g.drawString(String.valueOf(c), 0, metrics.getAscent());
                byte[] px = new byte[advance * height];
                // One palette index per pixel: 1 where the glyph's alpha is over half, else 0.
                for (int y = 0; y < height; y++) for (int x = 0; x < advance; x++) px[y * advance + x] = (byte) ((img.getRGB(x, y) >>> 24) > 127 ? 1 : 0);
                int m = text.module('I', advance, height, px);
                frame = text.frame(fm(mark, advance, 0), fm(m, 0, 0));
            }
            short[] pair = {(short) c, (short) frame};
            // Chars hash to bucket c % n (n = 38); the first char in a bucket takes it and later
            // ones overflow. ' ' (32) takes bucket 32, so 'F' (70 % 38 = 32) overflows.
            if (buckets[c % n] == null) buckets[c % n] = pair; else overflow.get(c % n).add(pair);
        }
        map.add((short) n);
        // The map is n, then one (char, frame) pair per bucket. An empty bucket gives (0, 1),
        // frame 1 being the space's.
        for (short[] p : buckets) { map.add(p == null ? 0 : p[0]); map.add(p == null ? (short) 1 : p[1]); }
        for (int i = 0; i < n; i++) {
            if (overflow.get(i).isEmpty()) continue;
            // Then, for each bucket with overflow: the bucket index, the count and its pairs.
            map.add((short) i); map.add((short) overflow.get(i).size());
            for (short[] p : overflow.get(i)) { map.add(p[0]); map.add(p[1]); }
        }
        sheets[5] = text.bytes();

        List<byte[]> entries = new ArrayList<>();
        List<Integer> types = new ArrayList<>();
        for (byte[] s : sheets) { entries.add(s); types.add(0); }
        try (FileOutputStream f = new FileOutputStream(out + "/sprites")) { f.write(pack(entries, types)); }

        // The level: a wall across the middle, the player west of it, an NPC and an object.
        Buf header = new Buf().u16(W).u16(H);
        Buf tileData = new Buf();
        for (int i = 0; i < W * H; i++) tileData.u16(0);
        Buf grid = new Buf().u8(W).u8(H);
        byte[] cells = new byte[W * H];
        int[][] walls = {{4, 2}, {4, 3}, {4, 4}, {4, 5}, {4, 6}, {2, 7}};
        // Cells are row-major, index y * W + x, with 1 for a wall.
        for (int[] w : walls) cells[w[1] * W + w[0]] = 1;
        grid.bytes(cells);
        Buf records = new Buf();
        int[][] list = {
            {0, 124, 1, px(2, 4), py(2, 4), 1, 9, -1, 0, 0},
            {4, 123, 2, px(1, 1), py(1, 1), 2, 9, 100, 100, -1, 1, 0, 0, 0, 0},
            {2, 121, 3, px(2, 7), py(2, 7), 3, -1, 0, 2, 1, 1, 0, 0, 15, 1, 1, 0, -1, 1, 0, 0, 0},
        };
        // A record is its type byte, its field count, then each field as 16 bits, so -1 is written
        // FFFF.
        for (int[] rec : list) { records.u8(rec[0]).u8(rec.length - 1); for (int i = 1; i < rec.length; i++) records.u16(rec[i]); }
        // One record on each wall cell of column 4, rows 2 to 6.
        for (int i = 0; i < 5; i++) {
            int[] rec = {7, 120, 10 + i, px(4, 2 + i), py(4, 2 + i), 4, 0, 0, 0};
            records.u8(rec[0]).u8(rec.length - 1);
            for (int k = 1; k < rec.length; k++) records.u16(rec[k]);
        }
        Buf charMap = new Buf();
        for (short s : map) charMap.u16(s);
        List<byte[]> level = Arrays.asList(header.get(), tileData.get(), null, grid.get(), records.get(), charMap.get());
        try (FileOutputStream f = new FileOutputStream(out + "/level")) { f.write(pack(level, Arrays.asList(0, 0, 0, 0, 0, 0))); }

        // Sound 0: a 440 Hz tone of 0.2 s, 8 kHz 8-bit mono, as a wav (type 1).
        Buf samples = new Buf();
        // 1600 samples is 0.2 s at 8000 Hz. Samples are unsigned 8-bit centred on 128, so values
        // stay within 68 to 188.
        for (int i = 0; i < 1600; i++) samples.u8(128 + (int) (60 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        // The RIFF size is the 36 header bytes after it plus the 1600 data bytes. The fmt chunk
        // gives PCM, mono, 8000 Hz, 8000 bytes/s, block align 1 and 8 bits.
        Buf wav = new Buf().bytes("RIFF".getBytes()).u32(36 + 1600).bytes("WAVEfmt ".getBytes()).u32(16).u16(1).u16(1)
            .u32(8000).u32(8000).u16(1).u16(8).bytes("data".getBytes()).u32(1600).bytes(samples.get());
        try (FileOutputStream f = new FileOutputStream(out + "/sounds")) { f.write(pack(Arrays.asList(wav.get()), Arrays.asList(1))); }
    }
}
