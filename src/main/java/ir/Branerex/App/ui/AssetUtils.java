/*
 * Loads a whole asset into a String for callers that parse bundled text.
 */
package ir.Branerex.App.ui;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the text files shipped in the app's assets.
 */
public class AssetUtils {

    /**
     * The whole asset as UTF-8 text. An asset that can't be read throws an unchecked exception
     * naming it, since it ships with the app.
     */
    public static String readAsset(Context context, String fileName) {
        try {
            InputStream input = context.getAssets().open(fileName);
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // Reads in 4 KB chunks into a growing buffer, so the file size need not be known;
                // only the first count bytes of each read are copied.
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1)
                    output.write(buffer, 0, count);
                return output.toString("UTF-8");
            } finally {
                // The finally closes the stream even when reading or decoding throws.
                input.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read asset " + fileName, e);
        }
    }
}
