/*
 * String conversion gives the code, while name() still gives "PERSIAN" or "ENGLISH".
 */
package ir.Branerex.App.hotel.server;

/**
 * Each constant carries a short language code, which toString returns in place of the constant
 * name.
 */
public enum LanguageType
{
    PERSIAN("fa"), ENGLISH("en");
    /**
     * Package-visible and not final, so code in this package can read it directly.
     */
    String code = "";

    private LanguageType(String code)
    {
        this.code = code;
    }

    /**
     * Returns the code instead of the name, e.g. PERSIAN becomes "fa" wherever it is turned into a
     * string.
     */
    @Override
    public String toString()
    {
        return code;
    }
}
