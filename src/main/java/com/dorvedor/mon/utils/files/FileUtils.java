package com.dorvedor.mon.utils.files;

import android.content.Context;
import android.util.Base64;

import com.dorvedor.mon.utils.GzipUtil;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Byte-level file helpers. The static synchronized methods share the FileUtils.class lock, which
 * AppLogger.listLogFiles also takes.
 */
public class FileUtils {
    /**
     * byteCount counts bytes, not lines. With a 100-byte file and byteCount = 30, reading
     * starts at byte 70 and returns those 30 bytes decoded as UTF-8.
     */
    public static synchronized String readTail(File file, int byteCount) throws IOException {

        RandomAccessFile fileHandler;
        fileHandler = new RandomAccessFile(file, "r");
        FileChannel fileChannel = fileHandler.getChannel();
        try {

        long fileLength = fileChannel.size();

        // Start reading the last bytes of the file
        long filePointer = fileLength - byteCount;
        // A file shorter than `byteCount` is read from its start.
        if (filePointer < 0) {
            filePointer = 0;
        }
        fileChannel.position(filePointer);

        ByteBuffer buffer = ByteBuffer.allocate(byteCount);
        int numberOfBytesRead = 0;
        // A single read may return fewer bytes than asked, so reading repeats until the buffer is
        // full or end of file is reached.
        do {
            int number = fileChannel.read(buffer);
            if (number > 0) {
                numberOfBytesRead += number;
            }

            if (number == -1) {
                break;
            }
        } while (buffer.hasRemaining());

        // A short read keeps only the bytes actually read, so the unfilled zero tail of the buffer
        // is not decoded.
        return new String(numberOfBytesRead < byteCount ? Arrays.copyOf(buffer.array(), numberOfBytesRead) : buffer.array(), StandardCharsets.UTF_8);
        } finally {
            fileChannel.close();
            fileHandler.close();
        }
    }

    /**
     * Cuts the file down to fileLength bytes. A length at or above the current size leaves the
     * file unchanged, because FileChannel.truncate never grows a file.
     */
    public static void truncateFile(File logFile, long fileLength) throws IOException {
        // "rws" mode writes content and metadata changes to storage synchronously.
        RandomAccessFile fileHandler = new RandomAccessFile(logFile, "rws");
        FileChannel fileChannel = fileHandler.getChannel();
        try {
            fileChannel.truncate(fileLength);
        } finally {
            fileChannel.close();
            fileHandler.close();
        }
    }

    /**
     * Returns the most recently modified file in `path` whose name contains matchText, ignoring
     * case. Returns null when the folder is missing, nothing matches, or anything throws.
     */
    public static synchronized File findLatestFile(final String matchText, String path) {
        File result = null;
        try {
            File folder = new File(path);

            File[] allFiles = folder.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return (name.toLowerCase().contains(matchText.toLowerCase()));
                }
            });
            if (allFiles != null && allFiles.length != 0) {
                result = allFiles[0];
                for (File testFile : allFiles) {
                    // The strict comparison keeps the earlier listed file on equal timestamps, and
                    // listFiles gives no fixed order.
                    if (result.lastModified() < testFile.lastModified()) {
                        result = testFile;
                    }
                }

            }

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * Returns null when the directory is missing or cannot be listed.
     */
    public static synchronized File[] listActivityLogs(Context context) {
        File[] result;
        try {
            result = new File(getActivityLogPath(context)).listFiles();
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public static String getActivityLogPath(Context context) {
        return context.getFilesDir() + File.separator + "ActivityLog";
    }

    public static String get25HzDirPath(Context context) {
        return context.getFilesDir() + File.separator + "25Hz";
    }


    /**
     * Create a temporary file in the application files directory with the
     * content provided.
     * If content needs to be compressed, it is encoded to string with Base64.
     * @param prefix prefix for the temporary file.
     * @param content String containing the file content.
     * @param withCompression true to compress the file.
     */
    public static File createTempFileWithContent(String prefix, String content, boolean withCompression) throws IOException {
        // A null suffix gives the default ".tmp" suffix. The file is created empty to reserve a
        // unique name, and the content is then written under that name.
        File fileToOpen = File.createTempFile(prefix, null, RMONTools.getAppFilesDirectory());
        // Compressed content is gzip bytes turned into Base64 text so it can be stored as a
        // string. Base64.DEFAULT inserts line breaks.
        RMONTools.writeStringAsFile(withCompression ? Base64.encodeToString(GzipUtil.compress(content), Base64.DEFAULT) : content, fileToOpen.getName());
        return fileToOpen;
    }
}
