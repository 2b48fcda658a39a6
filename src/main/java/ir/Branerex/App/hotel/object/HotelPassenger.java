/*
 * A plain mutable holder that the guest form fills field by field through setters. Nothing is
 * validated, so any field stays null or 0 until set. Together, roomNum, passengerNum and ageType
 * identify a guest: for example, the second child of room 1 has roomNum 1, the child age type and
 * passengerNum 2.
 */
package ir.Branerex.App.hotel.object;

import ir.Branerex.App.flight.object.PassengerInfo;

/**
 * One guest of a foreign hotel booking, as the guest form fills it.
 */
public class HotelPassenger {
    private String name;
    private String family;
    /**
     * "male" or "female", as sent to hotels/book.
     */
    private String gender;
    /**
     * The age class from the flight passenger model, reused here to tell adults from children.
     */
    private PassengerInfo.EAgeType ageType;
    /**
     * A child's age as text; "0" for adults.
     */
    private String age;
    /**
     * 1-based number of the guest among the adults or among the children of its room.
     */
    private int passengerNum;
    /**
     * 1-based number of the guest's room.
     */
    private int roomNum;
    /**
     * Display text for the guest's room. It is set separately from roomNum, so only the caller
     * keeps the two in step.
     */
    private String roomTitle;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public PassengerInfo.EAgeType getAgeType() {
        return ageType;
    }

    public void setAgeType(PassengerInfo.EAgeType ageType) {
        this.ageType = ageType;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public int getPassengerNum() {
        return passengerNum;
    }

    public void setPassengerNum(int passengerNum) {
        this.passengerNum = passengerNum;
    }

    public int getRoomNum() {
        return roomNum;
    }

    public void setRoomNum(int roomNum) {
        this.roomNum = roomNum;
    }

    public String getRoomTitle() {
        return roomTitle;
    }

    public void setRoomTitle(String roomTitle) {
        this.roomTitle = roomTitle;
    }
}
