/*
 * Copies every top-level .db asset into the app's databases folder, using the app context from
 * MainApplication. The whole copy is skipped when pkg_info.db already exists there, and an asset
 * whose target file exists is never overwritten.
 */
package com.cyleto.nboost.boost.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;

import com.cyleto.nboost.boost.main.MainApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DatabaseCopier {
    private String dataDir = null;
    private AssetManager assets = null;

    public void copyDatabases() {
        Context context = MainApplication.getInstance().getApplicationContext();
        ApplicationInfo ai = context.getApplicationInfo();
        dataDir = ai.dataDir;
        assets = context.getAssets();

        String dbPathBase = dataDir + "/databases/";

        File f = new File(dbPathBase);
        // FileOutputStream cannot create a file whose parent folder is missing, so the folder is
        // made first.
        if (!f.exists()) {
            f.mkdirs();
        }

        File pkgInfoDb = new File(dbPathBase + "pkg_info.db");
        // pkg_info.db acts as the marker: once it exists, no asset is copied on later calls,
        // including ones not yet present.
        if (!pkgInfoDb.exists()) {
            try {
                // list("") returns only names at the asset root, so assets in subfolders are not
                // considered.
                String[] files = assets.list("");
                for (String fileName : files) {
                    if (fileName.endsWith(".db")) {
                        File db = new File(dbPathBase + fileName);
                        if (!db.exists()) {
                            InputStream asset = assets.open(fileName);
                            copyStream(dbPathBase + fileName, asset);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Always closes inStream. If the output file cannot be opened, the error is printed and the
     * method returns without throwing or writing anything.
     */
    public void copyStream(String path, InputStream inStream)
            throws IOException {
        FileOutputStream out;
        try {
            out = new FileOutputStream(path);
        } catch (Exception e) {
            e.printStackTrace();
            inStream.close();
            return;
        }
        byte[] buff = new byte[8192];

        int len;
        try {
            // read returns -1 at end of stream. Each chunk writes only the len bytes actually
            // read, so the last partial buffer is copied exactly.
            while ((len = inStream.read(buff, 0, buff.length)) != -1) {
                out.write(buff, 0, len);
            }
        } finally {
            out.close();
            inStream.close();
        }
    }
}
