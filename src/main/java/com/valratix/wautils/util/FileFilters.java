package com.valratix.wautils.util;

import com.valratix.wautils.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class FileFilters {
    /**
     * The file kinds StickerConverter handles; APNG may also carry a .png name.
     */
    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("png", "apng", "jpg", "jpeg", "gif", "webp");

    /**
     * Accepts regular files by extension, in any letter case.
     */
    public static final FileFilter ImageFileFilter = new FileFilter() {
        @Override
        public boolean accept(File file) {
            // Locale.ROOT keeps "GIF" as "gif", whatever the device locale.
            String ext = FileUtils.getFileExtension(file.getName()).toLowerCase(Locale.ROOT);
            // A directory with an image-like name is rejected.
            return file.isFile() && IMAGE_EXTENSIONS.contains(ext);
        }
    };
}
