/*
 * Guest mix of one room in the search form, two adults and no children by default. The child count
 * is kept beside a list of ages: addChild and removeChild change both together. The setters change
 * only one of them, except that setting zero children also clears the ages.
 */
package ir.Branerex.App.hotel.object;

import java.io.Serializable;
import java.util.ArrayList;

public class HotelRoomInfo implements Serializable
{

    private int nAdult =2 ;
    private int nChilds = 0 ;
    private ArrayList<Integer> mChildrenAges = new ArrayList<> () ;

    public void addChild ( int age )
    {
        nChilds ++ ;
        mChildrenAges.add ( age ) ;
    }

    public ArrayList<Integer> getChildrenAges ( )
    {
        return mChildrenAges;
    }

    public int getnAdult ( )
    {
        return nAdult;
    }

    public int getnChilds ( )
    {
        return nChilds;
    }

    /**
     * Decrements the count and drops the newest age, then clamps the count at 0, so extra calls on
     * an empty room leave it at 0.
     */
    public void removeChild ( )
    {
        nChilds -- ;
        if ( mChildrenAges.size ( ) > 0 )
            mChildrenAges . remove ( mChildrenAges.size ( ) - 1 ) ;
        nChilds = Math.max ( 0 , nChilds ) ;
    }

    /**
     * Replaces the ages list without touching nChilds, so the caller must keep the two in step.
     */
    public void setChildrenAges ( ArrayList<Integer> childrenAges )
    {
        mChildrenAges = childrenAges;
    }

    public void setnAdult ( int nAdult )
    {
        this.nAdult = nAdult;
    }

    /**
     * Only a value of 0 clears the ages; any other value leaves the list as it is.
     */
    public void setnChilds ( int nChilds )
    {
        this.nChilds = nChilds;
        if ( nChilds == 0 )
            mChildrenAges . clear ( ) ;
    }
}
