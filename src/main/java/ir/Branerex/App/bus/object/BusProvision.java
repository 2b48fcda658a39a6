/*
 * Built by code, not read by Gson: the setters fill busId and errorCode, and the rows are filled
 * in place through getSeats, which returns the live list. It is Serializable together with Seat,
 * so the whole seat map can travel in an Intent extra.
 */
package ir.Branerex.App.bus.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The reply to a bus provision: the bus id ("" or "-1" when it failed), the server's error code
 * and the seat map, one list of seats per bus row.
 */
public class BusProvision implements Serializable {
    private String busId = "";
    private int errorCode = 0;
    /**
     * The outer list holds the rows and each inner list the places across one row; nothing here
     * forces rows to have the same length.
     */
    private ArrayList<ArrayList<Seat>> seats = new ArrayList<>();

    /**
     * One place in a bus row. Number 0 is the aisle, which is no seat.
     */
    public static class Seat implements Serializable {
        /**
         * The number shown on the map and sent in the booking.
         */
        private int number;
        private boolean available;

        public Seat(int number, boolean available) {
            this.number = number;
            this.available = available;
        }

        public int getNumber() {
            return number;
        }

        public boolean isAvailable() {
            return available;
        }
    }

    public String getBusId() {
        return busId;
    }

    public void setBusId(String busId) {
        this.busId = busId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public ArrayList<ArrayList<Seat>> getSeats() {
        return seats;
    }
}
