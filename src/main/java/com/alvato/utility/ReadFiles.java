/*
 * Loads a raw resource fully into memory. It copies 4 KB chunks into a byte buffer and decodes the
 * whole result once as UTF-8.
 */
package com.alvato.utility;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bundled raw resources.
 */
public class ReadFiles {

    /**
     * Returns the whole raw resource as UTF-8 text.
     */
    public static String readRawFileAsString(Context context, int rawId) throws IOException {
        InputStream in = context.getResources().openRawResource(rawId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding once at the end keeps a multi-byte character intact when a chunk boundary
            // splits it.
            return out.toString("UTF-8");
        } finally {
            // Closing in finally releases the stream even when a read throws and the IOException
            // reaches the caller.
            in.close();
        }
    }
}
