/*
 * Collects the app's analytics points as static methods, each formatting one line and writing it
 * at info level under one tag. logEvent records an event type with its stage from the enums. The
 * other methods format search, selection, booking, sharing and refund details by calling getters
 * on the objects passed in, at log time. Those objects must not be null. No state is kept between
 * calls.
 */
package ir.Branerex.App.notification.object;

import android.content.Context;
import android.util.Log;

import ir.Branerex.App.bus.object.BusSearchInfo;
import ir.Branerex.App.bus.object.BusSearchResult;
import ir.Branerex.App.hotel.object.HotelBookingObject;
import ir.Branerex.App.hotel.object.HotelListObject;
import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.travel_insurance.object.TravelInsurancePaymentBookResponseObject;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchInfo;
import ir.Branerex.App.travel_insurance.object.TravelInsuranceSearchResult;

/**
 * Logs the user's actions for analytics. It only writes to the log; nothing in the app reads it
 * back.
 */
public class EventsManager {

    /**
     * The single tag on every line, so all events can be filtered together in the log.
     */
    private static final String TAG = "EventsManager";

    public enum EventType {
        BUS_CANCELLATION, BUS_PAYMENT, BUS_PROVISION, BUS_SEARCH,
        FLIGHT_PAYMENT, FLIGHT_TICKET_VIEW,
        HOTEL_PAYMENT, HOTEL_PROVISION, HOTEL_SEARCH, HOTEL_TICKET_VIEW,
        NOTIFICATION_DETAILS,
        TRAIN_TICKET_VIEW,
        TRAVEL_INSURANCE_SEARCH, TRAVEL_INSURANCE_TICKET_VIEW,
        USER_BUS_ORDERS_LIST, USER_CHANGE_PASSWORD, USER_FLIGHT_ORDERS_LIST, USER_HOTEL_ORDERS_LIST,
        USER_INSURANCE_ORDERS_LIST, USER_TRAIN_ORDERS_LIST, USER_TRANSACTION_LIST
    }

    /**
     * The stage that logEvent records next to the event type.
     */
    public enum EventResult {
        REQUEST, SUCCESS, ERROR, BANK_NOT_PAID
    }

    /**
     * The services whose tickets can be shared.
     */
    public enum ServiceType {
        FLIGHT, TRAIN, TRAVEL_INSURANCE
    }

    public static void logEvent(Context context, EventType type, EventResult result) {
        // Enum values print by name, so a line reads, for example, "BUS_SEARCH REQUEST".
        Log.i(TAG, type + " " + result);
    }

    /**
     * The hotel search request body; succeeded is false when it is sent and true once it is
     * answered.
     */
    public static void logSearchData(Context context, String body, boolean succeeded) {
        // Example: a sent body {"a":1} logs as "HOTEL_SEARCH_DATA REQUEST {"a":1}", and the
        // answered call logs the same with SUCCESS.
        Log.i(TAG, "HOTEL_SEARCH_DATA " + (succeeded ? "SUCCESS " : "REQUEST ") + body);
    }

    public static void logHotelSearch(Context context, String query, boolean succeeded) {
        // Logs the query text in the same REQUEST or SUCCESS form as logSearchData.
        Log.i(TAG, "HOTEL_LOCATION_SEARCH " + (succeeded ? "SUCCESS " : "REQUEST ") + query);
    }

    public static void logHotelSelection(Context context, HotelSearchInfo searchInfo, String hotelName) {
        // Produces a line such as "HOTEL_SELECTION name in city, 3 nights", with the night count
        // taken from getnNights.
        Log.i(TAG, "HOTEL_SELECTION " + hotelName + " in " + searchInfo.getDestinationName()
                + ", " + searchInfo.getnNights() + " nights");
    }

    public static void logHotelView(Context context, HotelListObject hotel, HotelSearchInfo searchInfo) {
        // The code and name come from the hotel, and the place from the search.
        Log.i(TAG, "HOTEL_VIEW " + hotel.getCode() + " " + hotel.getName() + " in " + searchInfo.getDestinationName());
    }

    public static void logHotelBooking(Context context, HotelBookingObject booking, HotelSearchInfo searchInfo) {
        Log.i(TAG, "HOTEL_BOOKING " + booking.getReference() + " " + booking.getHotelName() + " in "
                + searchInfo.getDestinationName() + ", " + searchInfo.getnNights() + " nights");
    }

    /**
     * The insurance search; succeeded is false when it is sent and true once it is answered.
     */
    public static void logSearch(Context context, TravelInsuranceSearchInfo searchInfo, boolean succeeded) {
        // Logs the whole search as JSON through getJsonString, rather than picking out fields.
        Log.i(TAG, "TRAVEL_INSURANCE_SEARCH_DATA " + (succeeded ? "SUCCESS " : "REQUEST ") + searchInfo.getJsonString());
    }

    public static void logBooking(Context context, TravelInsurancePaymentBookResponseObject response, TravelInsuranceSearchResult searchResult) {
        // Joins the order id with the chosen result's code and price, separated by spaces.
        Log.i(TAG, "TRAVEL_INSURANCE_BOOKING " + response.getOrderId() + " " + searchResult.getCode() + " " + searchResult.getPrice());
    }

    /**
     * The bus search of a route and date; succeeded is false when it is sent and true once it is
     * answered.
     */
    public static void logBusSearch(Context context, BusSearchInfo searchInfo, boolean succeeded) {
        // Logs the source and destination names and the passenger count from searchInfo.
        Log.i(TAG, "BUS_SEARCH_DATA " + (succeeded ? "SUCCESS " : "REQUEST ") + searchInfo.getmSourceName()
                + " to " + searchInfo.getmDestinationName() + ", " + searchInfo.getPassengersCount() + " passengers");
    }

    public static void logBusPassengers(Context context, BusSearchResult searchResult, int passengersCount) {
        // The passenger count is passed separately, not read from searchResult.
        Log.i(TAG, "BUS_PASSENGERS " + searchResult.getCompanyName() + " " + searchResult.getBusId()
                + ", " + passengersCount + " passengers");
    }

    public static void logBusPassengersSelection(Context context, BusSearchResult searchResult) {
        Log.i(TAG, "BUS_PASSENGERS_SELECTION " + searchResult.getCompanyName() + " " + searchResult.getBusId());
    }

    public static void logShare(Context context, ServiceType serviceType, String orderId) {
        // Example: logShare(context, ServiceType.TRAIN, "123") writes "SHARE TRAIN 123".
        Log.i(TAG, "SHARE " + serviceType + " " + orderId);
    }

    public static void logRefund(Context context, float amount, String currency, String orderId) {
        // The float prints in Java's default form, so an amount of 1500 appears as "1500.0".
        Log.i(TAG, "REFUND " + orderId + " " + amount + " " + currency);
    }
}
