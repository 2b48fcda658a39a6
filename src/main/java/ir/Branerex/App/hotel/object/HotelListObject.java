/*
 * Gson fills a hotel from the search answer, including its products, images, facility ids and
 * descriptions, and the class only reads them back. Two helpers tie hotels to the static popular
 * facility list in Splash. findPopularFacilities maps a localized title, as HotelFilterInfo stores
 * it, back to its facility, and getPopularFacilities picks the groups this hotel offers. Both find
 * nothing while Splash.popularFacilities is null. The whole object, nested classes included, is
 * Serializable so it can be passed between screens.
 */
package ir.Branerex.App.hotel.object;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.Branerex.App.ui.Splash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One hotel of the hotels/search answer, with its offers (products) for the searched stay.
 */
public class HotelListObject implements Serializable {
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("phone")
    private String phone;
    /**
     * Kept as a float, so a half-star rating such as 3.5 parses as a fraction.
     */
    @Expose
    @SerializedName("stars")
    private float stars;
    /**
     * 0,0 means the hotel has no coordinates.
     */
    @Expose
    @SerializedName("latitude")
    private float latitude;
    @Expose
    @SerializedName("longitude")
    private float longitude;
    @Expose
    @SerializedName("products")
    private List<HotelListProductObject> products;
    @Expose
    @SerializedName("images")
    private List<HotelListImageObject> images;
    /**
     * Facility ids, keys of Splash.facilityNames.
     */
    @Expose
    @SerializedName("facilities")
    private List<String> facilities;
    @Expose
    @SerializedName("checkin_from")
    private String checkinFrom;
    @Expose
    @SerializedName("checkout_to")
    private String checkoutTo;
    @Expose
    @SerializedName("descriptions")
    private Descriptions descriptions;

    /**
     * The popular facility whose title is this localized text, or null when none has it. The
     * titles of Splash.popularFacilities are string resource names.
     */
    public static PopularFacilitiesObject findPopularFacilities(Context context, String localizedTitle) {
        if (Splash.popularFacilities == null)
            return null;
        for (PopularFacilitiesObject facility : Splash.popularFacilities) {
            // Resolves the facility title as a string resource name in the app package. The
            // comparison is therefore against the text shown in the current locale, which is the
            // same text HotelFilterInfo used as its map key.
            int id = context.getResources().getIdentifier(facility.getTitle(), "string", context.getPackageName());
            // The first facility whose text matches wins, so two facilities with the same
            // localized text cannot be told apart.
            if (context.getString(id).equals(localizedTitle))
                return facility;
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public float getStars() {
        return stars;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public List<HotelListProductObject> getProducts() {
        return products;
    }

    public List<HotelListImageObject> getImages() {
        return images;
    }

    public List<String> getFacilities() {
        return facilities;
    }

    public String getCheckinFrom() {
        return checkinFrom;
    }

    public String getCheckoutTo() {
        return checkoutTo;
    }

    public Descriptions getDescriptions() {
        return descriptions;
    }

    /**
     * The popular facilities this hotel has: for each popular facility of Splash.popularFacilities,
     * its first group whose id is among the hotel's facilities. Never null.
     */
    public ArrayList<PopularFacilitiesGroupObject> getPopularFacilities() {
        ArrayList<PopularFacilitiesGroupObject> list = new ArrayList<>();
        // A missing facility list in the answer, or facilities not yet loaded, gives an empty list
        // rather than null.
        if (Splash.popularFacilities == null || facilities == null)
            return list;
        for (PopularFacilitiesObject facility : Splash.popularFacilities) {
            for (PopularFacilitiesGroupObject group : facility.getArrayList()) {
                // List.contains compares ids with equals, so a hotel's id must match a group id
                // exactly as a string.
                if (facilities.contains(group.getId())) {
                    list.add(group);
                    // Stops at the first matching group, so each popular facility adds at most one
                    // entry. For example, if a facility has groups with ids 3 and 7 and the hotel
                    // lists both, only group 3 is added.
                    break;
                }
            }
        }
        return list;
    }

    /**
     * The hotel's texts, each HTML and each may be missing.
     */
    public static class Descriptions implements Serializable {
        @Expose
        @SerializedName("hotel_information")
        private String hotelInformation;
        @Expose
        @SerializedName("hotel_amenity")
        private String hotelAmenity;
        @Expose
        @SerializedName("room_amenity")
        private String roomAmenity;
        @Expose
        @SerializedName("location_information")
        private String locationInformation;
        @Expose
        @SerializedName("attraction_information")
        private String attractionInformation;

        public String getHotelInformation() {
            return hotelInformation;
        }

        public String getHotelAmenity() {
            return hotelAmenity;
        }

        public String getRoomAmenity() {
            return roomAmenity;
        }

        public String getLocationInformation() {
            return locationInformation;
        }

        public String getAttractionInformation() {
            return attractionInformation;
        }
    }
}
