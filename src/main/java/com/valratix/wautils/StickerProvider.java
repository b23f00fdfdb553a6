/*
 * Serves sticker packs to other apps through a content provider. query returns pack metadata, a
 * list of sticker ids, or the name and size of a shared zip; openFile returns descriptors for pack
 * icons, single stickers and that zip. Sticker files are exposed under random ids made during the
 * list query and mapped back to file names in openFile, so a pack's list query must run in the
 * same provider process before its stickers can be opened by id. Icons and stickers are converted
 * into the cache directory on first request and reused afterwards. When a pack, file or conversion
 * is missing, a placeholder image is served instead.
 */
package com.valratix.wautils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.bumptech.glide.util.Preconditions;
import com.valratix.images.R;
import com.valratix.imgio.IOUtils;
import com.valratix.wautils.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StickerProvider extends ContentProvider {
    /**
     * Codes 1 to 5 drive query, openFile and getType. The icon pattern is added before the
     * wildcard asset pattern, so stickers_asset/<pack>/icon matches code 3 rather than 4.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        URI_MATCHER.addURI("com.valratix.wautilskiss.provider", "metadata/*", 1);
        URI_MATCHER.addURI("com.valratix.wautilskiss.provider", "stickers/*", 2);
        URI_MATCHER.addURI("com.valratix.wautilskiss.provider", "stickers_asset/*/icon", 3);
        URI_MATCHER.addURI("com.valratix.wautilskiss.provider", "stickers_asset/*/*", 4);
        URI_MATCHER.addURI("com.valratix.wautilskiss.provider", "share_pack", 5);
    }
    /**
     * The column order must match the values that queryPackInfo adds one by one to its row.
     */
    private static final String[] PACK_PROJECTION = new String[]{
            "sticker_pack_identifier",
            "sticker_pack_name",
            "sticker_pack_publisher",
            "sticker_pack_icon",
            "android_play_store_link",
            "image_data_version",
            "animated_sticker_pack"
    };
    /**
     * queryStickerFiles adds only one value per row, the generated sticker id, which fills the
     * file-name column; the emoji column stays null.
     */
    private static final String[] STICKER_PROJECTION = new String[]{
            "sticker_file_name",
            "sticker_emoji"
    };
    /**
     * Columns for the share_pack query: the zip's display name and its size in bytes.
     */
    private static final String[] OPENABLE_PROJECTION = {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
    /**
     * Maps a sticker file name to its generated id. queryStickerFiles fills it and
     * getStickerNameForId searches it backwards. It lives only in memory, so ids from an earlier
     * process no longer resolve.
     */
    private final Map<String, String> stickerIdsByName = new ConcurrentHashMap<>();
    /**
     * Maps a pack id to whether all of its stickers are animated. The pack queries fill it, so
     * openStickerFile can choose converter, cache name and size limit without loading the pack
     * again.
     */
    private final Map<String, Boolean> packAnimated = new ConcurrentHashMap<>();

    /**
     * Returns the same random UUID for a file name for the life of the provider; the key is the
     * bare file name, so equal names in two packs share one id. Synchronized, as provider calls
     * run on several threads and two of them must not give one name two ids.
     */
    private synchronized String getStickerId(String stickerName) {
        String stickerId = stickerIdsByName.get(stickerName);
        if (stickerId != null) return stickerId;
        stickerId = UUID.randomUUID().toString();
        stickerIdsByName.put(stickerName, stickerId);
        return stickerId;
    }

    /**
     * Scales the placeholder drawable to 96x96 and saves it once as a cached PNG; later calls
     * return that file. Returns null without a context.
     */
    private File getPlaceholderIcon() {
        Context c = getContext();
        if (c == null) return null;
        File cacheIcon = new File(c.getCacheDir(), "icon_invalid.png");
        if (cacheIcon.exists()) return cacheIcon;
        Bitmap orig = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.sticker_placeholder);
        Bitmap rewrite = Bitmap.createScaledBitmap(orig, 96, 96, true);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(cacheIcon);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        rewrite.compress(Bitmap.CompressFormat.PNG, 100, out);
        rewrite.recycle();
        FileUtils.closeQuietly(out);
        return cacheIcon;
    }

    /**
     * Copies the chosen placeholder asset into the cache once, under the asset name with a leading
     * underscore, and returns the cached copy on later calls.
     */
    private File getStaticAssetFile(boolean isAnimated) {
        Context ctx = getContext();
        if (ctx == null) return null;
        File cacheStatic = ctx.getCacheDir();
        File cacheStaticFile = new File(cacheStatic, "_" + getAssetName(isAnimated));
        if (cacheStaticFile.exists()) return cacheStaticFile;
        InputStream is = null;
        FileOutputStream os = null;
        try {
            is = ctx.getAssets().open(getAssetName(isAnimated));
            os = new FileOutputStream(cacheStaticFile);
            FileUtils.copyStream(is, os);
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy would pass the exists check above on the next call.
            cacheStaticFile.delete();
            return null;
        } finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(os);
        }
        return cacheStaticFile;
    }

    private String getAssetName(boolean isAnimated) {
        return  isAnimated ? "anstatic2.webp" : "static.webp";
    }

    /**
     * Canonical paths resolve ".." and links, so a name built from an id such as "../x" lands
     * outside the cache dir and is refused. The added separator stops a sibling such as "cache2"
     * passing a prefix test against "cache". Any IOException counts as outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Scans the entries for the one whose generated id equals stickerId. Returns null when no list
     * query in this process made that id.
     */
    private String getStickerNameForId(String stickerId) {
        String name = null;
        for (Map.Entry<String, String> item : stickerIdsByName.entrySet()) {
            if (item.getValue().equals(stickerId)) {
                name = item.getKey();
                break;
            }
        }
        return name;
    }

    // Mirrors ParcelFileDescriptor.parseMode
    private static int toOpenMode(String str) {
        if ("r".equals(str)) {
            return ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if ("w".equals(str) || "wt".equals(str)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        if ("wa".equals(str)) {
            return ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_APPEND;
        }
        if ("rw".equals(str)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        }
        if ("rwt".equals(str)) {
            return ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        }
        // Any other mode string, null included, is rejected.
        throw new IllegalArgumentException("Invalid mode: " + str);
    }

    @Override
    public boolean onCreate() {
        // Nothing is prepared up front; files are built lazily in query and openFile.
        return true;
    }

    /**
     * Returns a single row: the pack name plus ".zip", and the current length of
     * files/stickers.zip. File.length gives 0 when the zip does not exist yet.
     */
    private Cursor queryStickerZip(String packName) {
        Context ctx = getContext();
        if (ctx == null) return null;
        MatrixCursor cursor = new MatrixCursor(OPENABLE_PROJECTION);
        File file = new File(ctx.getFilesDir(), "stickers.zip");
        MatrixCursor.RowBuilder row = cursor.newRow();
        // An empty or missing name parameter falls back to the app's sticker_pack string.
        if (TextUtils.isEmpty(packName)) {
            packName = getContext().getString(R.string.sticker_pack);
        }
        row.add(packName + ".zip");
        row.add(file.length());
        return cursor;
    }

    private Cursor queryStickerFiles(String packId) {
        Context ctx = getContext();
        if (ctx == null) return null;
        MatrixCursor cursor = new MatrixCursor(STICKER_PROJECTION);

        // Returns null, rather than an empty cursor, when no pack matches the id.
        StickerPack pack = StickerPack.findPack(ctx, packId);
        if (pack == null) return null;
        String id = pack.getOrCreateId(ctx);
        Boolean animated = pack.isAllAnimated(ctx);
        // Storing the flag here lets a later openFile for this pack skip loading it again.
        packAnimated.put(id, animated);

        // At most 30 stickers; pad with placeholder rows up to three
        int cnt = 0;
        if (pack.stickerFiles != null) {
            for (File f : pack.stickerFiles) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                String name = f.getName();
                // The row carries a random id, not the file name, so openStickerFile must map it
                // back through stickerIdsByName.
                row.add(getStickerId(name));
                cnt++;
                // cnt counts the rows added, so a pack of 45 files lists only its first 30.
                if (cnt >= 30) break;
            }
        }
        // With 1 sticker, i takes the values 1 and 2, adding two "invalid" rows for a total of 3;
        // with 3 or more stickers no row is added.
        for (int i = cnt; i < 3; i++) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            row.add("invalid");
        }
        return cursor;
    }

    private Cursor queryPackInfo(String packId) {
        Context ctx = getContext();
        if (ctx == null) return null;
        // Resolves the pack's directory first and builds the StickerPack from it, returning null
        // when the directory is absent.
        File packDir = StickerPack.findDirectoryById(ctx, packId);
        if (packDir == null || !packDir.exists()) {
            return null;
        }
        StickerPack pack = new StickerPack(packDir);
        String id = pack.getOrCreateId(ctx);
        Boolean animated = pack.isAllAnimated(ctx);
        packAnimated.put(id, animated);

        MatrixCursor cursor = new MatrixCursor(PACK_PROJECTION);
        MatrixCursor.RowBuilder builder = cursor.newRow();

        builder.add(packId);
        // An empty title or author falls back to fixed text.
        builder.add(TextUtils.isEmpty(pack.title) ? "Stickers" : pack.title);
        builder.add(TextUtils.isEmpty(pack.author) ? "You" : pack.author);
        // The icon is named "icon", which is the literal last segment of the code 3 icon URI
        // pattern.
        builder.add("icon");
        builder.add("https://play.google.com/store/apps/details?id=com.valratix.images");
        builder.add(Long.toString(StickerPack.getVersion(ctx, packDir)));
        // animated_sticker_pack is sent as 1 or 0.
        builder.add(pack.isAllAnimated(ctx) ? 1 : 0);

        return cursor;
    }

    /**
     * Serves a pack icon as a 96x96 PNG made from the first sticker file and cached per pack and
     * file name. The placeholder icon is served when the URI, the pack or the image cannot be
     * used.
     */
    private ParcelFileDescriptor openIconFile(Uri uri, String mode) {
        Context ctx = getContext();
        if (ctx == null) return null;

        List<String> paths = uri.getPathSegments();
        if (paths.size() < 2) {
            try {
                return ParcelFileDescriptor.open(getPlaceholderIcon(), toOpenMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // For stickers_asset/<pack>/icon the pack id is the second-to-last segment.
        String packId = paths.get(paths.size() - 2);
        StickerPack pack = StickerPack.findPack(ctx, packId);

        if (pack == null || pack.stickerFiles == null || pack.stickerFiles.length == 0) {
            try {
                return ParcelFileDescriptor.open(getPlaceholderIcon(), toOpenMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        File firstSticker = pack.stickerFiles[0];
        final File cacheDir = getContext().getCacheDir();
        // The first sticker's file name is part of the cache name, so a new first sticker produces
        // a new icon file instead of reusing the old one.
        File cacheIcon = new File(cacheDir, "icon" + packId + "_"
                + firstSticker.getName() + ".png");
        // packId comes straight from the URI; a name that resolves outside the cache directory
        // gets the placeholder instead.
        if (!isInDirectory(cacheDir, cacheIcon)) {
            try {
                return ParcelFileDescriptor.open(getPlaceholderIcon(), toOpenMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
        if (!cacheIcon.exists()) {
            Bitmap orig = BitmapFactory.decodeFile(firstSticker.getAbsolutePath());
            if (orig == null) {
                try {
                    return ParcelFileDescriptor.open(getPlaceholderIcon(), toOpenMode(mode));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            Bitmap rewrite = Bitmap.createScaledBitmap(orig, 96, 96, true);
            // A white top-left pixel is taken as a white background. The scaled image is drawn
            // onto a fresh 96x96 ARGB bitmap, passed to IOUtils.dojob3, and that bitmap is saved
            // instead.
            if (rewrite.getPixel(0, 0) == Color.WHITE) {
                Bitmap background = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(background);
                canvas.drawBitmap(rewrite, new Rect(0, 0, 96, 96), new Rect(0, 0, 96, 96), new Paint());
                IOUtils.dojob3(background);
                rewrite = background;
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(cacheIcon);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Saved as PNG at quality 100; the bitmap is recycled once written because only the
            // file is reused.
            rewrite.compress(Bitmap.CompressFormat.PNG, 100, out);
            rewrite.recycle();
            FileUtils.closeQuietly(out);
        }
        try {
            return ParcelFileDescriptor.open(cacheIcon, toOpenMode(mode));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Serves one sticker as WebP. It maps the URI's id back to a file name and converts the source
     * into the cache once. A placeholder asset takes its place when anything is missing or the
     * result is too large.
     */
    private ParcelFileDescriptor openStickerFile(Uri uri, String mode) {
        Context ctx = getContext();
        if (ctx == null) {
            Logger.warn("open-file no context");
            return null;
        }

        List<String> paths = uri.getPathSegments();
        if (paths.size() < 2) {
            Logger.warn("open-file invalid uri");
            try {
                return ParcelFileDescriptor.open(getStaticAssetFile(false), toOpenMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        // For stickers_asset/<pack>/<id>, the pack id is the second-to-last segment and the last
        // segment is the random id from queryStickerFiles.
        String packId = paths.get(paths.size() - 2);
        String stickerId = uri.getLastPathSegment();
        String stickerFileName = getStickerNameForId(stickerId);

        Boolean animated = packAnimated.get(packId);
        // No pack query has filled the flag for this id yet (e.g. after a restart): it is read from
        // the pack itself, and an unknown pack counts as static.
        if (animated == null) {
            StickerPack pack = StickerPack.findPack(ctx, packId);
            animated = pack != null && pack.isAllAnimated(ctx);
        }
        Preconditions.checkNotNull(animated);

        if (stickerFileName == null) {
            Logger.warn("open-file sticker file name is null");
            try {
                return ParcelFileDescriptor.open(getStaticAssetFile(animated), toOpenMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        File cacheSticker = ctx.getCacheDir();
        // For example pack 7, file a.png and an animated pack give 7_a.png_animated.webp, so
        // static and animated conversions of one file get separate cache files.
        File cacheStickerPack = new File(cacheSticker, packId + "_" + stickerFileName
                + (animated ? "_animated" : "") + ".webp");
        if (!isInDirectory(cacheSticker, cacheStickerPack)) {
            Logger.warn("open-file invalid pack id");
            try {
                return ParcelFileDescriptor.open(getStaticAssetFile(animated), toOpenMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
        // Cached files above the size limit are rebuilt
        int limit = animated ? 500 * 1024 : 100 * 1024;
        if (!cacheStickerPack.exists() || cacheStickerPack.length() > limit) {
            File packFolder = StickerPack.findDirectoryById(ctx, packId);
            if (packFolder == null) {
                Logger.warn("open-file " + stickerFileName + " cannot get sticker folder");
                try {
                    return ParcelFileDescriptor.open(getStaticAssetFile(animated), toOpenMode(mode));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            File stickerFile = new File(packFolder, stickerFileName);
            if (!stickerFile.exists()) {
                Logger.warn("open-file " + stickerFileName + " doesn't exist");
                try {
                    return ParcelFileDescriptor.open(getStaticAssetFile(animated), toOpenMode(mode));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // convertToSticker returning false means the source was not taken as animated. The
            // cache file is then deleted and the animated placeholder asset served.
            if (animated) {
                try {
                    if (!StickerConverter.convertToSticker(ctx, stickerFile, cacheStickerPack)) {
                        Logger.warn("open-file " + stickerFileName + " non animated sticker in animated pack, deleted:" + cacheStickerPack.delete());
                        return ParcelFileDescriptor.open(getStaticAssetFile(animated), toOpenMode(mode));
                    }
                } catch (IOException e) {
                    Logger.warn("open-file " + stickerFileName + " io exception creating sticker file");
                    try {
                        return ParcelFileDescriptor.open(getStaticAssetFile(animated), toOpenMode(mode));
                    } catch (FileNotFoundException notfound) {
                        notfound.printStackTrace();
                    }
                }
            } else {
                try {
                    // Static packs use convertStatic. Its result is checked only by the size test
                    // below.
                    StickerConverter.convertStatic(stickerFile, cacheStickerPack);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            Logger.debug("open-file " + stickerFileName + " create from " + stickerFile);
        }
        // The check runs again after conversion. A missing or oversize result is overwritten with
        // a copy of the placeholder asset, so the descriptor opened below points at a placeholder
        // rather than nothing.
        if (!cacheStickerPack.exists() || cacheStickerPack.length() > limit) {
            Logger.warn("open-file " + stickerFileName + " use placeholder");
            InputStream is = null;
            FileOutputStream out = null;
            try {
                is = ctx.getAssets().open(getAssetName(animated));
                out = new FileOutputStream(cacheStickerPack);
                FileUtils.copyStream(is, out);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                FileUtils.closeQuietly(is);
                FileUtils.closeQuietly(out);
            }
        }
        // Logs whether the cache file exists and its length at the moment it is opened, after any
        // conversion or placeholder copy.
        Logger.debug("open-file " + stickerFileName + " cached-exists:" + cacheStickerPack.exists() + " cached-length:" + cacheStickerPack.length());
        try {
            return ParcelFileDescriptor.open(cacheStickerPack, toOpenMode(mode));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Code 3 opens an icon, 4 a sticker and 5 the shared zip from the files directory. The
     * metadata and list URIs have no file, so they get null.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        Context ctx = getContext();
        if (ctx == null) return null;
        int matchCode = URI_MATCHER.match(uri);
        if (matchCode == 3) {
            return openIconFile(uri, mode);
        } else if (matchCode == 4) {
            return openStickerFile(uri, mode);
        } else if (matchCode == 5) {
            try {
                return ParcelFileDescriptor.open(new File(ctx.getFilesDir(), "stickers.zip"), toOpenMode(mode));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Code 1 returns pack metadata and 2 the sticker ids that openFile needs later. Code 3 returns
     * null, code 5 the zip row, and 4 or any unmatched URI throws.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int matchCode = URI_MATCHER.match(uri);
        if (matchCode == 1) {
            String packId = uri.getLastPathSegment();
            return queryPackInfo(packId);
        } else if (matchCode == 2) {
            String packId = uri.getLastPathSegment();
            return queryStickerFiles(packId);
        } else if (matchCode == 3) {
            return null;
        } else if (matchCode == 5) {
            // The zip's display name comes from the optional name query parameter.
            String packName = uri.getQueryParameter("name");
            return queryStickerZip(packName);
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Codes 1 and 2 are cursor directory types and 3 to 5 are file types; an unmatched URI
        // throws.
        int matchCode = URI_MATCHER.match(uri);
        if (matchCode == 1) {
            return "vnd.android.cursor.dir/vnd.com.peter.wautilskiss.provider.sticker.packs";
        } else if (matchCode == 2) {
            return "vnd.android.cursor.dir/vnd.com.peter.wautilskiss.provider.sticker.items";
        } else if (matchCode == 3) {
            return "image/png";
        } else if (matchCode == 4) {
            return "image/webp";
        } else if (matchCode == 5) {
            return "application/vnd.com.bringsgame.packs-archive";
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * The provider is read-only: insert returns null, and delete and update report zero rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
