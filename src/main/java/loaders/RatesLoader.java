package loaders;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import storage.RateFiles;

/**
 * Fetches one rates document from the rates server into a file of the data folder. A server that
 * is down or answers an error leaves the file as it was.
 */
public abstract class RatesLoader {
    /**
     * Base address of the rates server. By default it is the sample server that serves stubs/rates.
     */
    public static String baseUrl = "http://localhost:8080/";

    public abstract void load(Context context);

    /**
     * Returns the document's text, or null when it could not be fetched.
     */
    static String download(String document) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(baseUrl + document).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e("RatesLoader", document + ": " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Writes the document as it is into fileName.
     */
    static void save(Context context, String document, String fileName) {
        String text = download(document);
        if (text != null) {
            write(context, text, fileName);
        }
    }

    /**
     * Stores the document under key in the JSON object of fileName, keeping its other keys.
     */
    static void saveUnderKey(Context context, String document, String key, String fileName) {
        String text = download(document);
        if (text == null) {
            return;
        }
        String path = RateFiles.getDataDir(context) + "/" + fileName;
        try {
            JSONObject all;
            try {
                all = new JSONObject(RateFiles.read(path));
            } catch (JSONException e) {
                all = new JSONObject();
            }
            all.put(key, new JSONTokener(text).nextValue());
            write(context, all.toString(), fileName);
        } catch (JSONException e) {
            Log.e("RatesLoader", document + ": " + e.getMessage());
        }
    }

    private static void write(Context context, String text, String fileName) {
        try {
            RateFiles.writeToFile(text, RateFiles.getDataDir(context) + "/" + fileName);
        } catch (IOException e) {
            Log.e("RatesLoader", fileName + ": " + e.getMessage());
        }
    }
}
