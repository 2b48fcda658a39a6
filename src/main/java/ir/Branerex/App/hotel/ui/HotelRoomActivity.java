/*
 * Shows the HotelRoomManager received in the "roomInfo" extra as a list through RoomInfoAdapter.
 * The OK button returns the same object under the same key with RESULT_OK. Back finishes without
 * setting a result, so the caller gets RESULT_CANCELED.
 */
package ir.Branerex.App.hotel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.booking.adapter.RoomInfoAdapter;
import ir.Branerex.App.hotel.object.HotelRoomManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.global.BaseActivity;

public class HotelRoomActivity extends BaseActivity{
	/**
	 * The same instance is given to RoomInfoAdapter and returned on OK, so any change the adapter
	 * makes to it goes back to the caller.
	 */
	HotelRoomManager roomManager;

	
	/**
	 * super is not called and no result is set; finish then delivers the default RESULT_CANCELED,
	 * and the caller ignores the room data.
	 */
	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_roominfo);
		
		roomManager=(HotelRoomManager) getIntent().getSerializableExtra("roomInfo");
		Toolbar toolbar=(Toolbar)findViewById(R.id.activity_hotel_roominfo_toolbar);
		setSupportActionBar(toolbar);
		RippleView back=(RippleView)findViewById(R.id.activity_hotel_roominfo_toolbar_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		findViewById(R.id.activity_hotel_roominfo_toolbar_parent).setBackgroundColor(Splash.themeBackgroundColor);
		((TextView)findViewById(R.id.activity_hotel_roominfo_toolbar_title)).setTextColor(Splash.themeTextColor);
		int color = Splash.themeTextColor;
		ImageView iconBack=(ImageView)toolbar.findViewById(R.id.activity_hotel_roominfo_toolbar_back_icon);
		iconBack.setImageDrawable(ViewUtils.tintDrawable(iconBack.getDrawable() , color));
		
		
		RecyclerView myRcv = (RecyclerView) findViewById(R.id.activity_hotel_roominfo_recycler);
		RoomInfoAdapter adapter = new RoomInfoAdapter(roomManager);
		myRcv.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
		myRcv.setItemAnimator(new DefaultItemAnimator());
		myRcv.setAdapter(adapter);
		
		Button okButton=(Button) findViewById(R.id.activity_hotel_roominfo_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the same "roomInfo" key as the incoming extra, so the caller reads the
				// result the same way it sent it; the object is serialized again into the result.
				Intent intent=new Intent();
				intent.putExtra("roomInfo",roomManager);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	

}
