/*
 * Gson-bound and read-only. Unlike the hotel classes it is not Serializable, so it cannot be put
 * into an intent as a whole. total counts the entire search and can exceed the size of one page's
 * list.
 */
package ir.Branerex.App.hotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answer of hotels/search: one page of hotels, the number of hotels the whole search found,
 * and the session that sort, filter and paging requests send back.
 */
public class HotelListResponseObject {
    @Expose
    @SerializedName("session_id")
    private String sessionId;
    @Expose
    @SerializedName("total")
    private int total;
    @Expose
    @SerializedName("hotels")
    private List<HotelListObject> list;

    public String getSessionId() {
        return sessionId;
    }

    public int getTotal() {
        return total;
    }

    public List<HotelListObject> getList() {
        return list;
    }
}
