package ir.Branerex.App.localhotel.ui;

import ir.Branerex.App.hotel.ui.HotelRoomActivity;

/**
 * Edits the rooms and guests of a domestic hotel search. The HotelLocalRoomManager received as the
 * "roomInfo" extra is a HotelRoomManager, so the foreign room screen edits it and hands the same
 * object back.
 */
public class HotelLocalRoomActivity extends HotelRoomActivity {
}
