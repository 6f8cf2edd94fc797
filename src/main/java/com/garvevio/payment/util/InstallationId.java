/*
 * getInstallationId is synchronized and caches its result in a static field. As a result, the file
 * is checked and read at most once per process, and concurrent first calls cannot both create it.
 * A failure is cached as well, so the placeholder is returned for the rest of the process.
 */
package com.garvevio.payment.util;

import android.content.Context;

import com.garvevio.payment.GarveVioSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public final class InstallationId {
    private static String cachedId;
    private static final String installationFileName = "GARVEVIO_SDK_INSTALLATION";

    /**
     * Returns a random ID stored in the app's files directory, creating it on first use.
     *
     * @return the installation ID, or "[null]" if it could not be read
     */
    public static synchronized String getInstallationId() {
        if (cachedId == null) {
            Context context = GarveVioSDK.getContext();
            File file = new File(context.getFilesDir(), installationFileName);

            try {
                if (!file.exists()) {
                    writeInstallationFile(file);
                }

                cachedId = readFile(file);
            } catch (Exception e) {
                cachedId = "[null]";
            }
        }

        return cachedId;
    }

    private static String readFile(File file) throws IOException {
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
        // The file is read whole into an array sized from its length and decoded with the platform
        // default charset.
        byte[] bytes = new byte[(int) randomAccessFile.length()];
        randomAccessFile.readFully(bytes);

        randomAccessFile.close();
        return new String(bytes);
    }

    /**
     * Write errors are printed and swallowed; if the file was not created, the following read
     * fails and "[null]" is cached.
     */
    private static void writeInstallationFile(File file) {
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            String id = UUID.randomUUID().toString();
            fileOutputStream.write(id.getBytes());
            fileOutputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
