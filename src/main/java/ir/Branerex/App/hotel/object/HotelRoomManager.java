/*
 * Keeps the rooms chosen for a hotel search, starting with one default room, and builds the JSON
 * room list from them. Each room becomes an object with "adults", "childs_count" and a "childs"
 * array of {"age": n}. For example, two adults and a child aged 5 give
 * {"adults":2,"childs_count":1,"childs":[{"age":5}]}. The guest counts are sums over all rooms.
 */
package ir.Branerex.App.hotel.object;

import android.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelRoomManager implements Serializable
{
    ArrayList<HotelRoomInfo> mRooms = new ArrayList<> () ;

    /**
     * Starts with one room of two adults, so a new search never begins with zero rooms.
     */
    public HotelRoomManager ( )
    {
        addRoom ( new HotelRoomInfo () ) ;
    }

    public void addRoom ( HotelRoomInfo roomInfo ) {
        mRooms.add ( roomInfo ) ;
    }

    /**
     * "childs_count" comes from the room's counter and "childs" from its ages list, so they agree
     * only when HotelRoomInfo kept them in step.
     */
    public JSONArray getJsonArray () throws JSONException
    {
        JSONArray json = new JSONArray () ;
        for ( HotelRoomInfo room : mRooms )
        {
            JSONObject roomJson = new JSONObject () ;
            roomJson.put ( "adults" , room.getnAdult() ) ;
            roomJson.put ( "childs_count" , room.getnChilds() ) ;
            JSONArray children = new JSONArray () ;
            for ( int age : room.getChildrenAges() )
            {
                JSONObject child = new JSONObject () ;
                child.put ( "age" , age ) ;
                children.put ( child ) ;
            }
            roomJson.put ( "childs" , children ) ;
            json.put ( roomJson ) ;
        }
        return json ;
    }

    /**
     * Adds up adults and children over all rooms; for example, rooms of 2+1 and 1+0 give 4.
     */
    public int getOverallGuestsCount ( )
    {
        Pair<Integer , Integer> guestsCount = getSeparateGuestsCount () ;
        return guestsCount.first + guestsCount.second ;
    }

    public ArrayList<HotelRoomInfo> getRooms ( )
    {
        return mRooms;
    }

    /**
     * Returns adults in first and children in second, each summed over every room; an empty list
     * gives (0, 0).
     */
    public Pair<Integer , Integer> getSeparateGuestsCount ()
    {
        int adultsCount = 0 ;
        int childrenCount = 0 ;
        for ( HotelRoomInfo roomInfo : mRooms )
        {
            adultsCount += roomInfo.getnAdult() ;
            childrenCount += roomInfo.getnChilds() ;
        }
        return new Pair<> ( adultsCount , childrenCount ) ;
    }

    public void removeAllRooms()
    {
        mRooms.clear () ;
    }

    /**
     * An index outside the list throws IndexOutOfBoundsException, and removing the last room
     * leaves the list empty.
     */
    public void removeRoom(int index)
    {
        mRooms.remove(index);
    }

}
