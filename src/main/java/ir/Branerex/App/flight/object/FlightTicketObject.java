/*
 * Gson fills the field from the ticket_code key. The field keeps the JSON name, so its getter is
 * getTicket_code.
 */
package ir.Branerex.App.flight.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the tickets/get_code answer: the code under which the ticket is shown.
 */
public class FlightTicketObject {

    @Expose
    @SerializedName("ticket_code")
    private String ticket_code;

    public String getTicket_code() {
        return ticket_code;
    }
}
