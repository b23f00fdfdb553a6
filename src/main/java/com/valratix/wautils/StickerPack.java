/*
 * Represents a directory of sticker images and the metadata kept for it. The constructor lists the
 * image files, reads the title and author from an optional stickers.info JSON file, and orders the
 * files oldest first by modification time. Pack ids live in the "ids" SharedPreferences file,
 * keyed by absolute directory path: getOrCreateId writes them and findDirectoryById searches them
 * in reverse. getVersion combines the directory timestamp with a value in the "versions"
 * preferences, and isAllAnimated caches its per-file check.
 */
package com.valratix.wautils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valratix.wautils.util.FileFilters;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerPack {
	public File directory;
    File [] stickerFiles = null;
	String title;
	String author;
    /**
     * Null until isAllAnimated first runs on a non-empty pack, then holds that answer for the life
     * of the object.
     */
    private Boolean animatedCache;

	/**
	 * stickerFiles ends up null when listFiles returns null (not a directory or an I/O error), the
	 * empty array when no image files exist, and otherwise a copy sorted oldest first.
	 */
	public StickerPack(File dir) {
		directory = dir;

        File [] files = directory.listFiles(FileFilters.ImageFileFilter);
        if (files == null || files.length <= 0) {
            // The dir parameter is reused as a flag: null here marks the no-images case for the
            // branch below.
            dir = null;
        } else {
            PackInfo info = readPackInfo(directory);
            if (info != null) {
                title = info.title;
                author = info.author;
            }
            directory.lastModified();
        }
        if (files == null) {
            stickerFiles = null;
        } else if (dir != null){
            List<File> fileList = new ArrayList<File>(Arrays.asList(files));
            FileUtils.sortByModified(fileList);
            stickerFiles = fileList.toArray(new File[0]);
        } else {
            stickerFiles = files;
        }
	}
	
	public static StickerPack findPack(Context context, String id) {
		File d = findDirectoryById(context, id);
		if
			(d != null) {
			return new StickerPack(d);
		}
		return null;
	}

	/**
	 * Scans every stored mapping and returns the first directory whose id equals the given one;
	 * ids are MD5 hashes of the path, so one match is expected.
	 */
	public static File findDirectoryById(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("ids", Context.MODE_PRIVATE);
        Map<String, ?> map = prefs.getAll();
        for (Map.Entry<String, ?> e : map.entrySet()) {
            if (e.getValue().equals(id)) {
                return new File(e.getKey());
            }
        }
        return null;
	}

    /**
     * A missing preference reads as 0, so the directory's modification time is used unless a
     * larger version was stored.
     */
    public static long getVersion(Context context, File dir) {
        SharedPreferences prefs = context.getSharedPreferences("versions", Context.MODE_PRIVATE);
        return Math.max(dir.lastModified(), prefs.getLong(dir.getAbsolutePath(), 0));
    }

	static class PackInfo {
		final String title;
		final String author;
		PackInfo(String t, String a) {
			title = t;
			author = a;
		}
	}

	/**
	 * Any read, encoding or JSON error yields null, so the constructor then leaves title and
	 * author null.
	 */
	public static PackInfo readPackInfo(File dir) {
		String title, author;
        FileInputStream in = null;
		try {
			File infoFile = new File(dir, "stickers.info");
			in = new FileInputStream(infoFile);
			// The buffer is sized from available(), and the whole file is read in one read call.
			byte[] buffer = new byte[in.available()];
			in.read(buffer);
			String str = new String(buffer, "UTF-8");
			JSONObject obj = new JSONObject(str);
			title = obj.optString("title");
			if (title == null) {
				return null;
			}
			author = obj.optString("author");
			return new PackInfo(title, author);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return null;
	}

	/**
	 * The id is the MD5 hex of the absolute path, so the same directory always gets the same id; a
	 * random UUID is used only if hashing returned "", and apply stores it without blocking.
	 */
	public String getOrCreateId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("ids", Context.MODE_PRIVATE);
		String id = prefs.getString(directory.getAbsolutePath(), null);
		if (id == null) {
			id = FileUtils.md5Hex(directory.getAbsolutePath());
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
			}
			prefs.edit().putString(directory.getAbsolutePath(), id).apply();
		}
		return id;
	}

    boolean isEmpty() {
        return stickerFiles == null || stickerFiles.length == 0;
    }

    /**
     * An empty pack returns false without caching; otherwise the check stops at the first
     * non-animated file and stores the result.
     */
    public boolean isAllAnimated(Context context) {
        if (isEmpty()) {
            return false;
        }

        if (animatedCache == null) {
            animatedCache = Boolean.TRUE;

            for (File s : stickerFiles) {
                if (!StickerConverter.isAnimated(context, s)) {
                    animatedCache = Boolean.FALSE;
                    break;
                }
            }
        }
        return animatedCache;
    }
}
