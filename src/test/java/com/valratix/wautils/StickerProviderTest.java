/*
 * Drives the sticker content provider through the app's ContentResolver, the way a chat app calls
 * it, on pack directories each test builds under the files dir. A test makes a directory with
 * pack(), fills it with PNG, JPEG, GIF or hand-built APNG files whose modification times fix their
 * order, and gets the pack id from StickerPack. It then queries metadata, stickers, stickers_asset
 * or share_pack URIs and checks the returned rows or bytes. Converted stickers are checked as
 * 512x512 WebP under a size limit, and animated ones by counting their ANMF chunks.
 */
package com.valratix.wautils;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.valratix.images.R;
import com.valratix.images.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** The sticker provider as a chat app calls it, on packs made here. */
@RunWith(RobolectricTestRunner.class)
public class StickerProviderTest {
    /**
     * Frame colours for gif() and apng(); gif(n) indexes this array, so n must be at most 3.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = ctx.getContentResolver();

    @After
    public void tearDown() throws Exception {
        // Runs after every test so that each test starts from the same static state.
        TestSupport.resetStaticState();
    }

    @Test
    public void metadataFromStickersInfoOrDefaults() throws Exception {
        File cats = pack("cats");
        png(cats, "a.png", solid(8, 8, Color.RED));
        Files.write(new File(cats, "stickers.info").toPath(), "{\"title\":\"Cats\",\"author\":\"Ann\"}".getBytes());
        File plain = pack("plain");
        write(plain, "a.gif", gif(3));

        // Columns are id, title, author, icon name, store link, the directory's last-modified time
        // and the animated flag, which is "0" because the pack holds only a PNG.
        assertEquals(Arrays.asList(id(cats), "Cats", "Ann", "icon",
                "https://play.google.com/store/apps/details?id=com.valratix.images",
                Long.toString(cats.lastModified()), "0"), rows("metadata/" + id(cats)).get(0));
        List<List<String>> gifPack = rows("metadata/" + id(plain));
        assertEquals(1, gifPack.size());
        // With no stickers.info, the title and author columns fall back to these defaults.
        assertEquals(Arrays.asList("Stickers", "You"), gifPack.get(0).subList(1, 3));
        assertEquals("1", gifPack.get(0).get(6));
        // An unknown pack id yields no cursor at all rather than an empty one.
        assertNull(query("metadata/unknown"));
    }

    @Test
    public void stickerListOldestFirstAtMostThirtyPaddedToThree() throws Exception {
        File big = pack("big");
        for (int i = 0; i < 31; i++) {
            // File i gets time 1000000 * (31 - i), so 0.png is newest at 31,000,000 and 30.png
            // oldest at 1,000,000.
            png(big, i + ".png", solid(4, 4, Color.RED)).setLastModified(1000000L * (31 - i));
        }
        File[] order = new StickerPack(big).stickerFiles;
        assertEquals("30.png", order[0].getName());
        assertEquals("0.png", order[30].getName());
        List<String> ids = ids(id(big));
        // Thirty-one files are present, but only thirty distinct ids are listed, and none is a
        // placeholder.
        assertEquals(30, new HashSet<>(ids).size());
        assertFalse(ids.contains("invalid"));
        // A second query must return the same ids in the same order.
        assertEquals(ids, ids(id(big)));

        File one = pack("one");
        // An upper-case extension still counts as a PNG sticker.
        png(one, "UP.PNG", solid(4, 4, Color.RED));
        Files.write(new File(one, "stickers.info").toPath(), "{}".getBytes());
        List<String> padded = ids(id(one));
        assertEquals(3, padded.size());
        // A single sticker is followed by two "invalid" rows, which bring the list up to three.
        assertEquals(Arrays.asList("invalid", "invalid"), padded.subList(1, 3));

        assertEquals("PNG", FileUtils.getFileExtension("UP.PNG"));
        assertEquals("gz", FileUtils.getFileExtension("a.tar.gz"));
        // Only a dot in the last path segment starts an extension; the dot in the directory name
        // is ignored.
        assertEquals("", FileUtils.getFileExtension("dir.d" + File.separator + "name"));
        assertEquals("", FileUtils.getFileExtension("name"));
    }

    @Test
    public void staticStickersAre512WebpUnder100KiB() throws Exception {
        File dir = pack("static");
        Bitmap wide = solid(600, 300, Color.WHITE);
        // A 100x100 red square centred on (300, 150) of a white 600x300 image.
        for (int x = 250; x < 350; x++) for (int y = 100; y < 200; y++) wide.setPixel(x, y, Color.RED);
        png(dir, "a_wide.png", wide).setLastModified(1000000L);
        // Noise that JPEG compresses badly, so conversion must shrink the file well below its
        // source size to meet the limit.
        Bitmap noise = solid(512, 512, 0);
        Random random = new Random(7);
        for (int x = 0; x < 512; x++) for (int y = 0; y < 512; y++) {
            noise.setPixel(x, y, random.nextInt() & 0x3F3F3F | 0xFF000000 + (x << 15) + (y << 7));  // 650 KB at quality 100
        }
        // The earlier time puts a_wide first in the sticker list.
        save(dir, "b_noise.jpg", noise, Bitmap.CompressFormat.JPEG).setLastModified(2000000L);

        List<String> ids = ids(id(dir));
        byte[] webp = sticker("stickers_asset/" + id(dir) + "/" + ids.get(0), 100);
        Bitmap out = BitmapFactory.decodeByteArray(webp, 0, webp.length);
        // Fitting 600x300 into 512 scales by 512/600 to 512x256, centred at rows 128 to 383, so
        // row 40 lies in the empty band above.
        assertEquals(0, Color.alpha(out.getPixel(256, 40)));  // outside the fitted image
        assertEquals(0, Color.alpha(out.getPixel(20, 256)));  // white made transparent
        // The red square maps to about x 213 to 298 and y 213 to 298, so the centre pixel stays
        // red.
        assertNear(Color.RED, out.getPixel(256, 256));
        // Only the checks inside sticker() apply here: WebP, 512x512 and under 100 KiB.
        sticker("stickers_asset/" + id(dir) + "/" + ids.get(1), 100);
    }

    @Test
    public void animatedStickersFromGifAndApng() throws Exception {
        File dir = pack("animated");
        write(dir, "a.gif", gif(3)).setLastModified(1000000L);
        // A 64x64 APNG with three frames, listed after the GIF.
        write(dir, "b.png", apng(64, COLORS)).setLastModified(2000000L);

        assertEquals("1", rows("metadata/" + id(dir)).get(0).get(6));
        for (String sticker : ids(id(dir)).subList(0, 2)) {
            // Each animated WebP must be under 500 KiB and keep all three source frames.
            assertEquals(3, anmfChunks(sticker("stickers_asset/" + id(dir) + "/" + sticker, 500)));
        }
        // Once converted, the APNG's file is no longer held open.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor closed between listing and reading throws, and is skipped.
                assertFalse(Files.readSymbolicLink(fd.toPath()).endsWith("animated/b.png"));
            } catch (IOException closedMeanwhile) {
            }
        }
    }

    @Test
    public void iconIs96PngFromFirstStickerOrPlaceholder() throws Exception {
        File dir = pack("icon");
        Bitmap first = solid(200, 200, Color.WHITE);
        // A white 200x200 image with a blue 100x100 centre; as the oldest file it is the first
        // sticker.
        for (int x = 50; x < 150; x++) for (int y = 50; y < 150; y++) first.setPixel(x, y, Color.BLUE);
        png(dir, "first.png", first).setLastModified(1000000L);
        // The green sticker is newer, so a green centre in the icon would mean the wrong source.
        png(dir, "second.png", solid(200, 200, Color.GREEN)).setLastModified(2000000L);

        byte[] icon = open("stickers_asset/" + id(dir) + "/icon");
        Bitmap bitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        assertEquals(96, bitmap.getWidth());
        assertEquals(96, bitmap.getHeight());
        // The white corner is made transparent.
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)));
        assertNear(Color.BLUE, bitmap.getPixel(48, 48));

        File empty = pack("empty");
        Files.write(new File(empty, "stickers.info").toPath(), "{}".getBytes());
        byte[] placeholder = open("stickers_asset/" + id(empty) + "/icon");
        // A pack with no images still gets a 96-pixel placeholder icon.
        assertEquals(96, BitmapFactory.decodeByteArray(placeholder, 0, placeholder.length).getWidth());
        // The placeholder matches the icon served for an unknown pack.
        assertArrayEquals(placeholder, open("stickers_asset/unknown/icon"));
    }

    @Test
    public void failedStepsServeTheBundledAssets() throws Exception {
        File dir = pack("broken");
        write(dir, "a_bad.png", "not an image".getBytes()).setLastModified(1000000L);
        png(dir, "b_gone.png", solid(8, 8, Color.RED)).setLastModified(2000000L);
        String id = id(dir);
        List<String> ids = ids(id);
        // Deleted after the sticker list was read, so its id exists but its file does not.
        assertTrue(new File(dir, "b_gone.png").delete());
        byte[] staticAsset = asset("static.webp");
        assertArrayEquals(staticAsset, open("stickers_asset/" + id + "/" + ids.get(0)));
        assertArrayEquals(staticAsset, open("stickers_asset/" + id + "/" + ids.get(1)));
        // An undecodable file, a vanished file and an unknown sticker id all get the bundled
        // static asset.
        assertArrayEquals(staticAsset, open("stickers_asset/" + id + "/unknown"));

        File animated = pack("still");
        // A one-frame GIF still makes this an animated pack.
        write(animated, "one_frame.gif", gif(1));
        String animatedId = id(animated);
        byte[] animatedAsset = asset("anstatic2.webp");
        // Opened before any query of the pack, as after a restart: the pack itself tells animated.
        assertArrayEquals(animatedAsset, open("stickers_asset/" + animatedId + "/unknown"));
        assertArrayEquals(animatedAsset, open("stickers_asset/" + animatedId + "/" + ids(animatedId).get(0)));
    }

    @Test
    public void packIdClimbingOutOfTheCacheIsRefused() throws Exception {
        File dir = pack("climb");
        png(dir, "a.png", solid(8, 8, Color.RED));
        String climbing = "a/../../x";
        ctx.getSharedPreferences("ids", Context.MODE_PRIVATE).edit()
                .putString(dir.getAbsolutePath(), climbing).commit();
        // Encoding turns the slashes into escapes, so the id stays one path segment of the URI.
        String encoded = Uri.encode(climbing);
        String sticker = ids(encoded).get(0);

        // The icon falls back to the unknown-pack placeholder.
        assertArrayEquals(open("stickers_asset/unknown/icon"), open("stickers_asset/" + encoded + "/icon"));
        assertArrayEquals(asset("static.webp"), open("stickers_asset/" + encoded + "/" + sticker));
        // Nothing named x_ may appear in the cache's parent, where "a/../../x" would resolve from
        // inside the cache.
        String[] outside = ctx.getCacheDir().getParentFile().list((d, name) -> name.startsWith("x_"));
        assertEquals(0, outside.length);
    }

    @Test
    public void sharePackNameSizeFileAndTypes() throws Exception {
        List<String> row = rows("share_pack?name=Cats").get(0);
        // With no zip present, the name comes from the name query parameter plus ".zip" and the
        // size is 0.
        assertEquals(Arrays.asList("Cats.zip", "0"), row);
        byte[] zip = "PK zip bytes".getBytes();
        Files.write(new File(ctx.getFilesDir(), "stickers.zip").toPath(), zip);
        // With no name parameter, the name is the sticker_pack string, and the size is the zip
        // file's length in bytes.
        assertEquals(Arrays.asList(ctx.getString(R.string.sticker_pack) + ".zip", "" + zip.length),
                rows("share_pack").get(0));
        assertArrayEquals(zip, open("share_pack"));

        assertEquals("vnd.android.cursor.dir/vnd.com.peter.wautilskiss.provider.sticker.packs", type("metadata/x"));
        assertEquals("vnd.android.cursor.dir/vnd.com.peter.wautilskiss.provider.sticker.items", type("stickers/x"));
        assertEquals("image/png", type("stickers_asset/x/icon"));
        assertEquals("image/webp", type("stickers_asset/x/y"));
        assertEquals("application/vnd.com.bringsgame.packs-archive", type("share_pack"));
    }

    private static Uri uri(String path) {
        // Every test URI goes through this provider authority.
        return Uri.parse("content://com.valratix.wautilskiss.provider/" + path);
    }

    private String type(String path) {
        return resolver.getType(uri(path));
    }

    private Cursor query(String path) {
        return resolver.query(uri(path), null, null, null, null);
    }

    private List<List<String>> rows(String path) {
        List<List<String>> rows = new ArrayList<>();
        try (Cursor c = query(path)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                // Each column is read as a string, whatever its type.
                for (int i = 0; i < c.getColumnCount(); i++) row.add(c.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }

    private List<String> ids(String packId) {
        List<String> ids = new ArrayList<>();
        // The first column of a stickers row is the sticker id.
        for (List<String> row : rows("stickers/" + packId)) ids.add(row.get(0));
        return ids;
    }

    private byte[] open(String path) throws IOException {
        ParcelFileDescriptor fd = resolver.openFileDescriptor(uri(path), "r");
        // AutoCloseInputStream closes the descriptor along with the stream.
        try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(fd)) {
            return readAll(in);
        }
    }

    private byte[] asset(String name) throws IOException {
        try (InputStream in = ctx.getAssets().open(name)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copyStream(in, out);
        return out.toByteArray();
    }

    private File pack(String name) {
        File dir = new File(ctx.getFilesDir(), "packs/" + name);
        // The directory must not exist yet, so each pack name may be used once per test.
        assertTrue(dir.mkdirs());
        return dir;
    }

    private String id(File dir) {
        return new StickerPack(dir).getOrCreateId(ctx);
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static File png(File dir, String name, Bitmap b) throws IOException {
        return save(dir, name, b, Bitmap.CompressFormat.PNG);
    }

    private static File save(File dir, String name, Bitmap b, Bitmap.CompressFormat format) throws IOException {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100; PNG output is lossless, while for JPEG this is the highest quality.
            b.compress(format, 100, out);
        }
        return f;
    }

    private static File write(File dir, String name, byte[] bytes) throws IOException {
        return Files.write(new File(dir, name).toPath(), bytes).toFile();
    }

    /** Opens a sticker as a chat app takes it: a converted WebP of 512x512 under the limit. */
    private byte[] sticker(String path, int limitKiB) throws IOException {
        byte[] bytes = open(path);
        // The result must not be the bundled fallback for its kind: limit 100 means static, any
        // other limit means animated.
        assertFalse(Arrays.equals(asset(limitKiB == 100 ? "static.webp" : "anstatic2.webp"), bytes));
        // In a RIFF file bytes 8 to 11 hold the form type.
        assertEquals("WEBP", new String(bytes, 8, 4, US_ASCII));
        // The failure message shows the actual size.
        assertTrue(bytes.length + " bytes", bytes.length < limitKiB * 1024);
        Bitmap b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(512, b.getWidth());
        assertEquals(512, b.getHeight());
        return bytes;
    }

    private static void assertNear(int expected, int actual) {
        int[] shifts = {24, 16, 8, 0};
        for (int shift : shifts) {
            // Checks alpha, red, green and blue in turn; each channel may differ by at most 7.
            assertTrue(Integer.toHexString(actual), Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) < 8);
        }
    }

    /** Frames of an animated WebP: its top-level ANMF chunks. */
    private static int anmfChunks(byte[] webp) {
        ByteBuffer b = ByteBuffer.wrap(webp).order(ByteOrder.LITTLE_ENDIAN);
        int frames = 0;
        // Chunks start at 12, after the RIFF header; each has a 4-byte tag and a 4-byte
        // little-endian size, and its payload is padded to an even length, so a size of 5 advances
        // 8 + 6 = 14 bytes.
        for (int p = 12; p + 8 <= webp.length; p += 8 + (b.getInt(p + 4) + 1 & ~1)) {
            if (new String(webp, p, 4, US_ASCII).equals("ANMF")) frames++;
        }
        return frames;
    }

    /**
     * The native metadata format name of the JDK's GIF writer.
     */
    private static final String GIF_METADATA = "javax_imageio_gif_image_1.0";

    /** A 64x64 GIF of the first n COLORS as 100 ms frames, written by the JDK's GIF writer. */
    private static byte[] gif(int n) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(bytes)) {
            writer.setOutput(out);
            // Starts a multi-image stream so that each writeToSequence adds one frame.
            writer.prepareWriteSequence(null);
            for (int i = 0; i < n; i++) {
                BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                int[] pixels = new int[64 * 64];
                Arrays.fill(pixels, COLORS[i]);
                image.setRGB(0, 0, 64, 64, pixels, 0, 64);
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                IIOMetadataNode root = new IIOMetadataNode(GIF_METADATA);
                IIOMetadataNode delay = new IIOMetadataNode("GraphicControlExtension");
                // Disposal method "none" leaves each frame in place, and no colour is transparent.
                delay.setAttribute("disposalMethod", "none");
                delay.setAttribute("userInputFlag", "FALSE");
                delay.setAttribute("transparentColorFlag", "FALSE");
                // GIF delays count hundredths of a second, so 10 is 100 ms.
                delay.setAttribute("delayTime", "10");
                delay.setAttribute("transparentColorIndex", "0");
                root.appendChild(delay);
                // Merging keeps the default metadata's other nodes and sets only the control
                // extension.
                meta.mergeTree(GIF_METADATA, root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            writer.endWriteSequence();
        }
        return bytes.toByteArray();
    }

    /** An APNG of size x size with one 100 ms frame per colour. */
    private static byte[] apng(int size, int... colors) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The fixed 8-byte PNG signature.
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width, height, bit depth 8 and colour type 6 (RGBA); the zeroed remaining bytes select
        // the default compression, the default filter and no interlace.
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 6));
        // Frame count and play count 0, which loops forever.
        chunk(out, "acTL", ByteBuffer.allocate(8).putInt(colors.length).putInt(0));
        int seq = 0;
        for (int i = 0; i < colors.length; i++) {
            // Sequence number, width, height, offset 0,0 and delay 1/10 s; the dispose and blend
            // bytes stay zero from allocate.
            chunk(out, "fcTL", ByteBuffer.allocate(26).putInt(seq++).putInt(size).putInt(size)
                    .putInt(0).putInt(0).putShort((short) 1).putShort((short) 10));
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] px = {(byte) Color.red(colors[i]), (byte) Color.green(colors[i]), (byte) Color.blue(colors[i]), -1};
                for (int y = 0; y < size; y++) {
                    // Each scanline begins with filter type 0, meaning no filter.
                    z.write(0);
                    for (int x = 0; x < size; x++) z.write(px);
                }
            }
            byte[] data = raw.toByteArray();
            // The first frame is the default image in IDAT; later frames go in fdAT after a
            // sequence number shared with fcTL, so three frames use 0 for the first fcTL, 1 and 2
            // for the second fcTL and fdAT, and 3 and 4 for the third.
            chunk(out, i == 0 ? "IDAT" : "fdAT", i == 0 ? ByteBuffer.wrap(data)
                    : ByteBuffer.allocate(4 + data.length).putInt(seq++).put(data));
        }
        chunk(out, "IEND", ByteBuffer.allocate(0));
        return bytes.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, ByteBuffer data) throws IOException {
        // The CRC covers the type and the data but not the length; data.array() relies on each
        // buffer's backing array being exactly its capacity.
        byte[] body = ByteBuffer.allocate(4 + data.capacity()).put(type.getBytes(US_ASCII)).put(data.array()).array();
        CRC32 crc = new CRC32();
        crc.update(body);
        // The length field counts the data only.
        out.writeInt(data.capacity());
        out.write(body);
        out.writeInt((int) crc.getValue());
    }
}
