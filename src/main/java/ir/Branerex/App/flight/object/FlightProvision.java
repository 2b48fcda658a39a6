/*
 * Carries the result of a seat-hold request from FlightProvisionTask to FlightPassengerList, which
 * reads only flightId and errorCode from it. An empty or "-1" flightId stops the booking with a
 * message. Any other flightId becomes the flight_id of the book request, so the booking always
 * uses the held flight and not the search result's id.
 */
package ir.Branerex.App.flight.object;

import java.io.Serializable;

/**
 * The seats the server holds for a chosen flight and their prices. A flight id of "-1" marks a
 * failed request and "" an answer without a held flight; the error code then says why (0 = no
 * answer).
 */
public class FlightProvision implements Serializable {
    private double adultPrice;
    private double childPrice;
    private int infantPrice;
    private int expirtation;
    private String captchaImagePath;
    private String currency;
    private String orderId;
    private String flightId;
    /**
     * Only looked at when flightId marks no hold. FlightPassengerList shows the no-internet
     * message for 0 and otherwise turns the code into text through
     * LoginManager.DownloadStatusType.RESULT_NOT_EXPECTED.getString.
     */
    private int errorCode;
    private boolean sharedProvider;

    public void setAdultPrice(double adultPrice) {
        this.adultPrice = adultPrice;
    }

    public void setChildPrice(double childPrice) {
        this.childPrice = childPrice;
    }

    public void setInfantPrice(int infantPrice) {
        this.infantPrice = infantPrice;
    }

    public void setExpirtation(int expirtation) {
        this.expirtation = expirtation;
    }

    public void setCaptchaImagePath(String captchaImagePath) {
        this.captchaImagePath = captchaImagePath;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getFlightId() {
        return flightId;
    }

    public void setFlightId(String flightId) {
        this.flightId = flightId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setSharedProvider(boolean sharedProvider) {
        this.sharedProvider = sharedProvider;
    }
}
