/*
 * Plain holder for one flight order as the order list shows it: route, status, company and vehicle
 * codes, trip and reservation times, ticket and provider type. The snake_case field names are what
 * a reflection-based reader such as Gson would match, so renaming them changes which JSON keys
 * fill them.
 */
package ir.Branerex.App.flight.object;

/**
 * One flight order of the user's order list, as FlightOrderTask reads it from the server.
 */
public class FlightOrderObject {
    private String orderId;
    private String destination;
    private String source;
    private int status;
    private String vehicle_code;
    private String company_code;
    private String scope;
    /**
     * An int, unlike the long reservationTime, so it cannot hold values beyond the int range.
     */
    private int trip_date;
    private String ptrip_date;
    private String depart;
    private String transactionId;
    private long reservationTime;
    private String ticket;
    /**
     * The provider type of the flight ("charter" or "system"), null when the server sent none.
     */
    private String flight_type;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The status code as the server sent it; this class gives its numbers no meaning.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getVehicle_code() {
        return vehicle_code;
    }

    public void setVehicle_code(String vehicle_code) {
        this.vehicle_code = vehicle_code;
    }

    public String getCompany_code() {
        return company_code;
    }

    public void setCompany_code(String company_code) {
        this.company_code = company_code;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public int getTrip_date() {
        return trip_date;
    }

    public void setTrip_date(int trip_date) {
        this.trip_date = trip_date;
    }

    public void setPtrip_date(String ptrip_date) {
        this.ptrip_date = ptrip_date;
    }

    public String getDepart() {
        return depart;
    }

    public void setDepart(String depart) {
        this.depart = depart;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public long getReservationTime() {
        return reservationTime;
    }

    public void setReservationTime(long reservationTime) {
        this.reservationTime = reservationTime;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    /**
     * May be null, so compare with the constant first, e.g. "charter".equals(getFlight_type()), to
     * avoid a NullPointerException.
     */
    public String getFlight_type() {
        return flight_type;
    }

    public void setFlight_type(String flight_type) {
        this.flight_type = flight_type;
    }
}
