/*
 * Mutable form state for one guest of a domestic booking, filled through setters and read back
 * through getters. Text fields start as "", docType as "I" and gender as "male". Each date is
 * stored as a timestamp together with the calendar it was picked in, so getBirthDate and
 * getPassportExpireDate render it in that same calendar. The two-argument setters change the
 * timestamp and its calendar together to keep them in step.
 */
package ir.Branerex.App.localhotel.object;

import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

/**
 * One guest of a domestic hotel booking. An Iranian guest is identified by a national code
 * (docType "I") and also gives a Persian name; any other guest by a passport (docType "P"). An
 * empty text means the field is not filled with a valid value yet.
 */
public class HotelLocalPassenger {
    /**
     * Which room the guest belongs to and the guest's place in it; the caller sets both and
     * nothing here checks them.
     */
    private int roomNum;
    private int passengerNum;
    /**
     * Null until set.
     */
    private PassengerInfo.EAgeType ageType;
    private String roomTitle = "";
    /**
     * Null until set, unlike the text fields that start empty; the same holds for
     * passportIssueCountry.
     */
    private String nationality;
    private String passportIssueCountry;
    /**
     * Starts as a national code. Setting "P" clears neither docId nor the Persian names, so the
     * caller must keep them consistent with the type.
     */
    private String docType = "I";
    private String docId = "";
    private String firstNamePersian = "";
    private String lastNamePersian = "";
    private String firstNameEnglish = "";
    private String lastNameEnglish = "";
    private String passportNum = "";
    /**
     * "male" or "female".
     */
    private String gender = "male";
    /**
     * False by default; nothing in this class limits how many guests are leaders.
     */
    private boolean leader;
    /**
     * 0 until a date is picked.
     */
    private long birthDateTS;
    /**
     * 0 until a date is picked, like birthDateTS.
     */
    private long passportExpireDateTS;
    /**
     * Persian by default, so an unpicked date already has a calendar; dateText returns "" for it
     * anyway.
     */
    private RangeDateAdapter.CalendarType birthDateCalendar = RangeDateAdapter.CalendarType.PERSIAN;
    private RangeDateAdapter.CalendarType passportExpireDateCalendar = RangeDateAdapter.CalendarType.PERSIAN;

    /**
     * The date text of a timestamp in the calendar it was picked in, e.g. "1370/05/12"; "" for 0.
     */
    private static String dateText(long timestamp, RangeDateAdapter.CalendarType calendarType) {
        // 0 marks an unpicked date, so a real timestamp of exactly 0 would also show as "".
        if (timestamp == 0)
            return "";
        // PERSIAN maps to the Persian calendar; any other CalendarType falls back to Gregorian.
        return new MBDateTool().fromTimestamp(timestamp, calendarType == RangeDateAdapter.CalendarType.PERSIAN
                ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true).getDate();
    }

    public int getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public int getPassengerNum() {
        return passengerNum;
    }

    public void setPassengerNum(int passengerNum) {
        this.passengerNum = passengerNum;
    }

    public PassengerInfo.EAgeType getAgeType() {
        return ageType;
    }

    public void setAgeType(PassengerInfo.EAgeType ageType) {
        this.ageType = ageType;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getPassportIssueCountry() {
        return passportIssueCountry;
    }

    public void setPassportIssueCountry(String passportIssueCountry) {
        this.passportIssueCountry = passportIssueCountry;
    }

    public String getDocType() {
        return docType;
    }

    public void setDocType(String docType) {
        this.docType = docType;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getFirstNamePersian() {
        return firstNamePersian;
    }

    public void setFirstNamePersian(String firstNamePersian) {
        this.firstNamePersian = firstNamePersian;
    }

    public String getLastNamePersian() {
        return lastNamePersian;
    }

    public void setLastNamePersian(String lastNamePersian) {
        this.lastNamePersian = lastNamePersian;
    }

    public String getFirstNameEnglish() {
        return firstNameEnglish;
    }

    public void setFirstNameEnglish(String firstNameEnglish) {
        this.firstNameEnglish = firstNameEnglish;
    }

    public String getLastNameEnglish() {
        return lastNameEnglish;
    }

    public void setLastNameEnglish(String lastNameEnglish) {
        this.lastNameEnglish = lastNameEnglish;
    }

    public String getPassportNum() {
        return passportNum;
    }

    public void setPassportNum(String passportNum) {
        this.passportNum = passportNum;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isLeader() {
        return leader;
    }

    public void setLeader(boolean leader) {
        this.leader = leader;
    }

    public long getBirthDateTS() {
        return birthDateTS;
    }

    /**
     * Stores the timestamp and its calendar together, so a Gregorian pick is shown later as
     * Gregorian text, not converted.
     */
    public void setBirthDateTS(long birthDateTS, RangeDateAdapter.CalendarType calendarType) {
        this.birthDateTS = birthDateTS;
        this.birthDateCalendar = calendarType;
    }

    /**
     * Recomputed on every call from the stored timestamp and calendar; "" when no date has been
     * picked.
     */
    public String getBirthDate() {
        return dateText(birthDateTS, birthDateCalendar);
    }

    public long getPassportExpireDateTS() {
        return passportExpireDateTS;
    }

    /**
     * Same pairing as setBirthDateTS, for the passport expiry.
     */
    public void setPassportExpireDateTS(long passportExpireDateTS, RangeDateAdapter.CalendarType calendarType) {
        this.passportExpireDateTS = passportExpireDateTS;
        this.passportExpireDateCalendar = calendarType;
    }

    /**
     * "" until an expiry date is picked.
     */
    public String getPassportExpireDate() {
        return dateText(passportExpireDateTS, passportExpireDateCalendar);
    }
}
