/*
 * Builds a filter dialog for a train list that edits a TrainFilterInfo in place, using a segmented
 * wagon-type control and two chip clouds, one for companies and one for departure times. Each
 * control writes into filterInfo as it changes. The caller reads the result through getFilterInfo
 * and wires its own accept and dismiss actions through the button getters. Each chip stores its
 * map key in its tag, so the chip listeners can map a child index back to a key. The 'all
 * selected' state is shown as no chips selected: selecting one chip first turns select-all off,
 * and each select-all button sets it and deselects every chip.
 */
package ir.Branerex.App.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.adroitandroid.chipcloud.Chip;
import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.andexert.library.RippleView;

import info.hoang8f.android.segmented.SegmentedGroup;

import ir.Branerex.App.R;
import ir.Branerex.App.train.object.TrainFilterInfo;
import ir.Branerex.App.ui.Splash;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TrainFilterDialog {
	private Dialog dialog;
    private RippleView acceptButton;
	private RippleView dismissButton;
	private TrainFilterInfo filterInfo;
	ChipCloud companiesGroup;
	ChipCloud departTimesGroup;

	public TrainFilterDialog(final Context context , TrainFilterInfo filterInfo ) {
		super();
		this.dialog = new Dialog( context , R.style.TransparentDialog );
		this.dialog.setContentView(R.layout.dialog_trains_list_filter);
		// Full width, with the height fitted to the content.
		this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        acceptButton = (RippleView) this.dialog.findViewById(R.id.dialog_trains_list_filter_accept);
		dismissButton = (RippleView) this.dialog.findViewById(R.id.dialog_trains_list_filter_dismiss);
		this.filterInfo = filterInfo ;

        /** Assign theme style **/
        TextView txtHeading = (TextView) this.dialog.findViewById(R.id.dialog_trains_list_filter_header);
        txtHeading.setBackgroundColor(Splash.themeBackgroundColor);
        txtHeading.setTextColor(Splash.themeTextColor);

        SegmentedGroup wagonTypeGroup = (SegmentedGroup) this.dialog.findViewById(R.id.dialog_trains_list_filter_type);
        wagonTypeGroup.setTintColor(Splash.buttonsBackgroundColor, Splash.buttonsTextColor);

		int id = 0 ;
		switch ( filterInfo.getWagonType() ){
			case ALL :
				id =  R.id.dialog_trains_list_filter_both ;
				break;
			case SALON :
				id =  R.id.dialog_trains_list_filter_salon ;
				break;
			case WAGON :
				id =  R.id.dialog_trains_list_filter_wagon ;
				break;
		}
		/** Check the right wagon type segment on startup **/
		wagonTypeGroup.check( id );

		wagonTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than the wagon or salon segment, including the 'both'
				// segment, maps to ALL.
				switch ( checkedId ) {
					default:
						TrainFilterDialog.this.filterInfo.setWagonType(TrainFilterInfo.EWagonType.ALL);
						break;
                    case R.id.dialog_trains_list_filter_wagon:
						TrainFilterDialog.this.filterInfo.setWagonType(TrainFilterInfo.EWagonType.WAGON);
						break;
					case R.id.dialog_trains_list_filter_salon:
						TrainFilterDialog.this.filterInfo.setWagonType(TrainFilterInfo.EWagonType.SALON);
						break;
				}
			}
		});

		companiesGroup = (ChipCloud) this.dialog.findViewById(R.id.companies_group);
		LinkedHashMap<String, Boolean> companies =  this.filterInfo.getCompanies();
		Boolean selectAll = this.filterInfo.isAllSelected( true );
		HashMap<String, String> companyNames = Splash.trainCompanyNames;
		// The LinkedHashMap iterates in insertion order, so a chip's child index follows the order
		// in which the filter stores the companies.
		for ( String key : companies.keySet()) {
			String val = companyNames.get( key );
			// Looks up the string resource named by the value Splash.trainCompanyNames maps the
			// key to, then uses its text as the chip label.
			int resId = context.getResources().getIdentifier(val , "string", context.getPackageName());
			companiesGroup.addChip( context.getString( resId ));
			// addChip appends, so the last child is the chip just added.
			Chip chip = (Chip) companiesGroup.getChildAt( companiesGroup.getChildCount() - 1 ) ;

			/** If all set selected, don't de-select chips else select each company's chip item regarding to its selected status **/
			if ( !selectAll  && companies.get( key ) ){
				chip.select();
			}
			// The tag holds the map key, which the chip listeners use instead of the label text.
			chip.setTag( key );
		}

		companiesGroup.setChipListener(new ChipListener() {
			@Override
			public void chipDeselected( int position ) {
				// Position is a child index of companiesGroup, and its tag holds the company key.
				// This callback clears that company's status and chipSelected sets it.
				Chip chip = (Chip) companiesGroup.getChildAt( position ) ;
				String key =(String) chip.getTag() ;
				TrainFilterDialog.this.filterInfo.changeCompanyStatus( key , false );
			}

			@Override
			public void chipSelected( int position ) {
				/** If all set selected, change status to no longer be selected; later only one of the chip items status has been changed **/
				if ( TrainFilterDialog.this.filterInfo.isAllSelected( true )){
					TrainFilterDialog.this.filterInfo.selectAllCompanies( false );
				}
				Chip chip = (Chip) companiesGroup.getChildAt( position ) ;
				String key =(String) chip.getTag() ;
				TrainFilterDialog.this.filterInfo.changeCompanyStatus( key , true );
			}
		} );

		departTimesGroup = (ChipCloud) this.dialog.findViewById(R.id.depart_times_group);
		LinkedHashMap<String, Boolean> DepartTimes =  this.filterInfo.getDepartTimes();
		Boolean selectAllDepartTimes = this.filterInfo.isAllSelected( false );

		for ( String key : DepartTimes.keySet()) {
			// Departure-time labels come straight from TrainFilterInfo.allDepartsTime rather than
			// from string resources.
			departTimesGroup.addChip( TrainFilterInfo.allDepartsTime.get(key) );
			Chip chip = (Chip) departTimesGroup.getChildAt( departTimesGroup.getChildCount() - 1) ;

			/** If all set selected, don't de-select chips else select each depart time's chip item regarding to its selected status **/
			if ( !selectAllDepartTimes  && DepartTimes.get(key) ){
				chip.select();
			}
			chip.setTag( key );
		}

		departTimesGroup.setChipListener( new ChipListener(){
			@Override
			public void chipDeselected( int index ) {
				Chip chip = (Chip) departTimesGroup.getChildAt( index );
				String key = (String) chip.getTag();
				TrainFilterDialog.this.filterInfo.changeDepartStatus( key , false );
			}

			@Override
			public void chipSelected( int index ) {
				/** If all set selected, change status to no longer be selected; later only one of the chip items status has been changed **/
				if ( TrainFilterDialog.this.filterInfo.isAllSelected( false ) ){
					TrainFilterDialog.this.filterInfo.selectAllDepartTimes( false );
				}
				Chip chip = (Chip) departTimesGroup.getChildAt( index );
				String key = (String) chip.getTag();
				TrainFilterDialog.this.filterInfo.changeDepartStatus( key , true );
			}
		});

		/** Select all companies **/
		RippleView selectAllCompaniesButton = (RippleView) this.dialog.findViewById( R.id.dialog_trains_list_sort_companies_select_all );
		selectAllCompaniesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				// Marks every company selected in the model and shows this as all chips
				// deselected, the same way the constructor draws the select-all state.
				TrainFilterDialog.this.filterInfo.selectAllCompanies( true );
				for ( int index = 0 ; index < companiesGroup.getChildCount() ; index ++ ){
					Chip item = (Chip) companiesGroup.getChildAt( index );
					item.deselect();
				}
			}
		});

		/** Select all depart times **/
		RippleView selectAllDepartTimesButton = (RippleView) this.dialog.findViewById( R.id.dialog_trains_list_sort_times_select_all );
		selectAllDepartTimesButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v) {
				TrainFilterDialog.this.filterInfo.selectAllDepartTimes( true );
				for ( int index = 0 ; index < departTimesGroup.getChildCount() ; index ++ ){
					Chip item = (Chip) departTimesGroup.getChildAt( index );
					item.deselect();
				}
			}
		});
	}

	public void dismiss(){
		// Dismisses only while the dialog is showing, so repeated calls do nothing.
		if ( this.dialog.isShowing() ){
			this.dialog.dismiss();
		}
	}

	public RippleView getAcceptButton() {
		return acceptButton;
	}

    public RippleView getDismissButton() {
		return dismissButton;
	}

	public TrainFilterInfo getFilterInfo() {
		return filterInfo;
	}

	public void show(){
		this.dialog.show();
	}
}
