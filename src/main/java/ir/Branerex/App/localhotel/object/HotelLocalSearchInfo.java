/*
 * Extends the hotel search state with check-in and check-out text, a nationality code and a
 * buyer-country code for the domestic request. The constructor installs a HotelLocalRoomManager so
 * the rooms serialize in the domestic form. setHotelLocalRoomManager keeps that type when the
 * rooms are replaced.
 */
package ir.Branerex.App.localhotel.object;

import ir.Branerex.App.hotel.object.HotelSearchInfo;
import ir.Branerex.App.ui.Types;

/**
 * State of a domestic hotel search form. Besides what a hotel search keeps, it holds each date as
 * the Gregorian text the request sends, the guests' nationality and the buyer's country, and its
 * rooms in a HotelLocalRoomManager.
 */
public class HotelLocalSearchInfo extends HotelSearchInfo {
    private String mCheckInDateTime, mCheckOutDateTime;
    /**
     * Codes of Splash.nationalityCodes; null until a spinner sets them.
     */
    private String mNationalityid, mBuycountryid;

    public HotelLocalSearchInfo(Types.ScopeType scope) {
        super(scope);
        // Both dates start as "" rather than null, so reading them before a pick gives empty text.
        mCheckInDateTime = mCheckOutDateTime = "";
        // Comes after super, so this manager is the one the object keeps and getHotelRoomManager
        // returns.
        setHotelRoomManager(new HotelLocalRoomManager());
    }

    public String getmCheckInDateTime() {
        return mCheckInDateTime;
    }

    public void setCheckInDateTime(String checkInDateTime) {
        mCheckInDateTime = checkInDateTime;
    }

    public String getmCheckOutDateTime() {
        return mCheckOutDateTime;
    }

    public void setCheckOutDateTime(String checkOutDateTime) {
        mCheckOutDateTime = checkOutDateTime;
    }

    public String getNationalityid() {
        return mNationalityid;
    }

    public void setNationalityid(String nationalityid) {
        mNationalityid = nationalityid;
    }

    public String getBuycountryid() {
        return mBuycountryid;
    }

    public void setBuycountryid(String buycountryid) {
        mBuycountryid = buycountryid;
    }

    /**
     * The rooms are read back with getHotelRoomManager.
     */
    public void setHotelLocalRoomManager(HotelLocalRoomManager hotelLocalRoomManager) {
        // Because the parameter has the domestic type, callers of this setter can't install a
        // plain HotelRoomManager.
        setHotelRoomManager(hotelLocalRoomManager);
    }
}
