/*
 * Serializable record of one passenger's identity, contact, passport and optional-service details,
 * filled field by field through setters. The two timestamp setters also rebuild a formatted date
 * string through MBDateTool, so the birth and passport-expiry text follow the last timestamp
 * given. The age type chosen by the caller drives validateAge, which checks the stored birth time
 * against a UTC cutoff taken back from the flight time. validatePassportExpireDate checks expiry
 * against the flight time plus 180 days. Every timestamp here is in seconds and is multiplied by
 * 1000 before comparison.
 */
package ir.Branerex.App.flight.object;

import android.content.Context;

import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.io.Serializable;
import java.util.Calendar;
import java.util.TimeZone;

public class PassengerInfo implements Serializable {

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    /**
     * Age category of a passenger; each constant carries the name of a string resource used for
     * its display label.
     */
    public enum EAgeType {
        ADULT("adult"), CHILD("child"), INFANT("baby");
        final String mAgeName;

        EAgeType(String name) {
            mAgeName = name;
        }

        /**
         * The resource is looked up by name at run time, so if no string resource has that name,
         * getIdentifier returns 0 and getString throws Resources.NotFoundException.
         */
        public String getAgeName(Context context) {
            return context.getString(context.getResources().getIdentifier(mAgeName, "string", context.getPackageName()));
        }

        /**
         * Maps ADULT to 1, CHILD to 2 and INFANT to 6.
         */
        public int getIntValue() {
            switch (this) {
                case CHILD:
                    return 2;

                case INFANT:
                    return 6;

                case ADULT:
                default:
                    return 1;
            }
        }
    }

    /**
     * Package-private and null until setAgeType runs; validateAge switches on it, so calling that
     * first throws NullPointerException.
     */
    EAgeType ageType;


    private String docType;
    private String nationality;
    private String docId;
    /**
     * Seconds since the epoch, not milliseconds; validateAge multiplies it by 1000.
     */
    private long birthDateTS;
    /**
     * Written only by setBirthDateTS, never directly.
     */
    private String birthDate;
    private String firstNamePersian;
    private String lastNamePersian;
    private String firstNameEnglish;
    private String lastNameEnglish;
    private boolean primary;
    private String gender;
    private String isargarId;
    private String passportNum;
    private String passportIssueCountry;
    private long passportExpireDateTS;
    private String passportExpireDate;

    private String primaryEmail;
    private String primaryPhone;
    private String optionalServicesName = null;
    private int optionalServicesCode = 11111;
    private float optionalServicesPrice ;


    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }


    public long getBirthDateTS() {
        return birthDateTS;
    }

    /**
     * Any calendarType other than PERSIAN, null included, formats the stored text in the Gregorian
     * calendar.
     */
    public void setBirthDateTS(long birthDateTS, RangeDateAdapter.CalendarType calendarType) {
        this.birthDateTS = birthDateTS;
        MBDateTool tool = new MBDateTool();
        birthDate = tool.fromTimestamp(birthDateTS, calendarType == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true).getFullDate(tool, false, true, false);
    }

    public EAgeType getAgeType() {
        return ageType;
    }

    public void setAgeType(EAgeType ageType) {
        this.ageType = ageType;
    }

    /**
     * The flight instant is moved back by whole calendar years in UTC and compared with the birth
     * instant: CHILD and INFANT pass when born at or after the cutoff (12 and 2 years back), ADULT
     * only when born strictly before the 12-year cutoff. A passenger born exactly 12 years before
     * the flight passes as CHILD and fails as ADULT. No lower bound is checked, so an infant's
     * birth time also passes the CHILD test.
     */
    public boolean validateAge(long flightTS) {
        //converting flight to GMT+0
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // flightTS is a long, so the multiplication by 1000 happens in long arithmetic.
        calendar.setTimeInMillis(flightTS * 1000);


        boolean valid = false;
        switch (ageType) {
            case CHILD:
                calendar.add(Calendar.YEAR, -12);
                valid = birthDateTS * 1000 >= calendar.getTimeInMillis();
                break;

            case INFANT:
                calendar.add(Calendar.YEAR, -2);
                valid = birthDateTS * 1000 >= calendar.getTimeInMillis();
                break;

            case ADULT:
            default:
                calendar.add(Calendar.YEAR, -12);
                valid = birthDateTS * 1000 < calendar.getTimeInMillis();
                break;
        }

        return valid;
    }

    /**
     * Unlike the other getters, the four name getters turn null into an empty string, so callers
     * can concatenate or compare names without a null check.
     */
    public String getFirstNamePersian() {
        return firstNamePersian == null ? "" : firstNamePersian;
    }

    public void setFirstNamePersian(String firstNamePersian) {
        this.firstNamePersian = firstNamePersian;
    }

    public String getLastNamePersian() {
        return lastNamePersian == null ? "" : lastNamePersian;
    }

    public void setLastNamePersian(String lastNamePersian) {
        this.lastNamePersian = lastNamePersian;
    }

    public String getFirstNameEnglish() {
        return firstNameEnglish == null ? "" : firstNameEnglish;
    }

    public void setFirstNameEnglish(String firstNameEnglish) {
        this.firstNameEnglish = firstNameEnglish;
    }

    public String getLastNameEnglish() {
        return lastNameEnglish == null ? "" : lastNameEnglish;
    }

    public void setLastNameEnglish(String lastNameEnglish) {
        this.lastNameEnglish = lastNameEnglish;
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    /**
     * Null until setBirthDateTS has been called.
     */
    public String getBirthDate() {
        return birthDate;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIsargarId() {
        return isargarId;
    }

    public void setIsargarId(String isargarId) {
        this.isargarId = isargarId;
    }

    public String getPassportNum() {
        return passportNum;
    }

    public void setPassportNum(String passportNum) {
        this.passportNum = passportNum;
    }

    public String getPassportIssueCountry() {
        return passportIssueCountry;
    }

    public void setPassportIssueCountry(String passportIssueCountry) {
        this.passportIssueCountry = passportIssueCountry;
    }

    public long getPassportExpireDateTS() {
        return passportExpireDateTS;
    }

    public void setPassportExpireDateTS(long passportExpireDateTS, RangeDateAdapter.CalendarType calendarType) {
        this.passportExpireDateTS = passportExpireDateTS;
        MBDateTool tool = new MBDateTool();
        passportExpireDate = tool.fromTimestamp(passportExpireDateTS, calendarType == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true).getFullDate(tool, false, true, false);
    }

    /**
     * Passes when the passport expires at or after 180 days past the flight; expiry exactly 180
     * days later passes, one second earlier fails.
     */
    public boolean validatePassportExpireDate(long flightTS) {
        //converting flight to GMT+0
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // 180 * 24 * 3600 is 15,552,000 seconds, small enough for int before it is added to the
        // long flightTS. The calendar only carries the instant here, so its UTC zone does not
        // change the result.
        calendar.setTimeInMillis((flightTS + (180 * 24 * 3600)) * 1000);
        return passportExpireDateTS * 1000 >= calendar.getTimeInMillis();
    }

    /**
     * Null until setPassportExpireDateTS has been called.
     */
    public String getPassportExpireDate() {
        return passportExpireDate;
    }

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public void setPrimaryPhone(String primaryPhone) {
        this.primaryPhone = primaryPhone;
    }

    public int getOptionalServicesCode() {
        return optionalServicesCode;
    }

    public void setOptionalServicesCode(int optionalServicesCode) {
        this.optionalServicesCode = optionalServicesCode;
    }

    public String getOptionalServicesName() {
        return optionalServicesName;
    }

    public void setOptionalServicesName(String optionalServicesName) {
        this.optionalServicesName = optionalServicesName;
    }

    public float getOptionalServicesPrice() {
        return optionalServicesPrice;
    }

    public void setOptionalServicesPrice(float optionalServicesPrice) {
        this.optionalServicesPrice = optionalServicesPrice;
    }
}
