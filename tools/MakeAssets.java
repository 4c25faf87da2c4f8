// MakeAssets: makes the game's data files and placeholder art in src/main/assets, in the layouts
// the loaders read (engine.data.*, engine.sprite.*, app.color.text.TextPainter, ...). Each
// picture is one solid shape, one colour a kind of thing, with a word where a control needs one.
//
// Run from the worktree root:   java tools/MakeAssets.java
// Needs a JDK 17 (headless java.awt + javax.imageio) and the fonts DejaVu
// (/usr/share/fonts/truetype/dejavu) and WenQuanYi Micro Hei (apt-get install fonts-wqy-microhei)
// for the Chinese glyphs of the bitmap font. Output is deterministic; rerun after changing it.

import java.awt.*;
import java.awt.image.*;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

public class MakeAssets {
    /**
     * Every output path is resolved against this relative directory, so where the files land
     * depends on the working directory the tool starts in.
     */
    static final Path ROOT = Paths.get("src/main/assets");
    /**
     * Filled by Bin.utf and by captions while files are written, and read by bitmapFont; a
     * character added after bitmapFont has run gets no glyph. Duplicates collapse, so each
     * character gives exactly one glyph.
     */
    static final Set<Character> USED = new TreeSet<>(); // every character of every string written
    static final String FONTS = "/usr/share/fonts/truetype/";

    /**
     * Several steps share the static UI, UI_SHEET, UI_SEQ, LAYERS and USED, which fill up as they
     * run, so a second pass in one JVM would find them already filled. The one order that matters
     * across steps is bitmapFont after every writer of USED.
     */
    public static void main(String[] args) throws Exception {
        // Set before any image or graphics context is made; the two static fonts WORD and TITLE
        // are already loaded at class initialisation, before this line runs.
        System.setProperty("java.awt.headless", "true");
        uiLayoutAndPack();
        menuBackdrop();
        images();
        gameData();
        levelAssetsHeader();
        texts();
        quests();
        sounds();
        // Phase 2: a new game, the level select, loading and gameplay.
        gameImages();
        orders();
        animationsAndAtoms();
        mapConfig();
        levels();
        bitmapFont(); // last: it holds every character the files above use
    }

    // ---------------------------------------------------------------- writers

    /** Big-endian writer (DataOutputStream); utf() is writeUTF's modified UTF-8. */
    static class Bin extends DataOutputStream {
        /**
         * All writes go to an in-memory buffer, which bytes() reads back through the inherited out
         * field; nothing touches disk until save.
         */
        Bin() { super(new ByteArrayOutputStream()); }
        interface W { void run() throws IOException; }
        /**
         * Runs one write and turns its IOException into an UncheckedIOException, so every writer
         * returns this and calls chain, as in new Bin().b(1).s(0, 0).
         */
        Bin w(W w) { try { w.run(); } catch (IOException e) { throw new UncheckedIOException(e); } return this; }
        /**
         * DataOutputStream keeps only the low 8 bits of each value here and the low 16 in s, so
         * b(-1) writes 0xff and s(-1) writes 0xffff; out-of-range values wrap silently rather than
         * fail.
         */
        Bin b(int... v) { return w(() -> { for (int x : v) writeByte(x); }); }
        Bin s(int... v) { return w(() -> { for (int x : v) writeShort(x); }); }
        Bin i(int... v) { return w(() -> { for (int x : v) writeInt(x); }); }
        Bin l(long v) { return w(() -> writeLong(v)); }
        Bin raw(byte[] d) { return w(() -> write(d)); }
        /**
         * Records every character in USED before writing, so each string stored this way gets a
         * glyph in fontLib.bin; writeUTF prefixes an unsigned 16-bit byte length and fails
         * (wrapped by w) past 65535 encoded bytes.
         */
        Bin utf(String t) { for (char c : t.toCharArray()) USED.add(c); return w(() -> writeUTF(t)); }
        byte[] bytes() { return ((ByteArrayOutputStream) out).toByteArray(); }
        void save(String name) { MakeAssets.save(name, bytes()); }
    }

    /**
     * Stores under the name MidpDevice.openAsset looks for: leading '/' dropped, ".a_b" added to a
     * name without a dot, the second dot removed from a name with two or more.
     */
    static void save(String name, byte[] data) {
        // Worked examples: "/res/ui.map" becomes "res/ui.map"; a dotless "res/x" becomes
        // "res/x.a_b"; "a.b.c" becomes "a.bc" and "a.b.c.d" becomes "a.bc.d". Dots are counted
        // over the whole path, directory names included, and only the second one is removed.
        name = name.replaceFirst("^/+", "");
        int dot = name.indexOf('.');
        if (dot < 0) name += ".a_b";
        else if (name.indexOf('.', dot + 1) > 0) { int d2 = name.indexOf('.', dot + 1); name = name.substring(0, d2) + name.substring(d2 + 1); }
        try {
            Path p = ROOT.resolve(name);
            Files.createDirectories(p.getParent());
            // Files.write with no options creates or truncates, so a rerun overwrites each file in
            // place.
            Files.write(p, data);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        // Prints the name after rewriting, not the one passed in, so the listing shows the stored
        // file.
        System.out.printf("%7d  %s%n", data.length, name);
    }

    // ---------------------------------------------------------------- pictures

    static Font font(String file, float size) {
        // createFonts returns every face in the file (a .ttc collection holds several) and the
        // first is taken; deriveFont sets the size in points. Any failure is rethrown with the
        // file name; for WORD and TITLE that happens during class initialisation, so a missing
        // font stops the tool before main runs.
        try { return Font.createFonts(new File(FONTS + file))[0].deriveFont(size); }
        catch (Exception e) { throw new RuntimeException(file, e); }
    }
    static final Font WORD = font("dejavu/DejaVuSans-Bold.ttf", 11);
    static final Font TITLE = font("dejavu/DejaVuSans-Bold.ttf", 20);

    /** One solid rectangle (rgb, or transparent when rgb < 0) with an optional centred word. */
    static BufferedImage box(int w, int h, int rgb, String word, int wordRgb, Font f) {
        // TYPE_INT_ARGB starts with every pixel fully transparent, which is why rgb < 0 just skips
        // the fill; new Color(int) ignores the top byte, so any non-negative rgb gives an opaque
        // fill.
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        if (rgb >= 0) { g.setColor(new Color(rgb)); g.fillRect(0, 0, w, h); }
        if (word != null) text(g, word, 0, 0, w, h, wordRgb, f);
        g.dispose();
        return im;
    }
    static BufferedImage box(int w, int h, int rgb, String word) { return box(w, h, rgb, word, 0xffffff, WORD); }

    /** Draws text centred in a rectangle, without anti-aliasing, so pictures keep few colours. */
    static void text(Graphics2D g, String s, int x, int y, int w, int h, int rgb, Font f) {
        g.setFont(f);
        g.setColor(new Color(rgb));
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        FontMetrics m = g.getFontMetrics();
        // Centres across by the measured advance and down by the line height, then adds the ascent
        // because drawString takes a baseline. Example: in a 76 x 22 button a word measuring 36 px
        // starts 20 px in.
        g.drawString(s, x + (w - m.stringWidth(s)) / 2, y + (h - m.getHeight()) / 2 + m.getAscent());
    }

    /** PNG bytes, palette-indexed when the picture has at most 256 colours. */
    static byte[] png(BufferedImage src) {
        int w = src.getWidth(), h = src.getHeight();
        // Collects the distinct ARGB values in first-seen order, each taking the next index, so
        // the map is both the palette and the pixel-to-index table. A one-word button has two
        // entries: its fill and its word colour.
        int[] px = src.getRGB(0, 0, w, h, null, 0, w);
        LinkedHashMap<Integer, Integer> pal = new LinkedHashMap<>();
        for (int p : px) pal.putIfAbsent(p, pal.size());
        BufferedImage im = src;
        if (pal.size() <= 256) {
            int[] cmap = pal.keySet().stream().mapToInt(Integer::intValue).toArray();
            // hasAlpha true with no transparent index (-1) keeps each palette entry's own alpha,
            // so the transparent pixels of a box with rgb < 0 stay transparent after indexing.
            im = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED,
                    new IndexColorModel(8, cmap.length, cmap, 0, true, -1, DataBuffer.TYPE_BYTE));
            byte[] d = ((DataBufferByte) im.getRaster().getDataBuffer()).getData();
            // This indexed image holds one byte per pixel in the same row-major order as px, so
            // index k matches pixel k; the int cast unboxes before narrowing, so indices 128-255
            // become negative bytes with the right bits.
            for (int k = 0; k < px.length; k++) d[k] = (byte) (int) pal.get(px[k]);
        }
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // With more than 256 colours the original ARGB image is written unchanged.
        try { ImageIO.write(im, "png", o); } catch (IOException e) { throw new UncheckedIOException(e); }
        return o.toByteArray();
    }
    static void savePng(String name, BufferedImage im) { save(name, png(im)); }

    /** A strip of equal cells side by side, each one solid rectangle with an optional word. */
    static BufferedImage strip(int cw, int ch, int[] rgb, String[] words, int wordRgb, Font f) {
        // The strip is cw times the number of colours wide, so words, when given, needs at least
        // as many entries as rgb; a cell with rgb < 0 stays transparent, which the digit strips
        // use to keep only the glyphs.
        BufferedImage im = new BufferedImage(cw * rgb.length, ch, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        for (int k = 0; k < rgb.length; k++) {
            if (rgb[k] >= 0) { g.setColor(new Color(rgb[k])); g.fillRect(k * cw, 0, cw, ch); }
            if (words != null) text(g, words[k], k * cw, 0, cw, ch, wordRgb, f);
        }
        g.dispose();
        return im;
    }

    // ---------------------------------------------------------------- sprite data

    /**
     * An atom (SpriteFrame.read): not compact, one (w,h) size and one (x,y) place in the sheet per
     * part, no palette variants (columns 0, rows 0), then the PNG. Parts are shelf-packed.
     */
    static class Sheet {
        final List<BufferedImage> parts = new ArrayList<>();
        /**
         * Maps a key to its part index, so a part requested again under the same key is reused;
         * add(BufferedImage) bypasses it and always appends.
         */
        final Map<String, Integer> keys = new HashMap<>();
        int add(String key, java.util.function.Supplier<BufferedImage> make) {
            // make runs only for a new key; the index returned is the part's position in parts,
            // the pair number refs point at.
            return keys.computeIfAbsent(key, k -> { parts.add(make.get()); return parts.size() - 1; });
        }
        int add(BufferedImage im) { parts.add(im); return parts.size() - 1; }
        byte[] atom() {
            // The sheet is at least 256 wide, wider only when one part is; parts go left to right,
            // and a part that would pass the right edge opens a new shelf below the tallest part
            // of the current one. Example from menuBackdrop: width 400, the 400 x 240 backdrop at
            // (0, 0), the first 200 x 36 title wraps to (0, 240), the second fits at (200, 240),
            // giving a 400 x 276 sheet.
            int width = 256, x = 0, y = 0, row = 0;
            for (BufferedImage p : parts) width = Math.max(width, p.getWidth());
            int[][] at = new int[parts.size()][];
            for (int k = 0; k < parts.size(); k++) {
                BufferedImage p = parts.get(k);
                if (x + p.getWidth() > width) { x = 0; y += row; row = 0; }
                at[k] = new int[] {x, y};
                x += p.getWidth();
                row = Math.max(row, p.getHeight());
            }
            // Math.max(1, ...) keeps the height positive when there are no parts, since
            // BufferedImage rejects a zero height.
            BufferedImage sheet = new BufferedImage(width, Math.max(1, y + row), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = sheet.createGraphics();
            for (int k = 0; k < parts.size(); k++) g.drawImage(parts.get(k), at[k][0], at[k][1], null);
            g.dispose();
            // The leading 0 byte is the not-compact flag; the part count, sizes and places are all
            // 16-bit shorts.
            Bin b = new Bin().b(0).s(parts.size());
            for (BufferedImage p : parts) b.s(p.getWidth(), p.getHeight());
            for (int[] a : at) b.s(a[0], a[1]);
            byte[] png = png(sheet);
            // b(0) and s(0) are the empty palette-variant columns and rows; the PNG follows after
            // its own int length.
            return b.b(0).s(0).i(png.length).raw(png).bytes();
        }
    }

    /** An animation set (SpriteData.read): banks, refs, images of draw ops, sequences, boxes. */
    static class Anim {
        /**
         * Every index the builder methods return is a position in one of these lists, and body
         * writes the lists in order, so an index only has meaning inside this set.
         */
        final List<Integer> banks = new ArrayList<>();
        final List<Integer> refs = new ArrayList<>();
        final List<int[]> imageBoxes = new ArrayList<>(); // {collision box, attack box}
        final List<int[][]> images = new ArrayList<>();   // draw ops {transform, ref, dx, dy}
        final List<int[][]> seqs = new ArrayList<>();     // frames {image, duration, events}
        final List<Integer> seqInfo = new ArrayList<>();
        /**
         * uBoxes, vBoxes and infos start with one all-zero entry, so index 0 always names a zero
         * box or row and box() returns indices from 1; callers pass 0 for an image without an
         * attack box.
         */
        final List<int[]> uBoxes = new ArrayList<>(List.of(new int[4]));
        final List<int[]> vBoxes = new ArrayList<>(List.of(new int[4]));
        final List<int[]> infos = new ArrayList<>(List.of(new int[5]));

        /**
         * The bank, an index into banks, goes in the high 16 bits and the part's pair below;
         * AnimSet keeps its own atom id as bank 0.
         */
        int ref(int bank, int pair) { refs.add(bank << 16 | pair); return refs.size() - 1; }
        int image(int u, int v, int[]... ops) { imageBoxes.add(new int[] {u, v}); images.add(ops); return images.size() - 1; }
        int seq(int info, int[]... frames) { seqs.add(frames); seqInfo.add(info); return seqs.size() - 1; }
        /**
         * A one-frame sequence: the image for 1 tick, no events, info row 0.
         */
        int still(int image) { return seq(0, new int[] {image, 1, 0}); }
        int box(List<int[]> boxes, int... ltrb) { boxes.add(ltrb); return boxes.size() - 1; }

        byte[] body() {
            Bin b = new Bin().s(banks.size());
            for (int a : banks) b.s(a);
            for (int a : banks) b.b(0);
            b.s(refs.size());
            for (int r : refs) b.i(r);
            b.s(images.size());
            // Each image's collision and attack box indices are written as single bytes, so an
            // index above 255 would wrap.
            for (int[] u : imageBoxes) b.b(u[0], u[1]);
            int ops = 0;
            // The per-image op counts come first as bytes, then their total as a short, then every
            // op of every image in one flat run.
            for (int[][] im : images) { b.b(im.length); ops += im.length; }
            b.s(ops);
            // Packs a draw op into one int: 3 bits transform, 10 bits ref, then 9 bits each for dx
            // and dy in two's complement, so refs stop at 1023 and offsets must lie in -256..255.
            // Example: {0, 5, -10, -22} gives 5 << 18 | 502 << 9 | 490.
            for (int[][] im : images)
                for (int[] o : im) b.i((o[0] & 7) << 28 | (o[1] & 0x3ff) << 18 | (o[2] & 0x1ff) << 9 | (o[3] & 0x1ff));
            b.s(seqs.size());
            for (int k : seqInfo) b.b(k);
            int frames = 0;
            for (int[][] s : seqs) { b.b(s.length); frames += s.length; }
            b.s(frames);
            // A frame's image (low 10 bits) and duration (above them) share one short, so
            // durations stay below 64 ticks; events take the second short. Example: image 3 for 12
            // ticks gives 3 | 12 << 10 = 12291.
            for (int[][] s : seqs) for (int[] f : s) b.s(f[0] | f[1] << 10, f[2]);
            b.s(uBoxes.size(), vBoxes.size());
            for (int[] x : uBoxes) b.s(x);
            for (int[] x : vBoxes) b.s(x);
            b.s(infos.size());
            // Info rows go out as bytes, so speeds such as the jump's -6 must stay within
            // -128..127.
            for (int[] x : infos) b.b(x);
            return b.bytes();
        }
    }

    /**
     * A pack (LevelAssets.loadBatch): animation count, atom count, animation offsets (from the end
     * of their table), animation bodies, atom offsets, atom bodies.
     */
    static byte[] pack(List<byte[]> anims, List<byte[]> atoms) {
        // Both halves use the same layout: an int 0, then the running end of each body, then the
        // bodies. Example: animation bodies of 40 and 60 bytes give offsets 0, 40, 100, so entry k
        // spans offset k to offset k + 1.
        Bin b = new Bin().s(anims.size(), atoms.size());
        for (List<byte[]> part : List.of(anims, atoms)) {
            int off = 0;
            b.i(0);
            for (byte[] x : part) b.i(off += x.length);
            for (byte[] x : part) b.raw(x);
        }
        return b.bytes();
    }

    // ---------------------------------------------------------------- UI layout (UiLayout)

    // Colours: one a kind of element, and a second one for a control's other state.
    static final int BUTTON = 0x2d5a8c, BUTTON_ON = 0xe0902a, PANEL = 0x1e2a38, BAR = 0x3c4f66,
            TOGGLE_IDLE = 0x4a4a4a, TOGGLE_ON = 0x2e9e44, TOGGLE_OFF = 0xb83232, BANNER = 0x101820,
            WHITE = 0xffffff, GREY = 0xb0b0b0;

    /**
     * UI_SHEET is the one atom for every UI look, UI the single animation set whose still
     * sequences show them, UI_SEQ the sequence per look key so identical looks share one, and
     * LAYERS the 32 layers of ui.map. All fill up as the layer methods run and are written once,
     * by uiLayoutAndPack.
     */
    static final Sheet UI_SHEET = new Sheet();
    static final Anim UI = new Anim();
    static final Map<String, Integer> UI_SEQ = new HashMap<>();
    static final short[][][] LAYERS = new short[32][][];

    /** The look of one state: a solid rectangle, with a word when it is a control. */
    record Look(int rgb, String word, int wordRgb) {}
    static Look look(int rgb) { return new Look(rgb, null, 0); }
    static Look look(int rgb, String word) { return new Look(rgb, word, WHITE); }
    static Look look(int rgb, String word, int wordRgb) { return new Look(rgb, word, wordRgb); }

    static int uiSeq(int w, int h, Look l) {
        // A null look gives -1, stored as the element's look; text-only and invisible elements are
        // made this way.
        if (l == null) return -1;
        // Look is a record, so its toString lists rgb, word and wordRgb and equal looks give equal
        // keys; the size is part of the key, so one look at two sizes is two pictures. The draw op
        // puts the part's top-left at minus half its size, centring it on the origin.
        String key = w + "x" + h + ":" + l;
        return UI_SEQ.computeIfAbsent(key, k -> {
            BufferedImage im = box(w, h, l.rgb, l.word, l.wordRgb, WORD);
            int pair = UI_SHEET.add(key, () -> im);
            return UI.still(UI.image(0, 0, new int[] {0, UI.ref(0, pair), -w / 2, -h / 2}));
        });
    }

    /**
     * Element idx of a layer: 18 shorts, [2] tile set 0, [3] look, [9..12] x y w h, [16] other look.
     * Given here in screen pixels (400x240); stored in the 176x208 layout, which the game shows
     * moved by (112, 16).
     */
    static void el(int layer, int idx, int x, int y, int w, int h, Look look, Look other) {
        // Example: BACK_X, BACK_Y (168, 214) is stored as (56, 198). Columns not set here, [2] the
        // tile set among them, stay 0; with other null both looks are the same sequence.
        short[] e = new short[18];
        e[3] = (short) uiSeq(w, h, look);
        e[16] = other == null ? e[3] : (short) uiSeq(w, h, other);
        e[9] = (short) (x - 112); e[10] = (short) (y - 16); e[11] = (short) w; e[12] = (short) h;
        LAYERS[layer][idx] = e;
    }
    static void el(int layer, int idx, int x, int y, int w, int h, Look look) { el(layer, idx, x, y, w, h, look, null); }
    /** A button: a word on one colour, the other look when pressed or chosen. */
    static void button(int layer, int idx, int x, int y, int w, int h, String word) {
        // The pressed look repeats the word in colour 0 on BUTTON_ON.
        el(layer, idx, x, y, w, h, look(BUTTON, word), look(BUTTON_ON, word, 0));
    }

    /** Unused elements sit far off screen, so no tap reaches them and nothing is drawn. */
    static void layer(int layer, int count) {
        // Every index first gets an empty element at (-1000, -1000), stored as (-1112, -1016),
        // with look -1; the screen methods then overwrite the indexes they use. counts[layer] must
        // exceed the highest index a method writes, or el throws ArrayIndexOutOfBoundsException.
        LAYERS[layer] = new short[count][];
        for (int k = 0; k < count; k++) el(layer, k, -1000, -1000, 0, 0, null);
    }

    /**
     * ui.map (UiLayout.load): no names, 32 layers of 18-short entries. ui.pack: tile set 0 holds
     * one still sequence per distinct look; tile set 1 is one empty sequence.
     */
    static void uiLayoutAndPack() {
        // How many elements each layer has (the highest index the screens use, plus one).
        int[] counts = {9, 32, 37, 38, 8, 11, 38, 4, 39, 11, 3, 1, 7, 1, 43, 6, 12, 3, 4, 11, 1, 1, 11, 1, 1, 6, 1, 5, 1, 1, 1, 7};
        // Example: layer 8, the HUD, gets 39 entries for its highest index 37; layer 14, the NPC
        // shop, 43 for index 42.
        for (int k = 0; k < 32; k++) layer(k, counts[k]);
        // Order matters where two methods write one slot: resultAndShopLayers runs after
        // dialogLayers and replaces layer 22 element 1, the plain panel, with the captioned one.
        mainMenuLayer();
        optionsLayer();
        messageLayer();
        levelSelectLayer();
        hudLayer();
        dialogLayers();
        pauseLayers();
        purchaseLayer();
        pausePages();
        resultAndShopLayers();

        // s(0) for no names, s(32) for the layer count, which matches LAYERS since every layer is
        // written.
        Bin map = new Bin().s(0).s(32);
        for (short[][] layer : LAYERS) {
            map.s(layer.length);
            // Each entry goes out as its 18 shorts, widened by toInts because Bin.s takes ints.
            for (short[] e : layer) map.s(toInts(e));
        }
        map.save("/res/ui.map");
        // The bank is added and body() called only after every layer method, because each uiSeq,
        // uiPicture and purchaseLayer call adds to UI and UI_SHEET; a look made after this point
        // would be missing from ui.pack.
        UI.banks.add(0);
        Anim empty = new Anim();
        // Tile set 1: one still sequence of an image with no draw ops, and no bank.
        empty.still(empty.image(0, 0));
        save("/res/ui.pack", pack(List.of(UI.body(), empty.body()), List.of(UI_SHEET.atom())));
    }

    /**
     * Sign-extends each short; Bin.s writes the low 16 bits back, so negative positions such as
     * -1112 round-trip unchanged.
     */
    static int[] toInts(short[] s) { int[] r = new int[s.length]; for (int k = 0; k < s.length; k++) r[k] = s[k]; return r; }

    /** Layer 4, MainMenuScreen: buttons 2 Start, 3 Help, 4 About, 5 Options, 6 More, 7 Exit. */
    static void mainMenuLayer() {
        String[] words = {"Start", "Help", "About", "Options", "More", "Exit"};
        // Buttons step 26 px down from y 52: Start at (162, 52), stored as (50, 36), and Exit at y
        // 182.
        for (int k = 0; k < 6; k++) button(4, 2 + k, 162, 52 + k * 26, 76, 22, words[k]);
    }

    /**
     * Layer 5, OptionsPage: 0 panel, 1 title, 2/3 row labels, 5/6 music On/Off and 7/8 sound
     * On/Off (the chosen one shows its other look: On green, Off red), 9 Back. Layer 6 element 3,
     * the level select's Back, is in the same place: MainMenuScreen closes the options with it.
     */
    static void optionsLayer() {
        el(5, 0, 130, 48, 140, 160, look(PANEL)); // covers the menu's buttons
        el(5, 1, 130, 48, 140, 22, look(BAR, "Options"));
        el(5, 2, 136, 90, 52, 22, look(PANEL, "Music", GREY));
        el(5, 3, 136, 124, 52, 22, look(PANEL, "Sound", GREY));
        String[] words = {"On", "Off", "On", "Off"};
        // k % 2 picks the column (x 192 or 230) and the chosen colour, green for On and red for
        // Off; k / 2 picks the row (y 90 or 124). Element 4 is not set and stays off screen.
        for (int k = 0; k < 4; k++)
            el(5, 5 + k, 192 + (k % 2) * 38, 90 + (k / 2) * 34, 34, 22, look(TOGGLE_IDLE, words[k], GREY),
                    look(k % 2 == 0 ? TOGGLE_ON : TOGGLE_OFF, words[k]));
        button(5, 9, BACK_X, BACK_Y, 64, 22, "Back");
    }
    static final int BACK_X = 168, BACK_Y = 214;

    /** Layer 10, SceneBase's queued messages: 1 the banner (one frame, so available at once), 2 the text. */
    static void messageLayer() {
        el(10, 1, 120, 18, 160, 20, look(BANNER));
        // No look: the element only gives the message text its place.
        el(10, 2, 120, 21, 160, 14, null);
    }

    /**
     * Layer 6, LevelSelectScreen: 0 a panel behind the level buttons (paintContent draws it again
     * over the chapter picture, so it stays clear of it), 1 backdrop (left out when the layer is
     * drawn again over the chapter picture), 2 title, 3 Back, 4-8 chapter tabs (other look =
     * chosen), 9-13 level buttons (first look locked, other look open), 16-30 three stars per
     * level (first look earned, other look not), 37 where the chapter picture goes.
     */
    static void levelSelectLayer() {
        el(6, 0, 206, 50, 184, 162, look(PANEL));
        el(6, 1, 0, 0, 400, 240, look(0x1b2430));
        el(6, 2, 0, 0, 400, 22, look(BAR, "Select a level"));
        button(6, 3, BACK_X, BACK_Y, 64, 22, "Back");
        // Tabs step 76 px from x 16, each 68 wide, so the fifth starts at x 320.
        for (int k = 0; k < 5; k++) button(6, 4 + k, 16 + k * 76, 28, 68, 20, "Ch " + (k + 1));
        // Level row k sits at y 56 + 30k, its three stars at index 16 + 3k + star and x 332 + 14
        // star. Example: level 2's first star is element 19 at (332, 94). Indexes 14, 15 and 31-36
        // are not set.
        for (int k = 0; k < 5; k++) {
            el(6, 9 + k, 214, 56 + k * 30, 110, 24, look(TOGGLE_IDLE, "Level " + (k + 1) + " locked", GREY),
                    look(BUTTON, "Level " + (k + 1)));
            for (int star = 0; star < 3; star++)
                el(6, 16 + k * 3 + star, 332 + star * 14, 64 + k * 30, 10, 10, look(0xffd000), look(0x404040));
        }
        // Only a place for the chapter picture, so no look.
        el(6, 37, 16, 56, 180, 140, null);
    }

    /**
     * Layer 8, HudScene: 1 the corner that opens the menu, 2/3 HP and SP bar areas, 5 minimap,
     * 10 hero level, 11 combo count, 12-14 message banners with their texts in 15-17, 18 stat
     * point hint, 20/21 combo panel and timer, 22 Shop, 23 Stats, 25-29 skill slots, 30 skill row,
     * 31 attack and 33-36 direction highlights (other look only), 32 finisher, 37 VIP shop.
     */
    static void hudLayer() {
        el(8, 1, 2, 2, 48, 30, look(BAR, "Menu"));
        el(8, 2, 66, 3, 78, 7, null);
        el(8, 3, 58, 15, 34, 5, null);
        el(8, 5, 322, 2, 76, 28, look(PANEL));
        el(8, 10, 4, 36, 24, 12, null);
        el(8, 11, 330, 84, 60, 16, null);
        // Banner k and its text step 18 px down from y 150; each text sits 4 px in and 1 px down
        // inside its banner.
        for (int k = 0; k < 3; k++) {
            el(8, 12 + k, 100, 150 + k * 18, 200, 16, look(BANNER));
            el(8, 15 + k, 104, 151 + k * 18, 192, 14, null);
        }
        el(8, 18, 30, 36, 30, 12, look(TOGGLE_ON, "Pts"));
        el(8, 20, 300, 52, 96, 30, look(BANNER));
        el(8, 21, 302, 76, 92, 4, null);
        button(8, 22, 362, 32, 36, 16, "Shop");
        button(8, 23, 322, 32, 38, 16, "Stats");
        for (int k = 0; k < 5; k++) el(8, 25 + k, 124 + k * 30, 212, 26, 26, look(PANEL), look(BUTTON_ON));
        button(8, 30, 276, 212, 26, 26, "1/2");
        // These elements have no first look, so they draw nothing until switched to their other
        // look; the four highlights 33-36 lie above, left of, below and right of the pad, each 12
        // x 4 or 4 x 12.
        el(8, 31, 350, 196, 40, 16, null, look(TOGGLE_OFF, "ATK"));
        el(8, 32, 300, 54, 96, 14, null, look(TOGGLE_OFF, "FINISH"));
        el(8, 33, 30, 176, 12, 4, null, look(0xffd000));
        el(8, 34, 4, 200, 4, 12, null, look(0xffd000));
        el(8, 35, 30, 236, 12, 4, null, look(0xffd000));
        el(8, 36, 66, 200, 4, 12, null, look(0xffd000));
        button(8, 37, 286, 2, 34, 18, "VIP");
    }

    /**
     * Layer 9, DialogScene dialog: 1 panel (available at once), 2/3 right/left portrait frames,
     * 4/5 speaker names, 6/7 texts beside a portrait, 8/9 portrait feet, 10 text without portrait.
     * Layer 12 choice list (1 panel, 2 title, 3-6 items), 17 story text (1 panel, 2 text),
     * 15 quest details (1 panel, 2 Accept, 3 Back, 4 text, 5 OK), 16 quest list (1 panel, 2-11
     * rows), 18 reward notice (1 panel, 2 text, 3 title), 22 level result (1 panel, 9 Levels,
     * 10 Next), 25 the info and confirm box (1 panel, 2 Yes, 3 No, 4 caption, 5 body).
     */
    static void dialogLayers() {
        el(9, 1, 0, 160, 400, 80, look(PANEL));
        el(9, 2, 334, 164, 62, 72, look(BAR));
        el(9, 3, 4, 164, 62, 72, look(BAR));
        el(9, 4, 334, 146, 62, 16, null);
        el(9, 5, 4, 146, 62, 16, null);
        // Text 6 spans x 8-328, left of the right portrait at 334; text 7 starts at x 72, right of
        // the left portrait ending at 66; text 10 spans both.
        el(9, 6, 8, 166, 320, 70, null);
        el(9, 7, 72, 166, 320, 70, null);
        el(9, 8, 4, 164, 62, 72, null);
        el(9, 9, 334, 164, 62, 72, null);
        el(9, 10, 8, 166, 384, 70, null);
        el(12, 1, 100, 40, 200, 150, look(PANEL));
        el(12, 2, 100, 40, 200, 22, look(BAR));
        for (int k = 0; k < 4; k++) el(12, 3 + k, 110, 70 + k * 28, 180, 22, look(TOGGLE_IDLE), look(0xd8d8d8)); // chosen: light, under its red text
        el(17, 1, 0, 0, 400, 240, look(0x101010));
        el(17, 2, 24, 24, 352, 192, null);
        el(15, 1, 60, 30, 280, 180, look(PANEL));
        button(15, 2, 80, 182, 70, 22, "Accept");
        button(15, 3, 250, 182, 70, 22, "Back");
        el(15, 4, 70, 38, 260, 136, null);
        button(15, 5, 165, 182, 70, 22, "OK");
        el(16, 1, 60, 30, 280, 180, look(PANEL));
        // Quest rows step 17 px from y 38; with no first look a row shows only its text until
        // switched to the BUTTON fill.
        for (int k = 0; k < 10; k++) el(16, 2 + k, 70, 38 + k * 17, 260, 16, null, look(BUTTON));
        el(18, 1, 80, 50, 240, 140, look(PANEL));
        el(18, 2, 90, 80, 220, 100, null);
        el(18, 3, 80, 50, 240, 22, look(BAR));
        el(22, 1, 60, 30, 280, 180, look(PANEL));
        button(22, 9, 80, 182, 80, 22, "Levels");
        button(22, 10, 240, 182, 80, 22, "Next");
        el(25, 1, 100, 70, 200, 100, look(PANEL));
        button(25, 2, 116, 142, 70, 22, "Yes");
        button(25, 3, 214, 142, 70, 22, "No");
        el(25, 4, 100, 70, 200, 22, null);
        el(25, 5, 108, 96, 184, 40, null);
    }

    /**
     * Pause menu (PauseMenuScene): layer 0 the page tabs 2-5 (Stats, Skills, Shop, System) on a
     * backdrop; layer 19, the System page: 3 Back, 5/6 music and 7/8 sound On/Off, 9 Levels,
     * 10 Main menu.
     */
    static void pauseLayers() {
        el(0, 0, 0, 0, 400, 240, look(0x18202c));
        String[] tabs = {"Stats", "Skills", "Shop", "System"};
        // Tabs step 98 px from x 8, each 90 wide.
        for (int k = 0; k < 4; k++) button(0, 2 + k, 8 + k * 98, 4, 90, 22, tabs[k]);
        button(19, 3, BACK_X, BACK_Y, 64, 22, "Back");
        el(19, 1, 130, 40, 140, 22, look(BAR, "System"));
        String[] words = {"On", "Off", "On", "Off"};
        // The same toggles as the options page, with rows at y 70 and 100.
        for (int k = 0; k < 4; k++)
            el(19, 5 + k, 192 + (k % 2) * 38, 70 + (k / 2) * 30, 34, 22, look(TOGGLE_IDLE, words[k], GREY),
                    look(k % 2 == 0 ? TOGGLE_ON : TOGGLE_OFF, words[k]));
        el(19, 2, 130, 70, 56, 22, look(PANEL, "Music", GREY));
        el(19, 4, 130, 100, 56, 22, look(PANEL, "Sound", GREY));
        button(19, 9, 130, 140, 140, 22, "Level select");
        button(19, 10, 130, 170, 140, 22, "Main menu");
    }

    /**
     * Used both for the panel's drawn rows and for the highlight elements, so each highlight
     * carries the same word as the row under it.
     */
    static final String[] PAID_ITEMS = {"Burst mode", "Double EXP", "Gift pack", "Unlock skills"};

    /**
     * Layer 31, PurchaseMenu: 0 backdrop, 1 the panel with the four paid items' rows, 2-5 the
     * chosen item's highlight (the menu hides the others), 6 Close.
     */
    static void purchaseLayer() {
        el(31, 0, 0, 0, 400, 240, look(BANNER));
        // The panel is one drawn picture rather than a Look: a title bar and four rows, row k at y
        // 32 + 32k inside it.
        BufferedImage panel = box(200, 192, PANEL, null);
        Graphics2D g = panel.createGraphics();
        g.setColor(new Color(BAR));
        g.fillRect(0, 0, 200, 22);
        text(g, "VIP shop", 0, 0, 200, 22, WHITE, WORD);
        for (int k = 0; k < 4; k++) {
            g.setColor(new Color(TOGGLE_IDLE));
            g.fillRect(10, 32 + k * 32, 180, 26);
            text(g, PAID_ITEMS[k], 10, 32 + k * 32, 180, 26, WHITE, WORD);
        }
        g.dispose();
        int pair = UI_SHEET.add("purchase panel", () -> panel);
        short[] e = new short[18];
        // Built by hand because the picture is not a Look: -100, -96 centre the 200 x 192 panel,
        // and both looks are the same sequence.
        e[3] = e[16] = (short) UI.still(UI.image(0, 0, new int[] {0, UI.ref(0, pair), -100, -96}));
        // The panel's top-left is screen (100, 24), so row k lands at screen x 110, y 24 + 32 +
        // 32k = 56 + 32k: exactly where highlight 2 + k is placed below.
        e[9] = 100 - 112; e[10] = 24 - 16; e[11] = 200; e[12] = 192;
        LAYERS[31][1] = e;
        for (int k = 0; k < 4; k++) el(31, 2 + k, 110, 56 + k * 32, 180, 26, look(BUTTON_ON, PAID_ITEMS[k], 0));
        button(31, 6, 160, 188, 80, 22, "Close");
    }

    /**
     * The promo PurchaseMenu shows for payment code k (/img/sms<k>.png), full screen: the item,
     * "Tap to buy", and a close box in the top-right corner, where a tap cancels.
     */
    static BufferedImage promo(int k) {
        // k counts from 1: sms1.png shows items[0]; a k outside 1..7 throws
        // ArrayIndexOutOfBoundsException.
        String[] items = {"Activate game", "Burst mode", "Double EXP", "Treasure chest", "Unlock skills", "Revive", "Gift pack"};
        BufferedImage im = box(400, 240, 0x5a3a8a, null);
        Graphics2D g = im.createGraphics();
        text(g, items[k - 1], 0, 70, 400, 40, WHITE, TITLE);
        text(g, "Tap to buy", 0, 130, 400, 30, WHITE, WORD);
        g.setColor(new Color(TOGGLE_OFF));
        // The close box fills the top-right 40 x 40 corner, x 360-399, y 0-39.
        g.fillRect(360, 0, 40, 40);
        text(g, "X", 360, 0, 40, 40, WHITE, WORD);
        g.dispose();
        return im;
    }

    // ---------------------------------------------------------------- main-menu backdrop

    /**
     * res.bin (StageScene, via MainMenuScene): animation 0 is the menu backdrop centred on the
     * screen. Sequence 0 plays once (title grey), then the scene switches to sequence 1 (title gold).
     */
    static void menuBackdrop() {
        Sheet sheet = new Sheet();
        Anim a = new Anim();
        a.banks.add(0);
        int bg = a.ref(0, sheet.add(box(400, 240, 0x14213d, null)));
        BufferedImage t0 = box(200, 36, 0x6b6b6b, "Game", WHITE, TITLE), t1 = box(200, 36, 0xd4a017, "Game", 0, TITLE);
        int r0 = a.ref(0, sheet.add(t0)), r1 = a.ref(0, sheet.add(t1));
        // -200, -120 centres the 400 x 240 backdrop; the title at -100, -112 is centred across and
        // sits 8 px below the backdrop's top.
        int[] back = {0, bg, -200, -120};
        int i0 = a.image(0, 0, back, new int[] {0, r0, -100, -112});
        int i1 = a.image(0, 0, back, new int[] {0, r1, -100, -112});
        // Two one-frame sequences of 24 ticks that differ only in the title part.
        a.seq(0, new int[] {i0, 24, 0});
        a.seq(0, new int[] {i1, 24, 0});
        save("/res/res.bin", pack(List.of(a.body()), List.of(sheet.atom())));
    }

    // ---------------------------------------------------------------- pictures loaded by name

    static void images() {
        savePng("img/igame_logo.png", box(160, 60, 0xd03a3a, "iGame", WHITE, TITLE));
        savePng("img/ly_logo.png", box(160, 60, 0x3a7bd5, "LY", WHITE, TITLE));
        savePng("img/help.png", page(0x1e3a2a, "Help", "Tap the buttons. Tap anywhere to return."));
        savePng("img/logo.png", page(0x2a1e3a, "About", "A MIDlet game. Tap anywhere to return."));
        // HUD digit strips: 0-9 and '/', one colour each (HudPainter.loadImages).
        String[] digits = "0123456789/".split("");
        Font num = font("dejavu/DejaVuSansMono-Bold.ttf", 11);
        int[] none = new int[11];
        Arrays.fill(none, -1);
        // split("") yields one string per character, 11 cells of 8 x 12 in an 88 px strip; none is
        // all -1, so only the glyphs are drawn.
        savePng("/img/num_w.png", strip(8, 12, none, digits, WHITE, num));
        savePng("/img/num_g.png", strip(8, 12, none, digits, 0x36ff00, num));
        savePng("/img/num_r.png", strip(8, 12, none, digits, 0xff3030, num));
        // The result screen's strip: its 11th glyph is ':' (the play time is drawn as mm:ss).
        savePng("/img/levelCheckNumber.png", strip(8, 12, none, "0123456789:".split(""), 0xffd000, num));
        // Four solid 6 x 6 cells make a 24 x 6 strip; property.png is two 8 x 8 cells.
        savePng("/img/corner.png", strip(6, 6, new int[] {0xffd000, 0xffd000, 0xffd000, 0xffd000}, null, 0, WORD));
        savePng("/img/property.png", strip(8, 8, new int[] {0x36ff00, 0xff3030}, null, 0, WORD));
    }

    /** A full-screen picture: one solid page with its title and one line. */
    static BufferedImage page(int rgb, String title, String line) {
        BufferedImage im = box(400, 240, rgb, null);
        Graphics2D g = im.createGraphics();
        text(g, title, 0, 60, 400, 40, WHITE, TITLE);
        text(g, line, 0, 120, 400, 20, GREY, WORD);
        g.dispose();
        return im;
    }

    // ---------------------------------------------------------------- GameData (/res/game.dat)

    /** The stat names, the order of the hero's statValues 0-9. */
    static final String[] STATS = {"HP", "SP", "STR", "INT", "AGI", "DEX", "ATK", "SKILL", "DEF", "EXP"};

    /**
     * GameData.load: byte n + n+1 ints; header; 10 skills (tiles); equipment entries (rules);
     * items (actions); groups; units; shop categories (pairs); cells.
     */
    static void gameData() {
        // n = 0, so the n + 1 ints are a single 0.
        Bin b = new Bin().b(0).i(0);
        // Header: a byte, the labels (at least 10: unitSubStats is sized by them), tags, notes, keys.
        b.b(0).b(STATS.length);
        for (String s : STATS) b.utf(s);
        // Zero tags, notes and keys.
        b.b(0).b(0).b(0);
        // Skills: 3 names; 12 shorts ([0] icon = sequence in icon bank 2, [8] cooldown s, [9] SP
        // cost); list A; list C ([6] damage %); pair list B.
        b.b(10);
        // Skill k: icon sequence ICON_SKILL + k (10 to 19), cooldown 2 + k / 3 s, SP cost 10 + 2k,
        // damage 150 + 20k %. Example: Skill 3 (k = 2) deals 190 %, cools down in 2 s and costs 14
        // SP.
        for (int k = 0; k < 10; k++) {
            b.utf("Skill " + (k + 1)).utf("Deals " + (150 + 20 * k) + "% damage.").utf("");
            b.s(ICON_SKILL + k, 0, 0, 0, 0, 0, 0, 0, 2 + k / 3, 10 + 2 * k, 0, 0);
            // An empty list A, list C of 7 shorts with the damage in [6], and an empty pair list
            // B.
            b.b(0).b(7).s(0, 0, 0, 0, 0, 0, 150 + 20 * k).b(0);
        }
        // Equipment, one of each kind 0-5: 3 names (name, description, "SSxxx" bank swap or "");
        // 9 shorts ([0] icon, [1] price, [2] level, [3] kind); extras; 12 stat bonuses.
        String[] gear = {"Sword", "Armour", "Helmet", "Boots", "Ring", "Amulet"};
        // Indices into STATS: ATK, DEF, HP, AGI, INT, SP; HP and SP (index below 2) get +20, the
        // rest +3. Example: the Helmet's description reads "Helmet: HP+20".
        int[] bonusStat = {6, 8, 0, 4, 3, 1};
        b.b(gear.length);
        for (int k = 0; k < gear.length; k++) {
            int[] links = new int[12];
            links[bonusStat[k]] = bonusStat[k] < 2 ? 20 : 3;
            b.utf(gear[k]).utf(gear[k] + ": " + STATS[bonusStat[k]] + "+" + links[bonusStat[k]]).utf("");
            // Icon ICON_GEAR + k (2 to 7), price 50, level 1, kind k; no extras (b(0)); then 12
            // link shorts holding the one bonus.
            b.s(ICON_GEAR + k, 50, 1, k, 0, 0, 0, 0, 0).b(0).b(12).s(links);
        }
        // Items: 3 names; 8 shorts ([0] icon, [1] price, [3] counter row); 12 extras ([10] HP,
        // [11] SP); links ([0] message in text.dat, [1] purchase promo the pickup shows).
        String[][] items = {{"Potion", "Restores 50 HP."}, {"Elixir", "Restores 30 SP."}};
        b.b(items.length);
        for (int k = 0; k < items.length; k++) {
            b.utf(items[k][0]).utf(items[k][1]).utf("");
            int[] extras = new int[12];
            extras[10] = k == 0 ? 50 : 0;
            extras[11] = k == 1 ? 30 : 0;
            // Icon k, price 20; extras [10] 50 HP for the Potion and [11] 30 SP for the Elixir;
            // the link names text.dat entry TEXT_POTION + k and promo 1.
            b.s(k, 20, 0, 0, 0, 0, 0, 0).b(12).s(extras).b(1).s(TEXT_POTION + k, 1);
        }
        b.b(0); // groups
        // Units: 2 names; 15 shorts ([1] start level); 10 stat formulas a,b,c,d (value =
        // a/100*L^3 + b/100*L^2 + c/100*L + d/100); 5 start equipment ids; pairs; list.
        // Units 0-3 are the hero (Entity.updateStats is also called with a facing 0-3), 4-7 the
        // monster kinds (record column 29).
        int[][] hero = {{0, 0, 10000, 10000}, {0, 0, 2000, 8000}, {0, 0, 100, 400}, {0, 0, 100, 400},
                {0, 0, 100, 400}, {0, 0, 100, 400}, {0, 0, 500, 1000}, {0, 0, 200, 0}, {0, 0, 200, 0}, {0, 2000, 0, 3000}};
        // Worked with a = b = 0 where shown: the hero's HP row {0, 0, 10000, 10000} gives 100 L +
        // 100, 200 at level 1; its EXP row {0, 2000, 0, 3000} gives 20 L^2 + 30, 50 at level 1; a
        // monster's HP row gives 30 L + 30, 60 at level 1.
        int[][] foe = {{0, 0, 3000, 3000}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0},
                {0, 0, 400, 600}, {0, 0, 0, 0}, {0, 0, 100, 0}, {0, 0, 1000, 500}};
        String[] units = {"Hero", "Hero", "Hero", "Hero", "Thug", "Runner", "Turret", "Crate"};
        b.b(units.length);
        for (int k = 0; k < units.length; k++) {
            // Two names, 15 shorts with [1] = 1 the start level, then the formula count 10.
            b.utf(units[k]).utf("").s(0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0).s(10);
            for (int[] f : k < 4 ? hero : foe) b.s(f);
            // Five -1 start equipment ids, an empty pair list, an empty list.
            b.s(-1, -1, -1, -1, -1).s(0).b(0);
        }
        // Shop categories and loot tables: 2 names, 2 shorts, list A, B (equipment), C (items).
        b.b(1).utf("Shop").utf("").s(0, 0).s(0).s(6).s(0, 1, 2, 3, 4, 5).s(2).s(0, 1);
        b.b(0); // cells
        b.save("/res/game.dat");
    }

    // Sequences of the icon bank (animation 2): items 0-1 (also their loot drops), gear, skills.
    static final int ICON_GEAR = 2, ICON_SKILL = 10;
    // text.dat entries
    static final int TEXT_POTION = 0, TEXT_DIALOG = 2, TEXT_TRADER = 3, TEXT_CHOICE = 4, TEXT_STORY = 5;
    /**
     * Option 0, "Buy something", is the answer level 3's shop trigger tests for.
     */
    static final String[] CHOICES = {"Buy something", "Just looking"};

    // ---------------------------------------------------------------- LevelAssets header (/res/assets.dat)

    /** Animation sets /res/animations/<id>.ani, one atom /res/atoms/<id>.atom each. */
    static final int ANIM_COUNT = 16, MAP_ATOMS = 1;
    /** Object templates: {id, entity type (LevelScene.createObject), flagsA, flags, type}. */
    static final int[][] TEMPLATES = {
            {0, 0, 0, 0, 0},     // 0 hero
            {1, -1, 0, 0x20, 0}, // 1 start point
            {2, -1, 0, 0x40, 0}, // 2 level marker (ResultScene's reference time, hits, combo)
            {3, -1, 0, 0x80, 0}, // 3 end point
            {4, 20, 0, 0, 0},    // 4 Monster
            {5, 21, 0, 0, 0},    // 5 ChaseAI
            {6, 30, 0, 0, 0},    // 6 Turret
            {7, 31, 0, 0, 0},    // 7 BreakableObject (breakable crate)
            {8, 16, 0, 0, 0},    // 8 Slime (NPC with a quest)
            {9, 16, 0, 1, 0},    // 9 invisible trigger zone (a Slime-type actor: it runs scripts)
    };

    /**
     * LevelAssets.load: banks 0 (interaction marker), 1 (dialog portraits), 2 (icons), 3 (effect
     * sprites); animation count, map atom count (config.atoms), atom count; the templates.
     */
    static void levelAssetsHeader() {
        // The four bank ids are animation sets 12, 1, 2, 3 in that order (A_MARKER, A_PORTRAIT,
        // A_ICONS, A_EFFECTS).
        Bin b = new Bin().s(12, 1, 2, 3).s(ANIM_COUNT, MAP_ATOMS, ANIM_COUNT).b(TEMPLATES.length);
        // Id and entity type as shorts, the three flag columns as bytes, so 0x80 fits.
        for (int[] t : TEMPLATES) b.s(t[0], t[1]).b(t[2], t[3], t[4]);
        b.save("/res/assets.dat");
    }

    // ---------------------------------------------------------------- texts

    /**
     * text.dat (TextTable.load): count, count+1 offsets (unread), per entry: shorts, the text,
     * options (each shorts + text). strings.dat (StringPool.load): pool, lines (first one split
     * on '\n'), loading tips.
     */
    static void texts() {
        // The dialog's speaker comes before the full-width colon (DialogScene splits on U+FF1A).
        String[] texts = {"Got a Potion: HP +50", "Got an Elixir: SP +30",
                "Hero\uff1aThis street is not safe. I had better keep moving.",
                "Trader\uff1aWelcome, fighter. Potions and gear, paid in gold.", "What will you do?",
                "The market street.\nThe gangs left it alone,\nfor now.\nThe trader still sells\nto those with gold."};
        Bin t = new Bin().s(texts.length);
        // count + 1 zero ints fill the offset table.
        for (int k = 0; k <= texts.length; k++) t.i(0);
        for (int k = 0; k < texts.length; k++) {
            // Each entry: one zero short, the text, then its option count and options.
            t.s(0).utf(texts[k]);
            String[] options = k == TEXT_CHOICE ? CHOICES : new String[0]; // a choice list's items (script op 33)
            t.s(options.length);
            for (String o : options) t.s(0).utf(o);
        }
        t.save("/res/text.dat");
        // The loading screen wraps tips at 200 px (33 narrow characters), so lines are broken here.
        String[] tips = {"Tap attack again while a hit\nlands to chain the next one.", "Skills cost SP.\nHits give SP back.",
                "Break crates:\nthey may hold potions."};
        // An empty pool (int 0), one line ("Press Start"), then the tips counted as an int.
        Bin p = new Bin().i(0).i(1).utf("Press Start").i(tips.length);
        // The tips keep their '\n' breaks; bitmapFont drops characters below 32, so the break gets
        // no glyph.
        for (String s : tips) p.utf(s);
        p.save("/res/strings.dat");
    }

    /**
     * quests.dat (QuestManager.load): byte group count; per group byte quest count; per quest:
     * type (1 side quest), title, description, min level, counter id (-1: none), 2 bytes/short for
     * the counter test, prerequisite group/index (-1 none), 3 unused; objectives (type 0 = kill
     * unit, id, flag, count); exp, money; reward items (type 1 = item); stages. One group, one
     * quest for the NPC.
     */
    static void quests() {
        Bin b = new Bin().b(1).b(1);
        // Type 1, title, description, min level 1, no counter (-1), the counter-test fields, no
        // prerequisite (-1, -1), then the three unused fields.
        b.b(1).utf("Street thug").utf("A thug blocks the street. Defeat him.").s(1).s(-1).b(0).s(0).b(-1).b(-1).s(-1).b(0).s(-1);
        b.b(1).b(0).s(4).b(0).s(1);  // kill one Thug (unit 4)
        b.i(50).i(100);               // 50 exp, 100 gold
        b.b(1).b(1).s(0).b(0).s(2);   // and 2 Potions (item 0)
        // One stage: shown when the quest is opened while not taken (state 0), a dialog (mode 0)
        // with the NPC's portrait (1) on the left (variant 0): state, text, kind, portrait,
        // variant, flags, mode.
        b.b(1).b(0).utf("Slime\uff1aA thug blocks the street. Will you chase him off?").b(0).b(1).b(0).b(0).b(0);
        b.save("/res/quests.dat");
    }

    // ---------------------------------------------------------------- sounds

    /** The tracks and effects MusicHelper loads, each a short silent Ogg Vorbis stream. */
    static void sounds() {
        soundBank();
        String[] names = {"fm_ui_62_65", "level_0_1", "level_2_15", "level_17_30", "level_32_45", "level_47_60",
                "level_16_31_46_61_66", "touch1", "touch2", "touch3", "touch4", "bash1", "bash2", "menu_item_change",
                "start", "menu_open", "menu_close", "printer", "nhwan_start"};
        // One silent stream is built once and stored under every name, so the files are
        // byte-identical.
        byte[] ogg = silentOgg();
        for (String n : names) save("sounds/" + n + ".ogg", ogg);
    }

    /**
     * The sound bank (SoundManager.loadSoundBank): its effects by file name (effect 0 = swing.ogg),
     * then per animation set its frame triggers (sequence, frame, effect): the hero's (set 0)
     * attack chain, sequences 3-7, swings on its fist frame (1).
     */
    static void soundBank() {
        // One effect, swing.ogg as effect 0; one animation set, A_HERO as an int; five triggers.
        Bin b = new Bin().s(1).utf("swing.ogg").s(1).i(A_HERO).s(5);
        // Frame 1 of the hero's sequences 3-7 is the fist frame carrying EVENT_HIT, so the swing
        // plays on the same frame as the hit test.
        for (int seq = 3; seq <= 7; seq++) b.s(seq, 1, 0);
        b.save("/res/soundEffect.bin");
        // The effect file itself: the same silent stream.
        save("sounds/swing.ogg", silentOgg());
    }

    /** Vorbis packets are packed least significant bit first. */
    static class Bits {
        final ByteArrayOutputStream o = new ByteArrayOutputStream();
        int cur, n;
        /**
         * cur collects bits from bit 0 up and each full byte is flushed. Example: put(5, 3) then
         * put(1, 1) leaves cur = 13 with n = 4.
         */
        Bits put(long v, int bits) {
            for (int k = 0; k < bits; k++) {
                cur |= (int) ((v >> k) & 1) << n;
                if (++n == 8) { o.write(cur); cur = 0; n = 0; }
            }
            return this;
        }
        /**
         * Each char's low 8 bits; only ASCII strings are passed.
         */
        Bits str(String s) { for (char c : s.toCharArray()) put(c, 8); return this; }
        /**
         * A partial last byte is flushed with zero high bits.
         */
        byte[] bytes() { if (n > 0) { o.write(cur); cur = 0; n = 0; } return o.toByteArray(); }
    }

    /**
     * A valid Ogg Vorbis I stream, 8 kHz mono, 1024 samples of silence: the three headers (one
     * codebook, a floor 1, a residue 0, one mapping, one short-block mode), then 9 one-byte audio
     * packets whose floor is flagged unused, which decodes to silence.
     */
    static byte[] silentOgg() {
        // Identification header: type 1, version 0, 1 channel, 8000 Hz, three zero bitrates, both
        // block sizes 2^8 = 256, framing bit 1.
        byte[] id = new Bits().put(1, 8).str("vorbis").put(0, 32).put(1, 8).put(8000, 32).put(0, 32).put(0, 32).put(0, 32)
                .put(8, 4).put(8, 4).put(1, 1).bytes();
        // Comment header: the vendor length 10 equals the length of "MakeAssets"; no user
        // comments; framing bit.
        byte[] comment = new Bits().put(3, 8).str("vorbis").put(10, 32).str("MakeAssets").put(0, 32).put(1, 1).bytes();
        Bits s = new Bits().put(5, 8).str("vorbis");
        // Counts in the setup header are stored minus one, so each leading 8- or 6-bit 0
        // (codebooks, time values, floors, residues, mappings, modes) means one item of that kind.
        s.put(0, 8).put(0x564342, 24).put(1, 16).put(2, 24).put(0, 1).put(0, 1).put(0, 5).put(0, 5).put(0, 4); // codebook: 2 entries of length 1
        s.put(0, 6).put(0, 16);                                                   // time domain: one placeholder
        s.put(0, 6).put(1, 16).put(1, 5).put(0, 4).put(0, 3).put(0, 2).put(0, 8)  // floor 1: one partition of class 0
                .put(1, 2).put(8, 4).put(128, 8);                                 // multiplier 2, range 8 bits, X 128
        s.put(0, 6).put(0, 16).put(0, 24).put(128, 24).put(31, 24).put(0, 6).put(0, 8).put(0, 3).put(0, 1); // residue 0
        s.put(0, 6).put(0, 16).put(0, 1).put(0, 1).put(0, 2).put(0, 8).put(0, 8).put(0, 8); // mapping 0, one submap
        s.put(0, 6).put(0, 1).put(0, 16).put(0, 16).put(0, 8).put(1, 1);         // one mode; framing bit
        byte[] setup = s.bytes();
        // With 256-sample blocks every packet after the first adds 128 samples, so 9 packets end
        // at 8 x 128 = 1024, the last page's granule position.
        int packets = 9;
        byte[][] audio = new byte[packets][];
        for (int k = 0; k < packets; k++) audio[k] = new byte[] {0}; // audio packet, mode 0, floor unused
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The identification header alone on page 0 with the beginning-of-stream flag 2; comment
        // and setup share page 1; the audio packets fill page 2, flagged 4 for end of stream.
        page(o, 2, 0, 0, id);
        page(o, 0, 0, 1, comment, setup);
        page(o, 4, (packets - 1) * 128L, 2, audio);
        return o.toByteArray();
    }

    static void page(ByteArrayOutputStream o, int flags, long granule, int seq, byte[]... packets) {
        ByteArrayOutputStream lacing = new ByteArrayOutputStream(), body = new ByteArrayOutputStream();
        for (byte[] p : packets) {
            int len = p.length;
            // A packet of L bytes takes L / 255 values of 255 and then L % 255, so a 255-byte
            // packet ends with an explicit 0 and each 1-byte audio packet takes one value. The
            // count goes into one byte, so a page holds at most 255 values.
            for (; len >= 255; len -= 255) lacing.write(255);
            lacing.write(len);
            body.write(p, 0, p.length);
        }
        java.nio.ByteBuffer h = java.nio.ByteBuffer.allocate(27).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The 27-byte header: capture pattern, version 0, flags, granule, serial, page sequence, a
        // zero CRC placeholder, segment count.
        h.put("OggS".getBytes()).put((byte) 0).put((byte) flags).putLong(granule).putInt(0x4d414b45).putInt(seq).putInt(0)
                .put((byte) lacing.size());
        byte[] pg = new Bin().raw(h.array()).raw(lacing.toByteArray()).raw(body.toByteArray()).bytes();
        // CRC-32 with polynomial 0x04c11db7, most significant bit first, initial value 0 and no
        // final inversion, over the whole page with the CRC field still zero; crc < 0 tests the
        // top bit before the shift.
        int crc = 0;
        for (byte x : pg) {
            crc ^= (x & 0xff) << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? crc << 1 ^ 0x04c11db7 : crc << 1;
        }
        // Stored little-endian over the placeholder at bytes 22-25.
        pg[22] = (byte) crc; pg[23] = (byte) (crc >> 8); pg[24] = (byte) (crc >> 16); pg[25] = (byte) (crc >>> 24);
        o.write(pg, 0, pg.length);
    }

    // ---------------------------------------------------------------- phase 2 pictures

    static void gameImages() {
        savePng("img/story_bg_1.png", box(400, 240, 0x2b1d3a, null));
        savePng("img/story_bg_2.png", box(400, 240, 0x3a1d24, null));
        // A transparent 400 x 200 picture; the title and three lines each take a 40 px band, 160
        // px in all.
        BufferedImage story = box(400, 200, -1, null);
        Graphics2D g = story.createGraphics();
        String[] lines = {"Story", "The city fell to the gangs.", "One fighter walks the streets", "to take it back."};
        for (int k = 0; k < lines.length; k++) text(g, lines[k], 0, k * 40, 400, 40, WHITE, k == 0 ? TITLE : WORD);
        g.dispose();
        savePng("img/story_text.png", story);
        savePng("img/skip.png", box(64, 26, BUTTON, "Skip"));
        savePng("/img/loadBg.png", box(400, 30, 0x222222, null));
        savePng("/img/loadBar.png", box(354, 8, 0x36c048, null));
        savePng("/img/hp_bar_bottom.png", box(4, 10, 0x505050, null));
        savePng("/img/hp_bar_middle.png", box(20, 10, 0x505050, null));
        savePng("/img/sp_bar_bottom.png", box(4, 8, 0x505050, null));
        savePng("/img/sp_bar_middle.png", box(20, 8, 0x505050, null));
        savePng("/img/sp_bar_cover.png", box(2, 5, 0xdddddd, null));
        savePng("/img/sp_bar_cover_pre.png", box(2, 5, 0x999999, null));
        savePng("/img/monsterHp.png", box(34, 4, 0x202020, null));
        savePng("/img/dialogCover.png", box(400, 24, 0x000000, null));
        savePng("/img/lock.png", box(10, 12, 0x808080, null));
        savePng("/img/wenhao.png", box(20, 20, 0xffd000, "?", 0, WORD));
        savePng("/img/clear_up_tip.png", box(240, 60, BUTTON, "All levels clear!"));
        // Ten 24 x 24 cells, 240 px wide, numbered 1 to 10.
        savePng("/img/skillIcon.png", strip(24, 24, new int[] {0xd8b23b, 0xd8b23b, 0xd8b23b, 0xd8b23b, 0xd8b23b,
                0xd8b23b, 0xd8b23b, 0xd8b23b, 0xd8b23b, 0xd8b23b}, "1 2 3 4 5 6 7 8 9 10".split(" "), 0, WORD));
        savePng("ui/touxiangtiao.png", box(60, 30, BAR, null));
        int[] chapter = {0x6d4c41, 0x556b2f, 0x4a5a7a, 0x3c3c46, 0x7a3c6a};
        // Chapter pictures are numbered 1 to 5; their colours also fill the level backgrounds
        // below.
        for (int k = 0; k < 5; k++) savePng("/img/xuanguan" + (k + 1) + ".png", box(180, 140, chapter[k], "Chapter " + (k + 1), WHITE, TITLE));
        // Level backgrounds by chapter (a far strip; only scaled views and the subway draw them).
        savePng("/img/jietou_mid_bg.png", box(400, 60, chapter[0], null));
        savePng("/img/laji_mid_bg.png", box(400, 60, chapter[1], null));
        savePng("/img/gongchang_mid_bg.png", box(400, 60, chapter[2], null));
        savePng("/img/ditie_mid_bg.png", box(400, 80, chapter[3], null));
        // k runs 1 to 7, the range promo accepts.
        for (int k = 1; k <= 7; k++) savePng("/img/sms" + k + ".png", promo(k));
        // Direction pad: up and right arrows, and their pressed looks (down and left are turned).
        savePng("img/vk_up.png", arrow(true, 0x9aa4b0));
        savePng("img/vk_right.png", arrow(false, 0x9aa4b0));
        savePng("img/vk_up_ck.png", arrow(true, 0xffd000));
        savePng("img/vk_right_ck.png", arrow(false, 0xffd000));
        savePng("img/vk_shop.png", box(44, 44, 0xc83c3c, "ATK"));
        savePng("img/vk_menu.png", box(44, 44, BUTTON, "Menu"));
    }

    /** A solid triangle pointing up or right. */
    static BufferedImage arrow(boolean up, int rgb) {
        BufferedImage im = new BufferedImage(22, 22, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(rgb));
        // Up: apex at the top centre (11, 0), base along the bottom; right: apex at the middle of
        // the right edge (22, 11).
        if (up) g.fillPolygon(new int[] {11, 22, 0}, new int[] {0, 22, 22}, 3);
        else g.fillPolygon(new int[] {0, 22, 0}, new int[] {0, 11, 22}, 3);
        g.dispose();
        return im;
    }

    // ---------------------------------------------------------------- key combos (/res/orders.bin)

    static final int UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8, FIRE = 0x40000;

    /**
     * ComboSet: byte count; per combo byte key count, int key masks (KeyState), byte priority,
     * byte repeat (1 = fires while the last key is held), byte command high, byte timeout (ticks
     * without progress before it resets), byte command low. Commands: 1 move (0 left, 1 right,
     * 2 up, 3 down), 2 dash, 3 attack (chains while pressed again), 4 skill in lane 0-4.
     */
    static void orders() {
        int[][] combos = { // keys..., priority, repeat, command, timeout
                {LEFT, 1, 1, 0x0100, 1}, {RIGHT, 1, 1, 0x0101, 1}, {UP, 1, 1, 0x0102, 1}, {DOWN, 1, 1, 0x0103, 1},
                {LEFT, LEFT, 2, 0, 0x0200, 6}, {RIGHT, RIGHT, 2, 0, 0x0201, 6},
                {FIRE, 1, 0, 0x0300, 1},
                {DOWN, RIGHT, FIRE, 3, 0, 0x0400, 8}, {DOWN, LEFT, FIRE, 3, 0, 0x0401, 8},
                {0x20, 3, 0, 0x0400, 1}, {0x80, 3, 0, 0x0401, 1}, {0x800, 3, 0, 0x0402, 1}, {0x2000, 3, 0, 0x0403, 1},
                {0x10, 3, 0, 0x0404, 1}};
        Bin b = new Bin().b(combos.length);
        for (int[] c : combos) {
            // The last four values are priority, repeat, command and timeout, so the first n are
            // keys. The command is split: high byte before the timeout, low byte last. Example:
            // {DOWN, RIGHT, FIRE, 3, 0, 0x0400, 8} writes 3 keys, priority 3, repeat 0, 4, timeout
            // 8, 0: skill lane 0.
            int n = c.length - 4;
            b.b(n);
            for (int k = 0; k < n; k++) b.i(c[k]);
            b.b(c[n], c[n + 1], c[n + 2] >> 8, c[n + 3], c[n + 2] & 0xff);
        }
        b.save("/res/orders.bin");
    }

    // ---------------------------------------------------------------- animation sets and atoms

    // Animation (and atom) ids: the level's two bitsets load 0-13.
    static final int A_HERO = 0, A_PORTRAIT = 1, A_ICONS = 2, A_EFFECTS = 3, A_THUG = 4, A_RUNNER = 5, A_LEVEL = 6,
            A_SCRIPT = 7, A_ULTIMATE = 8, A_TURRET = 9, A_CRATE = 10, A_SLIME = 11, A_MARKER = 12, A_PARTICLES = 13;
    static final int EVENT_HIT = 0xA000;            // an event frame with no side effect: hits are tested on it
    static final int EVENT_FIRE = 0x9000 | 1 << 4;  // a turret frame: particle kind wall*16|roof = 1

    /** One animation set with its own atom (bank 0 = atom id). */
    static class AnimSet {
        final Anim a = new Anim();
        final Sheet sheet = new Sheet();
        final Map<Integer, Integer> refs = new HashMap<>();
        final int id;
        /**
         * The bank list holds this set's own id, so ref(0, pair) points into the set's own atom.
         */
        AnimSet(int id) { this.id = id; a.banks.add(id); }
        /** A part of the sheet; returns its pair index. */
        int part(BufferedImage im) { return sheet.add(im); }
        /**
         * One ref per pair, shared by every image that draws that part.
         */
        int ref(int pair) { return refs.computeIfAbsent(pair, p -> a.ref(0, p)); }
        /** An image of parts {pair, dx, dy} with collision box u and attack box v. */
        int image(int u, int v, int[]... parts) {
            // Turns each {pair, dx, dy} into a draw op with transform 0 and the pair's ref.
            int[][] ops = new int[parts.length][];
            for (int k = 0; k < parts.length; k++) ops[k] = new int[] {0, ref(parts[k][0]), parts[k][1], parts[k][2]};
            return a.image(u, v, ops);
        }
        /** One part centred on the origin, its collision box around it. */
        int centred(BufferedImage im) {
            int w = im.getWidth(), h = im.getHeight();
            // Integer halves round toward zero, so odd sizes still cover the whole part: a 25 px
            // width gives -12 to 13.
            int u = a.box(a.uBoxes, -w / 2, -h / 2, w - w / 2, h - h / 2);
            return image(u, 0, new int[] {part(im), -w / 2, -h / 2});
        }
        void save() {
            // The .ani and .atom both take the id as file name, and save keeps these one-dot
            // names, dropping only the leading '/'.
            MakeAssets.save("/res/animations/" + id + ".ani", a.body());
            MakeAssets.save("/res/atoms/" + id + ".atom", sheet.atom());
        }
    }

    static int[] f(int image, int duration) { return new int[] {image, duration, 0}; }
    static int[] f(int image, int duration, int events) { return new int[] {image, duration, events}; }

    /**
     * A fighter seen from the side, facing right, feet on the origin: a body with a darker front
     * edge, the body raised, the body with a fist (its attack box in front), a wide strike, the
     * body lighter (hurt), lying, and in the air.
     */
    static class Fighter {
        final AnimSet s;
        final int stand, bob, fist, strike, hurt, down, air, body;
        Fighter(int id, int rgb, int w, int h) {
            s = new AnimSet(id);
            // The alpha byte is masked off because getRGB returns it opaque, which makes the int
            // negative, and box treats a negative rgb as transparent.
            int dark = new Color(rgb).darker().getRGB() & 0xffffff, light = new Color(rgb).brighter().brighter().getRGB() & 0xffffff;
            BufferedImage b = box(w, h, rgb, null);
            Graphics2D g = b.createGraphics();
            g.setColor(new Color(dark));
            g.fillRect(w - 5, 0, 5, h);
            g.dispose();
            // pDown is the body on its side: h wide and two thirds of w tall.
            int pBody = s.part(b), pHurt = s.part(box(w, h, light, null)), pDown = s.part(box(h, w * 2 / 3, dark, null));
            int pFist = s.part(box(16, 8, dark, null)), pStrike = s.part(box(44, 14, 0xffe060, null));
            // Worked for the hero (20 x 44): body box -10, -44 to 10, 0; reach 4, -44 to 40, 0, 30
            // px past the front; the strike's wide box -40, -54 to 56, 4.
            body = s.a.box(s.a.uBoxes, -w / 2, -h, w / 2, 0);
            int reach = s.a.box(s.a.vBoxes, w / 2 - 6, -h, w / 2 + 30, 0);
            int wide = s.a.box(s.a.vBoxes, -w / 2 - 30, -h - 10, w / 2 + 46, 4);
            stand = s.image(body, 0, new int[] {pBody, -w / 2, -h});
            bob = s.image(body, 0, new int[] {pBody, -w / 2, -h - 2});
            // The fist sits at the front edge, x w / 2, two thirds of the height up: (10, -29) for
            // the hero.
            fist = s.image(body, reach, new int[] {pBody, -w / 2, -h}, new int[] {pFist, w / 2, -h * 2 / 3});
            strike = s.image(body, wide, new int[] {pBody, -w / 2, -h}, new int[] {pStrike, w / 2 - 4, -h * 2 / 3});
            hurt = s.image(body, 0, new int[] {pHurt, -w / 2, -h});
            down = s.image(body, 0, new int[] {pDown, -h / 2, -w * 2 / 3});
            // air lifts the body 16 px and bob 2 px; down draws the lying part centred across with
            // its bottom on the origin.
            air = s.image(body, 0, new int[] {pBody, -w / 2, -h - 16});
        }
        /** An info row {x speed, y speed / jump step, gravity, run speed, 0}. */
        int info(int... row) { s.a.infos.add(row); return s.a.infos.size() - 1; }
    }

    static void animationsAndAtoms() {
        // Hero: sequence = state - 3 (states 0, 1, 2 play 1, 0, 23).
        Fighter h = new Fighter(A_HERO, 0x3b7dd8, 20, 44);
        Anim a = h.s.a;
        // walk becomes info row 1 and dash row 2, since row 0 is the zero row.
        int walk = h.info(4, 4, 0, 4, 0), dash = h.info(9, 0, 0, 9, 0);
        a.seq(0, f(h.stand, 12));                                            // 0 idle
        a.seq(walk, f(h.bob, 3), f(h.stand, 3));                             // 1 walk
        a.seq(dash, f(h.bob, 6));                                            // 2 dash
        // Frame 1 carries EVENT_HIT, the frame soundBank's triggers name for these five sequences.
        for (int k = 0; k < 5; k++) a.seq(0, f(h.stand, 2), f(h.fist, 3, EVENT_HIT), f(h.stand, 2)); // 3-7 chain, dash attack
        // Skills hit on two frames in a row, frames 1 and 2.
        for (int k = 0; k < 10; k++)                                         // 8-17 skills
            a.seq(0, f(h.stand, 2), f(h.strike, 3, EVENT_HIT), f(h.strike, 3, EVENT_HIT), f(h.stand, 2));
        a.seq(0, f(h.hurt, 6));                                              // 18 evade
        a.seq(0, f(h.hurt, 4), f(h.stand, 2));                               // 19 hit
        a.seq(0, f(h.hurt, 4), f(h.stand, 2));                               // 20 hit, falls after
        a.seq(0, f(h.down, 12));                                             // 21 knocked down
        a.seq(0, f(h.down, 4), f(h.stand, 4));                               // 22 get up
        // The last sequence added is 25, so the hero set holds 26 sequences.
        a.seq(0, f(h.down, 24), f(h.down, 24));                              // 23 death
        a.seq(0, f(h.stand, 6));                                             // 24
        a.seq(0, f(h.stand, 6));                                             // 25 guard
        h.s.save();
        // Both monster kinds get the same sequence layout in a different colour and size.
        fighterFoe(A_THUG, 0xc8403c, 22, 46);
        fighterFoe(A_RUNNER, 0xe08a2e, 18, 40);

        // Turret: idles, then fires a particle (kind 1) on an event frame.
        AnimSet t = new AnimSet(A_TURRET);
        int tu = t.a.box(t.a.uBoxes, -12, -28, 12, 0);
        int ti = t.image(tu, 0, new int[] {t.part(box(24, 28, 0x7d7d7d, null)), -12, -28});
        int tf = t.image(tu, 0, new int[] {t.part(box(24, 28, 0xa8a8a8, null)), -12, -28});
        // 30 idle ticks, then 4 on the lighter part; EVENT_FIRE names particle kind 1, the bullet
        // particleTable defines.
        t.a.seq(0, f(ti, 30), f(tf, 4, EVENT_FIRE));
        t.save();

        // Crate (BreakableObject): 0-2 whole, cracked, broken by damage; 3-5 the same hit; 6 breaking.
        AnimSet c = new AnimSet(A_CRATE);
        int cu = c.a.box(c.a.uBoxes, -15, -30, 15, 0);
        int[] crate = new int[3], hit = new int[3];
        int[] shade = {0x8b5a2b, 0x9c6b3c, 0xad7c4d};
        for (int k = 0; k < 3; k++) {
            // Part k is 4k px shorter and drawn 4k px lower, so its bottom stays on the origin:
            // heights 30, 26, 22.
            crate[k] = c.image(cu, 0, new int[] {c.part(box(30, 30 - k * 4, shade[k], null)), -15, -30 + k * 4});
            hit[k] = c.image(cu, 0, new int[] {c.part(box(30, 30 - k * 4, 0xe0b080, null)), -15, -30 + k * 4});
        }
        for (int k = 0; k < 3; k++) c.a.seq(0, f(crate[k], 12));
        // Sequences 3-5: 4 ticks of the light hit colour, then 2 of the crate.
        for (int k = 0; k < 3; k++) c.a.seq(0, f(hit[k], 4), f(crate[k], 2));
        int bits = c.image(cu, 0, new int[] {c.part(box(34, 8, 0x6b4a2b, null)), -17, -8});
        c.a.seq(0, f(bits, 8), f(bits, 8));
        c.save();

        // Slime NPC: bobs in place.
        AnimSet sl = new AnimSet(A_SLIME);
        int su = sl.a.box(sl.a.uBoxes, -13, -22, 13, 0);
        int sp = sl.part(box(26, 22, 0x3fae49, null));
        // Both images draw one part, the second 2 px higher.
        sl.a.seq(0, f(sl.image(su, 0, new int[] {sp, -13, -22}), 10), f(sl.image(su, 0, new int[] {sp, -13, -24}), 10));
        sl.save();

        // Dialog portraits (bank 1), feet on the origin: 0 the hero, 1 the NPC.
        AnimSet p = new AnimSet(A_PORTRAIT);
        // -28, -64 centre the 56 x 64 portrait across and put its bottom on the origin.
        p.a.seq(0, f(p.image(0, 0, new int[] {p.part(box(56, 64, 0x3b7dd8, "Hero")), -28, -64}), 24));
        p.a.seq(0, f(p.image(0, 0, new int[] {p.part(box(56, 64, 0x3fae49, "NPC")), -28, -64}), 24));
        p.save();

        // Icons and loot (banks 2 and 9): 0-1 items (also their drops: they fall, then lie),
        // 2-7 equipment, 10-19 skills; centred.
        AnimSet ic = new AnimSet(A_ICONS);
        int[] itemRgb = {0xd83b3b, 0x3b6bd8};
        for (int k = 0; k < 2; k++) {
            BufferedImage im = box(14, 14, itemRgb[k], null);
            // The item's box runs -10, -16 to 10, 2; frame 0 draws the icon 24 px up for 4 ticks,
            // frame 1 centred on the ground for 24.
            int u = ic.a.box(ic.a.uBoxes, -10, -16, 10, 2);
            int pr = ic.part(im);
            ic.a.seq(0, f(ic.image(u, 0, new int[] {pr, -7, -24}), 4), f(ic.image(u, 0, new int[] {pr, -7, -7}), 24));
        }
        // Sequences 2-7 are the gear icons labelled E1 to E6; 8 and 9 are transparent with no
        // word, which keeps the skills at 10-19 to match ICON_SKILL.
        for (int k = 2; k < 10; k++) ic.a.still(ic.centred(box(20, 20, k < 8 ? 0x9a9a9a : -1, k < 8 ? "E" + (k - 1) : null)));
        for (int k = 0; k < 10; k++) ic.a.still(ic.centred(box(22, 22, 0xd8b23b, String.valueOf(k + 1), 0, WORD)));
        ic.save();

        // Effect sprites (bank 3): 0 combo label, 1/7/8 critical marks, 2-6 sparks, 10-39 digits
        // in white, yellow and red, 42 the marker over a monster, 43/44 miss, 46/47 soul orbs,
        // 48 the burst aura; the rest empty.
        AnimSet e = new AnimSet(A_EFFECTS);
        Font digit = font("dejavu/DejaVuSans-Bold.ttf", 14);
        int[] digitRgb = {WHITE, 0xffd000, 0xff3030};
        // One sequence per k, 49 in all, so sequence k is effect k.
        for (int k = 0; k <= 48; k++) {
            int img;
            // For k = 10-39 the digit is (k - 10) % 10 and the colour digitRgb[(k - 10) / 10]: k =
            // 27 is a yellow 7.
            if (k == 0) img = e.centred(box(52, 14, BANNER, "COMBO", 0xffd000, WORD));
            else if (k == 1 || k == 7 || k == 8) img = e.centred(box(40, 14, 0xff3030, "CRIT"));
            else if (k >= 2 && k <= 6) img = e.centred(box(2 + 2 * k, 2 + 2 * k, 0xffe060, null));
            else if (k >= 10 && k <= 39) img = e.centred(box(12, 16, -1, String.valueOf((k - 10) % 10), digitRgb[(k - 10) / 10], digit));
            else if (k == 42) img = e.centred(box(10, 6, 0xff3030, null));
            else if (k == 43 || k == 44) img = e.centred(box(36, 14, -1, "MISS", GREY, WORD));
            else if (k == 46 || k == 47) img = e.centred(box(6, 6, 0x60f0ff, null));
            else if (k == 48) img = e.image(0, 0, new int[] {e.part(box(32, 52, 0xff8020, null)), -16, -50});
            else img = e.a.image(0, 0);
            // Every effect is one 12-tick frame; the empty ones draw an image with no ops.
            e.a.seq(0, f(img, 12));
        }
        e.save();

        // Level bank 6: 1 level up, 4 quest to hand in, 5 quest offered. Bank 7: script effects
        // 0-9. Bank 8: 7 the finisher. Bank 0: 0-3 the marks over an actor.
        AnimSet lv = new AnimSet(A_LEVEL);
        // Six sequences; only 1, 4 and 5 have pictures, the rest draw nothing.
        for (int k = 0; k < 6; k++) {
            BufferedImage im = k == 1 ? box(70, 14, BANNER, "LEVEL UP", 0xffd000, WORD)
                    : k == 4 ? box(14, 16, 0x36c048, "?", 0, WORD) : k == 5 ? box(14, 16, 0xffd000, "!", 0, WORD) : null;
            lv.a.seq(0, f(im == null ? lv.a.image(0, 0) : lv.centred(im), 12));
        }
        lv.save();
        AnimSet sc = new AnimSet(A_SCRIPT);
        int flash = sc.centred(box(60, 60, 0xffffff, null));
        // Ten sequences, all the same 3-tick white flash.
        for (int k = 0; k < 10; k++) sc.a.seq(0, f(flash, 3));
        sc.save();
        AnimSet ul = new AnimSet(A_ULTIMATE);
        int big = ul.centred(box(200, 40, 0xff8020, "FINISH!", WHITE, TITLE));
        // Sequences 0-6 are empty one-tick images; only 7 shows the 200 x 40 banner, for 24 ticks.
        for (int k = 0; k < 8; k++) ul.a.seq(0, k == 7 ? f(big, 24) : f(ul.a.image(0, 0), 1));
        ul.save();
        AnimSet mk = new AnimSet(A_MARKER);
        String[] marks = {"!", "?", "...", "+"};
        // Sequences 0-3 in the order of marks.
        for (String m : marks) mk.a.seq(0, f(mk.centred(box(18, 16, WHITE, m, 0, WORD)), 12));
        mk.save();

        // Particles: 0 the turret's bullet (attack box in front), 1 the finisher's burst.
        AnimSet pt = new AnimSet(A_PARTICLES);
        // The bullet's collision and attack boxes are the same 10 x 6 around its centre, so it
        // hits what it touches.
        int bu = pt.a.box(pt.a.uBoxes, -5, -3, 5, 3), bv = pt.a.box(pt.a.vBoxes, -5, -3, 5, 3);
        pt.a.seq(0, f(pt.image(bu, bv, new int[] {pt.part(box(10, 6, 0xffe060, null)), -5, -3}), 4));
        int wu = pt.a.box(pt.a.uBoxes, -60, -60, 60, 60);
        // The burst is drawn for 6 ticks, then keeps its 120 x 120 collision box for 6 more with
        // nothing drawn.
        pt.a.seq(0, f(pt.image(wu, 0, new int[] {pt.part(box(120, 120, 0xfff0c0, null)), -60, -60}), 6), f(pt.a.image(wu, 0), 6));
        pt.save();
        particleTable();
    }

    /**
     * A monster (Monster, ChaseAI): sequence = state - 3 (0 plays 1, 1 plays 0, 2 plays 20, 26
     * plays the record's column 41 = 23).
     */
    static void fighterFoe(int id, int rgb, int w, int h) {
        Fighter m = new Fighter(id, rgb, w, h);
        Anim a = m.s.a;
        // Info rows 1-3: walk, run and jump; the jump row's -6 and gravity 2 go with the launched
        // and in-air sequences.
        int walk = m.info(2, 2, 0, 2, 0), run = m.info(4, 4, 0, 4, 0), jump = m.info(2, -6, 2, 0, 0);
        a.seq(0, f(m.stand, 12));                                            // 0 idle
        a.seq(walk, f(m.bob, 4), f(m.stand, 4));                             // 1 walk
        a.seq(run, f(m.bob, 2), f(m.stand, 2));                              // 2 run
        for (int k = 0; k < 4; k++) a.seq(0, f(m.stand, 4), f(m.fist, 3, EVENT_HIT), f(m.stand, 4)); // 3-6 attacks
        a.seq(0, f(m.hurt, 6));                                              // 7 flinch
        a.seq(jump, f(m.hurt, 4));                                           // 8 launched
        a.seq(0, f(m.down, 8));                                              // 9 knocked down
        // Seven identical in-air sequences, 10-16, all on the jump row.
        for (int k = 10; k <= 16; k++) a.seq(jump, f(m.air, 4));             // 10-16 in the air
        a.seq(0, f(m.down, 4));                                              // 17 land
        a.seq(0, f(m.down, 6));                                              // 18 get up
        a.seq(0, f(m.stand, 6));                                             // 19 recover
        a.seq(0, f(m.hurt, 6), f(m.down, 12));                               // 20 death
        a.seq(0, f(m.stand, 4));                                             // 21
        a.seq(0, f(m.bob, 6));                                               // 22 notices the hero
        // Sequence 23, the one the monster record's column 41 names as its entry.
        a.seq(walk, f(m.stand, 6));                                          // 23 enters
        m.s.save();
    }

    /**
     * particles.dat (MapLoader.load): no tile layers; the particle table (ParticleData: per kind
     * its variants of 14 shorts: kind, animation set, sequence, -, angle, speed, end sequence,
     * acceleration x y, offset x y, flags (16 = loops until it leaves the view), delay, -); no
     * object layers, attribute rows or collision layers. Kind 1 is the turret's bullet, kind 0x21
     * the finisher's burst; the other kinds are empty.
     */
    static void particleTable() {
        // No tile layers, then 34 kinds, 0 to 33, so kind 0x21 is the last.
        Bin b = new Bin().s(0).s(34);
        for (int k = 0; k < 34; k++) {
            // Kind 1: one variant, set A_PARTICLES sequence 0, speed 6, no end sequence (-1),
            // offset (16, -16), flag 16.
            if (k == 1) b.s(1).s(1, A_PARTICLES, 0, 0, 0, 6, -1, 0, 0, 16, -16, 16, 0, 0);
            else if (k == 0x21) b.s(1).s(0x21, A_PARTICLES, 1, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0);
            else b.s(0);
        }
        // No object layers, attribute rows or collision layers.
        b.s(0).s(0).s(0).save("/res/particles.dat");
    }

    // ---------------------------------------------------------------- map tiles

    /**
     * config.mi and config.bi (TileLayer.load, record = the level's layer mode): byte count, int
     * offsets from the end of the table; per record byte atom count, the atom ids, per atom a
     * skipped short list; byte n + n (atom, part) entries; byte n + n (entry, draw flags) cells.
     * config.atoms (TileMap.load): int offsets (spriteCount + 1), then the atoms. One atom of
     * 16x16 tiles: cell 0 floor, 1 wall, 2 back wall.
     */
    static void mapConfig() {
        // The record: one atom, id 0, with an empty short list; three entries, parts 0, 1 and 2 of
        // atom 0; three cells, entries 0-2 each with draw flags 0.
        Bin r = new Bin().b(1).s(0).s(0).b(3).b(0, 0, 0, 1, 0, 2).b(3).b(0, 0, 1, 0, 2, 0);
        byte[] rec = r.bytes();
        // Each file holds one record, offsets 0 to rec.length, so layer mode 0, the mode every
        // level writes, finds it.
        for (String name : List.of("/res/maps/config.mi", "/res/maps/config.bi")) new Bin().b(1).i(0, rec.length).raw(rec).save(name);
        Sheet tiles = new Sheet();
        // Three 16 x 16 tiles packed in one row at x 0, 16 and 32.
        for (int rgb : new int[] {0x5a5a66, 0x7a4a3a, 0x2a3550}) tiles.add(box(16, 16, rgb, null));
        byte[] atom = tiles.atom();
        // Offsets 0 and atom.length: spriteCount + 1 = 2 ints for one atom.
        new Bin().i(0, atom.length).raw(atom).save("/res/maps/config.atoms");
    }

    // ---------------------------------------------------------------- levels (/res/levels/<n>.level)

    static final int W = 40, H = 15, FLOOR_TOP = 7;

    /**
     * Level 0 and the levels of each chapter (2-16, 17-31, 32-46, 47-61, 62-66; 3 and 66 in
     * clearLevels). Each holds the hero, a marker record and its chapter's monsters: over the
     * chapters, one monster of each kind. Nothing starts level 1.
     */
    static void levels() {
        List<short[]> l0 = new ArrayList<>();
        // Each record gets l0.size() as its own index, so [1] equals its position: hero 0, marker
        // 1, zone 2, thug 3, crate 4, slime 5, exit zone 6. The last argument of zone and slime is
        // the script layer, an index into the list passed to level.
        l0.add(hero(48, 184));
        l0.add(marker(l0.size()));
        l0.add(zone(l0.size(), 184, 0));
        l0.add(monster(l0.size(), 4, A_THUG, 4, 300, 190));
        l0.get(l0.size() - 1)[38] = 0; // no loot: a pickup opens the purchase promo, which stops play
        l0.add(crate(l0.size(), 110, 150));
        l0.add(slime(l0.size(), 260, 140, 1));
        l0.add(zone(l0.size(), 600, 2));
        // Layer 0, the zone: when the hero comes near and counter 100 is 0, the tutorial's auto
        // mode (every skill in the slots), a dialog, counter 100 set to 1, then the hero walks 3
        // tiles right. Layer 1, the slime: talking (fire when near) opens its quest group.
        // Layer 2, the street's end: reached with the monsters down (counter 7 back to 1), auto
        // mode off, levels up to 2 open, the level is cleared (saved), then the level select.
        byte[][] zone = {{0}, cond(new int[] {2, 100, 2, 0}), cmds(new int[] {16, 14, 0, 1},
                new int[] {10, 0, 0, 0, 1, TEXT_DIALOG}, new int[] {16, 100, 1, 1}, new int[] {1, 0, 1, 0, 0, 3, 1, 2})};
        // A trigger is three blocks: a one-byte type (0 for the zones, 1 for talking), the
        // conditions, the commands; cond() writes only a zero count.
        byte[][] talk = {{1}, cond(), cmds(new int[] {16, 3, 0, 0})};
        byte[][] exit = {{0}, cond(new int[] {2, 7, 2, 1}),
                cmds(new int[] {16, 14, 0, 0}, new int[] {16, 11, 0, 2}, new int[] {16, 9, 0, 0}, new int[] {16, 6, 0, 0})};
        // The outer list is indexed by script layer: 0 zone, 1 talk, 2 exit.
        level(0, 0, l0, List.of(List.<byte[][]>of(zone), List.<byte[][]>of(talk), List.<byte[][]>of(exit)));
        int[][][] chapters = {{{A_THUG, 300, 180}, {A_RUNNER, 420, 200}}, {{A_TURRET, 360, 150}, {A_THUG, 460, 190}},
                {{A_RUNNER, 320, 170}, {A_CRATE, 200, 200}}, {{A_THUG, 300, 170}, {A_THUG, 480, 200}},
                {{A_THUG, 300, 170}, {A_RUNNER, 420, 200}, {A_TURRET, 560, 150}}};
        // n runs 2-65, skipping 3; (n - 2) / 15 gives chapter 0 for 2-16 up to 4 for 62-65, and
        // 47-61 get view 2. Level 1 is never written here; 3 and 66 come from clearLevels.
        for (int n = 2; n < 66; n++)
            if (n != 3) level(n, n >= 47 && n <= 61 ? 2 : 0, foes(chapters[(n - 2) / 15]), List.of());
        clearLevels();
    }

    /** The hero, a marker, then the given actors {animation set, x, y}. */
    static List<short[]> foes(int[]... actors) {
        List<short[]> r = new ArrayList<>();
        r.add(hero(48, 184));
        r.add(marker(1));
        for (int[] x : actors) {
            int i = r.size();
            // Anything not a turret or crate becomes a monster: thugs take template and unit 4,
            // the runner template and unit 5.
            r.add(x[0] == A_TURRET ? turret(i, x[1], x[2]) : x[0] == A_CRATE ? crate(i, x[1], x[2])
                    : monster(i, x[0] == A_THUG ? 4 : 5, x[0], x[0] == A_THUG ? 4 : 5, x[1], x[2]));
        }
        return r;
    }

    /**
     * A record's common columns: [0] template, [1] own index, [2] flags (2 built, 8 updated, 16
     * drawn), [3] state, [4] team, [5] script layer (-1 none), [6] animation set, [7] sequence,
     * [8] [9] x y, [10-13] bounds, [15] facing (0 left, 1 right), [16] variant (0 = turned left).
     */
    static short[] rec(int size, int template, int index, int flags, int state, int layer, int anim, int x, int y, int facing) {
        short[] r = new short[size];
        // Example: hero(48, 184) gets bounds 8, 114 to 88, 194 and team 1 in [4]. size must be at
        // least 17 or arraycopy throws; columns past 16 stay 0 for callers to set.
        short[] head = {(short) template, (short) index, (short) flags, (short) state, 1, (short) layer, (short) anim, 0,
                (short) x, (short) y, (short) (x - 40), (short) (y - 70), (short) (x + 40), (short) (y + 10), 0,
                (short) facing, (short) facing};
        System.arraycopy(head, 0, r, 0, head.length);
        return r;
    }
    /**
     * Flags 26 = 2 | 8 | 16: built, updated and drawn; state 3 plays sequence 0; facing and
     * variant 1, right.
     */
    static short[] hero(int x, int y) { return rec(17, 0, 0, 26, 3, -1, A_HERO, x, y, 1); }
    /** The marker: [15] reference time (s), [16] hits, [17] combo for ResultScene's rank. */
    static short[] marker(int i) { short[] r = rec(18, 2, i, 2, 0, -1, -1, 0, 0, 0); r[15] = 120; r[16] = 200; r[17] = 10; return r; }
    /**
     * A monster (template 4 Monster, 5 ChaseAI): [17][18] aggro half box, [19][20] reach, [21][22]
     * attack range, [26] run %, [28] attack %, [29] unit (GameData), [30] level, [34] evade (-40: every hit lands),
     * [37] loot table, [38] loot chance per mille, [39] spawn trigger (2: none), [41] entry sequence.
     */
    static short[] monster(int i, int template, int anim, int unit, int x, int y) {
        // 44 shorts facing left; the column table is the same for both templates.
        short[] r = rec(44, template, i, 26, 3, -1, anim, x, y, 0);
        int[][] cols = {{17, 400}, {18, 60}, {19, 60}, {20, 30}, {21, 34}, {22, 14}, {26, 30}, {28, 50}, {29, unit},
                {30, 1}, {34, -40}, {37, 0}, {38, 400}, {39, 2}, {41, 23}};
        for (int[] c : cols) r[c[0]] = (short) c[1];
        return r;
    }
    static short[] turret(int i, int x, int y) { return rec(17, 6, i, 26, 3, -1, A_TURRET, x, y, 0); }
    /** A crate (BreakableObject): [17] hit points, [18] 0 (not counted as an enemy), [19] loot table, [20] chance. */
    static short[] crate(int i, int x, int y) {
        short[] r = rec(21, 7, i, 26, 3, -1, A_CRATE, x, y, 0);
        // 30 hit points, loot table 0, chance 1000; [18] stays 0.
        r[17] = 30; r[19] = 0; r[20] = 1000;
        return r;
    }
    /** The NPC (Slime): [17] its quest group. */
    static short[] slime(int i, int x, int y, int layer) { short[] r = rec(18, 8, i, 26, 3, layer, A_SLIME, x, y, 0); r[17] = 0; return r; }
    /** An invisible script zone (Slime type): bounds = the floor from x - 24 to x + 24; no quest icon. */
    static short[] zone(int i, int x, int layer) {
        // Flags 10 = 2 | 8: built and updated but not drawn; no animation.
        short[] r = rec(18, 9, i, 10, 3, layer, -1, x, 176, 0);
        // Example: zone(_, 184, 0) covers x 160-208 and y 112-240, from FLOOR_TOP to the map's
        // bottom.
        r[10] = (short) (x - 24); r[11] = (short) (FLOOR_TOP * 16); r[12] = (short) (x + 24); r[13] = (short) (H * 16);
        r[17] = -1;
        return r;
    }

    /** A condition block: count, then per condition its type and 16-bit arguments. */
    static byte[] cond(int[]... conds) { return script(conds); }
    /** A command block: count, then per command its opcode and 16-bit arguments. */
    static byte[] cmds(int[]... cmds) { return script(cmds); }
    static byte[] script(int[][] items) {
        // Example: cond(new int[] {2, 100, 2, 0}) gives 8 bytes: count 1, type 2, then shorts 100,
        // 2, 0.
        Bin b = new Bin().b(items.length);
        for (int[] it : items) {
            b.b(it[0]);
            for (int k = 1; k < it.length; k++) b.s(it[k]);
        }
        return b.bytes();
    }

    /**
     * One level: the map header (TileMap.readHeader: width, height, tile size, layer modes, cells
     * of layers A and B, blocked flags), the scripts (ObjectCounters.read: per layer its triggers,
     * each three short-counted blocks: trigger type, conditions, commands), then
     * LevelScene.readLevel: the animation and atom bitsets, banks 6 and 7, view flags, a short,
     * the records with their byte offsets. View flag 2 (levels 47-61) draws the map as layer B over
     * the subway background. Levels after the tutorial also get levelEnds' start and end zones.
     */
    static void level(int n, int view, List<short[]> records, List<List<byte[][]>> scripts) {
        // Copies first, because callers pass immutable List.of lists and levelEnds appends to
        // both.
        if (n > 1) { records = new ArrayList<>(records); scripts = new ArrayList<>(scripts); levelEnds(n, records, scripts); }
        // Width and height as shorts, tile size 16 x 16, layer modes 0 and 0.
        Bin b = new Bin().s(W, H).b(16, 16, 0, 0);
        byte[] cells = new byte[W * H], flags = new byte[W * H], none = new byte[W * H];
        Arrays.fill(none, (byte) -1);
        for (int y = 0; y < H; y++)
            for (int x = 0; x < W; x++) {
                // Rows above FLOOR_TOP, both edge columns and a 2 x 2 block at x 18-19, y 9-10 are
                // walls; rows 0-5 draw the back wall (2), other walls 1, floor 0. Example: (5, 3)
                // is 2, (5, 6) and (18, 9) are 1, (5, 10) is 0.
                boolean wall = y < FLOOR_TOP || x == 0 || x == W - 1 || (x >= 18 && x <= 19 && y >= 9 && y <= 10);
                cells[y * W + x] = (byte) (y < FLOOR_TOP - 1 ? 2 : wall ? 1 : 0);
                flags[y * W + x] = (byte) (wall ? 1 : 0);
            }
        // View 2 puts the cells in layer B and leaves layer A all -1; any other view does the
        // reverse.
        b.raw(view == 2 ? none : cells).raw(view == 2 ? cells : none).raw(flags);
        b.s(scripts.size());
        for (List<byte[][]> layer : scripts) {
            b.s(layer.size());
            // Each block is written after its short length.
            for (byte[][] trig : layer) for (byte[] block : trig) b.s(block.length).raw(block);
        }
        // (1L << 14) - 1 sets bits 0-13 in both bitsets, so every level loads animations and atoms
        // 0-13; banks 6 and 7 are A_LEVEL and A_SCRIPT.
        b.l((1L << ANIM_USED) - 1).l((1L << ANIM_USED) - 1).s(A_LEVEL, A_SCRIPT).i(view).s(0).s(records.size());
        int off = 0;
        b.i(off);
        // Offsets in bytes, 2 per short. Example: the hero's 17 shorts and the marker's 18 give 0,
        // 34, 70.
        for (short[] r : records) b.i(off += r.length * 2);
        for (short[] r : records) b.s(toInts(r));
        b.save("/res/levels/" + n + ".level");
    }
    static final int ANIM_USED = 14;

    // ---------------------------------------------------------------- pause pages, level clear, quests and shops

    /** A still picture drawn by draw on a w x h image (once per key), as a look of the UI pack. */
    static int uiPicture(String key, int w, int h, java.util.function.Consumer<Graphics2D> draw) {
        // Memoised in UI_SEQ like uiSeq, so draw runs once per key; these keys begin with a word
        // and cannot equal uiSeq's size-first keys.
        return UI_SEQ.computeIfAbsent(key, k -> {
            BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = im.createGraphics();
            draw.accept(g);
            g.dispose();
            int pair = UI_SHEET.add(key, () -> im);
            return UI.still(UI.image(0, 0, new int[] {0, UI.ref(0, pair), -w / 2, -h / 2}));
        });
    }

    /**
     * A panel (rgb, or none when rgb < 0) with captions: words[k] left-aligned at at[k] = {x, y}
     * in screen pixels, as element idx of a layer placed at (x, y).
     */
    static void captions(int layer, int idx, int x, int y, int w, int h, int rgb, String[] words, int[][] at) {
        // The key names layer and index, so each captioned element gets its own picture.
        int seq = uiPicture("captions " + layer + "/" + idx, w, h, g -> {
            if (rgb >= 0) { g.setColor(new Color(rgb)); g.fillRect(0, 0, w, h); }
            g.setFont(WORD);
            g.setColor(new Color(GREY));
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            for (int k = 0; k < words.length; k++) {
                // The words are drawn into the picture rather than written with utf, so their
                // characters go into USED here.
                for (char c : words[k].toCharArray()) USED.add(c);
                // at is in screen pixels, so the panel's x, y is subtracted, and adding the ascent
                // makes at[k] the top of the text. Example: "HP" at (16, 32) on the panel at (8,
                // 28) starts at (8, 4) in the picture.
                g.drawString(words[k], at[k][0] - x, at[k][1] - y + g.getFontMetrics().getAscent());
            }
        });
        el(layer, idx, x, y, w, h, null);
        // el with no look only places the element; both looks are then set to the picture's
        // sequence.
        LAYERS[layer][idx][3] = LAYERS[layer][idx][16] = (short) seq;
    }

    /**
     * The pause menu's pages (PauseMenuScene, PageSwitcherScene; tabs on layer 0). Layer 1, stats
     * (StatsPage): 1 captions, 5 Back, 6-9 the four stats, 10/11 HP bar and value, 12/13 SP,
     * 14/15 EXP, 16-21 and 31 derived stats, 22 unspent points, 23 level, 25-28 the stat buttons
     * (first look: no points left, other look: tap twice to add a point), 29 Confirm and 30 Reset
     * (two taps each; shown once points are spent). Layer 2, skills (SkillPage): 1 captions, 3 Back,
     * 5 preview, 6-15 the 2x5 grid, 16-25 skills 1-10 (other look: chosen), 26 Clear (two taps),
     * 27-36 locks over locked skills. Layer 3, coin shop (ShopPage): 1 captions, 4 Back, 5 the
     * chosen item's text, 6 coins, 7-12 prices, 13-18 items (other look: chosen), 19 Recharge.
     */
    static void pausePages() {
        String[] rows = {"HP", "SP", "EXP", "Level", "Points"};
        int[][] rowAt = {{16, 32}, {16, 56}, {16, 80}, {16, 104}, {110, 104}};
        String[] derived = {"ATK", "SKILL", "DEF", "CRIT", "EVADE", "HIT", "LUCK"};
        // derivedEl[k] is the element for derived[k]: ATK 16, SKILL 31, DEF 18, CRIT 21, EVADE 20,
        // HIT 17, LUCK 19.
        int[] derivedEl = {16, 31, 18, 21, 20, 17, 19};
        String[] words = new String[rows.length + derived.length];
        int[][] at = new int[words.length][];
        for (int k = 0; k < rows.length; k++) { words[k] = rows[k]; at[k] = rowAt[k]; }
        // Derived captions stack 20 px apart from y 32 at x 250; their values sit at x 316, 2 px
        // higher.
        for (int k = 0; k < derived.length; k++) { words[rows.length + k] = derived[k]; at[rows.length + k] = new int[] {250, 32 + k * 20}; }
        captions(1, 1, 8, 28, 384, 184, -1, words, at);
        button(1, 5, BACK_X, BACK_Y, 64, 22, "Back");
        String[] stats = {"STR", "INT", "AGI", "DEX"};
        for (int k = 0; k < 4; k++) {
            el(1, 25 + k, 16, 126 + k * 22, 80, 20, look(TOGGLE_IDLE, stats[k], GREY), look(BUTTON, stats[k] + " +"));
            el(1, 6 + k, 100, 126 + k * 22, 40, 20, null);
        }
        for (int k = 0; k < 3; k++) {
            // Bars k = 0-2 for HP, SP, EXP step 24 px down; the SP bar is 96 wide, the others 108;
            // each value sits at x 170.
            el(1, 10 + 2 * k, 60, 34 + k * 24, k == 1 ? 96 : 108, 8, null);
            el(1, 11 + 2 * k, 170, 30 + k * 24, 64, 12, null);
        }
        el(1, 23, 60, 102, 30, 12, null);
        el(1, 22, 160, 102, 30, 12, null);
        for (int k = 0; k < derived.length; k++) el(1, derivedEl[k], 316, 30 + k * 20, 60, 12, null);
        button(1, 29, 250, 186, 66, 22, "Confirm");
        button(1, 30, 324, 186, 66, 22, "Reset");

        captions(2, 1, 8, 28, 280, 110, -1, new String[] {"Skill grid (HUD rows 1 and 2)", "Skills: tap one twice to place it"},
                new int[][] {{16, 28}, {16, 120}});
        button(2, 3, BACK_X, BACK_Y, 64, 22, "Back");
        el(2, 5, 300, 44, 90, 100, look(PANEL));
        for (int k = 0; k < 10; k++) {
            // Grid cells and skill buttons share the column x 16 + 40 (k % 5); grid rows at y 44
            // and 82, skills at 136 and 174, and lock 27 + k covers skill 16 + k exactly.
            el(2, 6 + k, 16 + (k % 5) * 40, 44 + (k / 5) * 38, 34, 34, look(PANEL));
            el(2, 16 + k, 16 + (k % 5) * 40, 136 + (k / 5) * 38, 34, 34, look(0xd8b23b, "S" + (k + 1), 0), look(BUTTON_ON, "S" + (k + 1), 0));
            el(2, 27 + k, 16 + (k % 5) * 40, 136 + (k / 5) * 38, 34, 34, look(0x404040, "Lock", GREY));
        }
        button(2, 26, 220, 44, 64, 22, "Clear");

        String[] items = {"Max HP+", "Max SP+", "Time +5 s", "Level +5", "Trial levels", "All skills"};
        captions(3, 1, 8, 28, 384, 184, -1, new String[] {"Coins:", "Tap an item twice to buy it"}, new int[][] {{200, 190}, {16, 140}});
        button(3, 4, BACK_X, BACK_Y, 64, 22, "Back");
        el(3, 5, 16, 160, 368, 22, null);
        el(3, 6, 250, 190, 60, 14, null);
        for (int k = 0; k < 6; k++) {
            // Item k at column k % 3 (124 px apart) and row k / 3 (52 px apart); its price element
            // lies 30 px below it.
            el(3, 13 + k, 16 + (k % 3) * 124, 36 + (k / 3) * 52, 116, 28, look(BUTTON, items[k]), look(BUTTON_ON, items[k], 0));
            el(3, 7 + k, 16 + (k % 3) * 124, 66 + (k / 3) * 52, 116, 14, null);
        }
        button(3, 19, 16, 214, 90, 22, "Recharge");
    }

    /**
     * Layer 22, the level result (ResultScene): 1 panel with captions, 2-4 the rank's stars (one a
     * rank, shown one per tick), 5 time, 6 hits, 7 max combo, 8 bonus, 9 Levels, 10 Next. Layer 14,
     * the NPC shop (ShopScene): 1 panel with captions, 7-30 the item cells (other look: chosen),
     * 31-36 tabs, 38 price, 39 name, 40 description, 41 gold, 42 page bar. Layer 27, the quantity
     * step: 1 panel, 2 name, 3 quantity, 4 price.
     */
    static void resultAndShopLayers() {
        captions(22, 1, 60, 30, 280, 180, PANEL, new String[] {"Level clear!", "Time", "Hits taken", "Max combo", "Bonus points"},
                new int[][] {{160, 36}, {80, 60}, {80, 82}, {80, 104}, {80, 126}});
        // Stars 36 px apart from x 150; the star character is drawn into the picture by box, so it
        // never enters USED.
        for (int k = 0; k < 3; k++) el(22, 2 + k, 150 + k * 36, 150, 28, 22, look(0xffd000, "\u2605", 0));
        // Values 5-8 at x 200, each 2 px above its caption row.
        for (int k = 0; k < 4; k++) el(22, 5 + k, 200, 58 + k * 22, 100, 16, null);

        String[] tabs = {"Items", "Sword", "Armour", "Helmet", "Boots", "Ring"};
        captions(14, 1, 0, 0, 400, 240, 0x1b2430, new String[] {"Price:", "Gold:", "LEFT/RIGHT: tab or item, UP/DOWN: page, FIRE: buy"},
                new int[][] {{258, 52}, {258, 198}, {8, 222}});
        for (int k = 0; k < 6; k++) button(14, 31 + k, 8 + k * 64, 4, 60, 20, tabs[k]);
        // 24 cells, 8 a row, 30 px apart: cell k at (12 + 30 (k % 8), 48 + 30 (k / 8)).
        for (int k = 0; k < 24; k++) el(14, 7 + k, 12 + (k % 8) * 30, 48 + (k / 8) * 30, 26, 26, look(PANEL), look(BUTTON_ON));
        el(14, 42, 248, 48, 4, 86, null);
        el(14, 39, 258, 32, 136, 14, null);
        el(14, 38, 300, 52, 60, 14, null);
        el(14, 40, 258, 72, 136, 110, null);
        el(14, 41, 300, 198, 60, 14, null);
        captions(27, 1, 110, 76, 180, 80, PANEL, new String[] {"Qty", "Price", "LEFT/RIGHT: quantity"}, new int[][] {{118, 104}, {200, 104}, {118, 132}});
        el(27, 2, 110, 78, 180, 18, null);
        el(27, 3, 148, 104, 40, 14, null);
        el(27, 4, 236, 104, 50, 14, null);
    }

    /**
     * Every level n after the tutorial gets, as its last records, a start zone where the hero
     * stands and the level's end marker, a zone at the far right. Counter 150 + n is 1 while the
     * level is under way: the start zone's script runs while it is 0, resets the result's time,
     * hits and combo (script 16/15) and sets it; the end's script clears it, raises the highest
     * level (16/9) and shows the result (16/8).
     */
    static void levelEnds(int n, List<short[]> records, List<List<byte[][]>> scripts) {
        // Each zone's script layer is scripts.size() before its add, the index its trigger then
        // takes. The start zone is at x 48, the hero's start x; the end zone at (W - 3) * 16 =
        // 592.
        records.add(zone(records.size(), 48, scripts.size()));
        // Example, level 2: the start runs while counter 152 is 0 and sets it to 1; the end sets
        // it back to 0.
        scripts.add(List.<byte[][]>of(new byte[][] {{0}, cond(new int[] {2, 150 + n, 2, 0}),
                cmds(new int[] {16, 15, 0, 0}, new int[] {16, 150 + n, 1, 1})}));
        records.add(zone(records.size(), (W - 3) * 16, scripts.size()));
        scripts.add(List.<byte[][]>of(new byte[][] {{0}, cond(), cmds(new int[] {16, 150 + n, 1, 0}, new int[] {16, 9, 0, 0}, new int[] {16, 8, 0, 0})}));
    }

    /**
     * Level 3, the market: a trader (its talk script: a dialog, then a choice list, whose answer
     * script condition 9 reads; counter 101 is 1 from the talk until its next trigger opens the
     * shop, category 0, on "Buy something") and, once a game, a cutscene when the hero walks past
     * x 120: story text, the camera slides to the trader and back, then a picture (res.bin's
     * first animation). Level 66, the last level.
     */
    static void clearLevels() {
        List<short[]> l3 = foes(new int[] {A_THUG, 460, 190});
        // Records: hero 0, marker 1, thug 2, trader 3, cutscene zone 4; levelEnds then adds 5 and
        // 6.
        int trader = l3.size();
        short[] t = slime(trader, 240, 190, 0);
        t[17] = -1; // no quest group: no mark over it
        l3.add(t);
        l3.add(zone(l3.size(), 120, 1));
        // talk (type 1) and shop (type 0) both sit on layer 0, the trader's; the cutscene is layer
        // 1, the zone's; levelEnds adds layers 2 and 3.
        byte[][] talk = {{1}, cond(), cmds(new int[] {10, 0, 0, 0, 2, TEXT_TRADER}, new int[] {16, 101, 1, 1}, new int[] {33, TEXT_CHOICE})};
        byte[][] shop = {{0}, cond(new int[] {2, 101, 2, 1}, new int[] {9, TEXT_CHOICE, 0}), cmds(new int[] {16, 101, 1, 0}, new int[] {34, 0})};
        // The camera command names the trader by its record index.
        byte[][] cutscene = {{0}, cond(new int[] {2, 102, 2, 0}), cmds(new int[] {16, 102, 1, 1}, new int[] {10, 1, 0, 0, 0, TEXT_STORY},
                new int[] {25, trader, 8}, new int[] {23, 7, 11, 8}, new int[] {31, 0, 1})};
        level(3, 0, l3, List.of(List.of(talk, shop), List.<byte[][]>of(cutscene)));
        // Level 66 has no scripts of its own; levelEnds still adds its start and end zones.
        level(66, 0, foes(new int[] {A_THUG, 420, 190}), List.of());
    }

    // ---------------------------------------------------------------- bitmap font (/res/fontLib.bin)

    /**
     * TextPainter.loadFontData: byte cell width (12), short count, the char codes ascending as
     * signed shorts, then per glyph 12*12 bits row-major, lowest bit first (drawSolid). Codes below
     * 127 advance half a cell and their bits must stay in the left 6 columns. Holds printable
     * ASCII, every character of the string literals under src/main/java/engine and every character
     * these files use.
     */
    static void bitmapFont() throws IOException {
        // Printable ASCII always gets a glyph.
        for (char c = 32; c < 127; c++) USED.add(c);
        // Every .java file under the engine sources adds the characters of its literals.
        try (var files = Files.walk(Paths.get("src/main/java/engine"))) {
            for (Path p : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator)
                literalChars(Files.readString(p));
        }
        Font half = font("dejavu/DejaVuSansMono.ttf", 10), full = font("wqy/wqy-microhei.ttc", 11);
        Font fallback = font("dejavu/DejaVuSans.ttf", 11);
        List<Character> cs = new ArrayList<>();
        // Control characters such as the tips' '\n' are dropped.
        for (char c : USED) if (c >= 32) cs.add(c);
        // Sorting by the signed 16-bit value puts codes from 0x8000 up first: the full-width colon
        // U+FF1A is -230 and comes before ' '.
        cs.sort(Comparator.comparingInt(c -> (short) (char) c));
        Bin b = new Bin().b(12).s(cs.size());
        for (char c : cs) b.s(c);
        for (char c : cs) {
            boolean narrow = c < 127;
            // Narrow codes use the half-width mono font; the rest the full-width face, or the
            // fallback when it cannot show the character.
            Font f = narrow ? half : full.canDisplay(c) ? full : fallback;
            BufferedImage im = new BufferedImage(12, 12, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = im.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(f);
            g.setColor(Color.WHITE);
            // Baseline 9 for narrow glyphs, 10 for full ones, inside the 12 px cell.
            g.drawString(String.valueOf(c), 0, narrow ? 9 : 10);
            g.dispose();
            byte[] bits = new byte[18];
            // Bit index y * 12 + x, lowest bit first: pixel (3, 1) is bit 15, byte 1 bit 7; 18
            // bytes hold the 144 bits. Narrow glyphs read only columns 0-5, and a blue channel
            // above 127 on the black background counts as set.
            for (int y = 0; y < 12; y++)
                for (int x = 0; x < (narrow ? 6 : 12); x++)
                    if ((im.getRGB(x, y) & 0xff) > 127) bits[(y * 12 + x) / 8] |= 1 << ((y * 12 + x) % 8);
            b.raw(bits);
        }
        b.save("/res/fontLib.bin");
    }

    /** Adds the characters of the string and char literals of Java source (comments skipped). */
    static void literalChars(String s) {
        for (int k = 0; k >= 0 && k < s.length(); k++) {
            char c = s.charAt(k);
            if (s.startsWith("//", k)) k = s.indexOf('\n', k);
            else if (s.startsWith("/*", k)) k = s.indexOf("*/", k + 2);
            else if (c == '"' || c == '\'') {
                // A backslash skips the character after it, so \" does not end the literal and
                // escapes add nothing; only the same quote that opened the literal closes it.
                for (k++; s.charAt(k) != c; k++) {
                    if (s.charAt(k) == '\\') k++;
                    else USED.add(s.charAt(k));
                }
            }
        }
    }
}
