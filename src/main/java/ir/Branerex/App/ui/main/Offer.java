/*
 * Holds one offer tile's image URL, title, type string and JSON parameter string. It is
 * Serializable so OfferAdapter can attach the whole object to an Intent under the extra "offer".
 * Its type string decides which service screen that Intent opens.
 */
package ir.Branerex.App.ui.main;

import java.io.Serializable;

public class Offer implements Serializable{
    private String imageUrl;
    private String title;
    private String type;
    private String jsonParam;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJsonParam() {
        return jsonParam;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setJsonParam(String jsonParam) {
        this.jsonParam = jsonParam;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }
}
