package ir.Branerex.App.hotel.server;

/**
 * Each constant carries a short language code, which toString returns in place of the constant
 * name.
 */
public enum HotelOffersManager$LanguageType
{
    PERSIAN("fa"), ENGLISH("en");
    String eventName = "";

    private HotelOffersManager$LanguageType(String eventName)
    {
        this.eventName = eventName;
    }

    /**
     * Returns the code instead of the name, e.g. PERSIAN becomes "fa" wherever it is turned into a
     * string.
     */
    @Override
    public String toString()
    {
        return eventName;
    }
}
