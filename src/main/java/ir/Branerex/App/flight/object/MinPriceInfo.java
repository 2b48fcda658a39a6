/*
 * A plain holder whose three values stay strings exactly as set. Sorting or summing prices needs
 * parsing first, and the two date strings are never checked against each other.
 */
package ir.Branerex.App.flight.object;

/**
 * The cheapest price of a route on one day, with the day in both calendars as the server writes
 * them ("Date" is Gregorian yyyy-MM-dd, "PDate" Persian yyyy/MM/dd).
 */
public class MinPriceInfo {
    private String gregorianDate;
    private String persianDate;
    private String price;

    public String getGregorianDate() {
        return gregorianDate;
    }

    public void setGregorianDate(String gregorianDate) {
        this.gregorianDate = gregorianDate;
    }

    public String getPersianDate() {
        return persianDate;
    }

    public void setPersianDate(String persianDate) {
        this.persianDate = persianDate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
