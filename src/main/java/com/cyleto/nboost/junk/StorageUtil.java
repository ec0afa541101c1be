package com.cyleto.nboost.junk;

import android.os.Environment;

import com.cyleto.nboost.boost.main.MainApplication;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class StorageUtil {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    /**
     * A number and its unit with one space between, e.g. 71303168 gives "68.0 MB" and 512 gives
     * "512 B".
     */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " " + UNITS[0];
        }
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, UNITS[unit]);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Adds what this app's internal cache folder holds, sub folders after their contents so they
     * are empty when deleted in list order. The external cache folder lies under Android/data and
     * is collected with every other app's by CleanerService.findAndroidDataCaches.
     */
    public static void collectAppCache(List<File> files) {
        File[] subFiles = MainApplication.getInstance().getCacheDir().listFiles();
        if (subFiles != null) {
            for (File file : subFiles) {
                collect(file, files);
            }
        }
    }

    private static void collect(File file, List<File> files) {
        File[] subFiles = file.listFiles();
        if (subFiles != null) {
            for (File subFile : subFiles) {
                collect(subFile, files);
            }
        }
        files.add(file);
    }
}
