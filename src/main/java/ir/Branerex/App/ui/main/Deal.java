/*
 * Plain holder for one deal card's image URL, link and title, filled through setters and read by
 * DealAdapter when a row is bound.
 */
package ir.Branerex.App.ui.main;

public class Deal {
    private String imageUrl;
    private String link;
    private String title;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
