/*
 * Converts strings to and from gzip-compressed bytes. Both methods use the platform default
 * charset, so bytes from compress decode with decompress on the same platform. Null or empty input
 * to either method gives null, and so does an I/O error.
 */
package com.dorvedor.mon.utils;

import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The GzipUtil class provides utilities to compress/decompress array of bytes.
 */
public final class GzipUtil {

    public static byte[] compress(final String str) {
        if ((str == null) || (str.length() == 0)) {
            return null;
        }
        ByteArrayOutputStream obj = new ByteArrayOutputStream();
        try {
            GZIPOutputStream gzip = new GZIPOutputStream(obj);
            gzip.write(str.getBytes());
            // Closing before toByteArray is required, because close finishes the deflater and
            // writes the gzip trailer; without it the output would be incomplete.
            gzip.close();
            return obj.toByteArray();
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decompress(byte[] compressed) {
        if ((compressed == null) || (compressed.length == 0)) {
            return null;
        }

        GZIPInputStream gis = null;
        StringBuilder outStr = new StringBuilder();
        try {
            gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis));

            char[] buffer = new char[4096];
            int read;
            // Reads characters as they are, so line terminators are kept.
            while ((read = bufferedReader.read(buffer)) != -1) {
                outStr.append(buffer, 0, read);
            }
        } catch (EOFException e) {
            return outStr.toString();
        } catch (final IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            RMONTools.closeQuietly(gis);
        }

        return outStr.toString();
    }
}
