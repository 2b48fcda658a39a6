/*
 * Gson-bound holder for one hotel image. The nested ThumbnailImages keeps only the "large" size,
 * so other thumbnail sizes in the answer are dropped on parse. Both classes are Serializable, so a
 * hotel carrying them can travel in an intent.
 */
package ir.Branerex.App.hotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One image of a hotel in the search answer: the original picture and its thumbnails.
 */
public class HotelListImageObject implements Serializable {
    @Expose
    @SerializedName("original")
    private String original;
    @Expose
    @SerializedName("thumbnail_images")
    private ThumbnailImages thumbnailImages;

    public String getOriginal() {
        return original;
    }

    public ThumbnailImages getThumbnailImages() {
        return thumbnailImages;
    }

    public static class ThumbnailImages implements Serializable {
        @Expose
        @SerializedName("large")
        private String large;

        public String getLarge() {
            return large;
        }
    }
}
