package storage;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The rate documents, kept as text files in the app's data folder.
 */
public class RateFiles {

    /**
     * The app's files folder.
     */
    public static String getDataDir(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * Makes sure the data folder exists before any file in it is read or written.
     */
    public static void setDataDir(String dataDir) {
        new File(dataDir).mkdirs();
    }

    public static boolean exists(String path) {
        return new File(path).isFile();
    }

    /**
     * Returns the file's text, or an empty string when it cannot be read.
     */
    public static String read(String path) {
        try {
            return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Replaces the file's content with text.
     */
    public static void writeToFile(String text, String path) throws IOException {
        try (OutputStream os = new FileOutputStream(path)) {
            os.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
