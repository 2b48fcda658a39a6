/*
 * Shows the hotel filter as a full-width dialog with two chip groups, star counts and popular
 * facilities, and writes every chip tap straight into the HotelFilterInfo passed in, so the
 * caller's object changes while the dialog is open. The chips are first drawn from that object's
 * current state, and then the listeners keep it in step. The dialog sets no handler on its confirm
 * or cancel buttons. Callers attach their own through the getters, read getFilterInfo and call
 * close.
 */
package ir.Branerex.App.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.adroitandroid.chipcloud.Chip;
import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.hotel.object.HotelFilterInfo;
import ir.Branerex.App.ui.Splash;

import java.util.LinkedHashMap;

/**
 * Wraps a dialog that edits the given HotelFilterInfo directly as the user picks star counts and
 * popular facilities. getFilterInfo returns that same object. The filters offered are the same for
 * every destination.
 */
public class HotelFilterDialog {
	private Dialog dialog;
	private RippleView confirmButton;
	private RippleView cancelButton;
	private HotelFilterInfo filterInfo;
	ChipCloud starsGroup;
	ChipCloud facilitiesGroup;

	public HotelFilterDialog(final Context context, String destinationId, HotelFilterInfo filterInfo) {
		this.dialog = new Dialog(context);
		this.dialog.setContentView(R.layout.dialog_hotel_list_filter);
		// Makes the dialog span the screen width while its height follows the content.
		this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		confirmButton = (RippleView) this.dialog.findViewById(R.id.dialog_hotel_list_filter_accept);
		cancelButton = (RippleView) this.dialog.findViewById(R.id.dialog_hotel_list_filter_dismiss);
		this.filterInfo = filterInfo;

		TextView header = (TextView) this.dialog.findViewById(R.id.dialog_hotel_list_filter_header);
		header.setBackgroundColor(Splash.themeBackgroundColor);
		header.setTextColor(Splash.themeTextColor);

		// One chip per star count, 1 to 5; the tag keeps the count.
		starsGroup = (ChipCloud) this.dialog.findViewById(R.id.dialog_hotel_list_filter_stars);
		for (int stars = 1; stars <= 5; stars++) {
			starsGroup.addChip(String.valueOf(stars));
			// Takes the chip just added as the last child of the cloud, so the tag set below lands
			// on the chip for this star count.
			Chip chip = (Chip) starsGroup.getChildAt(starsGroup.getChildCount() - 1);
			if (this.filterInfo.getStars().contains(stars))
				chip.select();
			chip.setTag(stars);
		}
		starsGroup.setChipListener(new ChipListener() {
			@Override
			public void chipSelected(int index) {
				// The listener's index is the chip's child position, and its tag carries the star
				// count, so the third chip reports 3.
				HotelFilterDialog.this.filterInfo.changeStarStatus((Integer) starsGroup.getChildAt(index).getTag(), true);
			}

			@Override
			public void chipDeselected(int index) {
				HotelFilterDialog.this.filterInfo.changeStarStatus((Integer) starsGroup.getChildAt(index).getTag(), false);
			}
		});

		// All facilities selected means no filter, so then no chip is shown selected.
		facilitiesGroup = (ChipCloud) this.dialog.findViewById(R.id.dialog_hotel_list_filter_facilities);
		LinkedHashMap<String, Boolean> facilities = this.filterInfo.getFacilities();
		// Read once before the loop. In the "all" state no chip starts marked, even though every
		// facility is on in filterInfo.
		boolean selectAll = this.filterInfo.isAllFacilitiesSelected();
		for (String key : facilities.keySet()) {
			facilitiesGroup.addChip(key);
			// As with the stars, the new chip is the last child. Its tag keeps the facility key
			// for the listeners below.
			Chip chip = (Chip) facilitiesGroup.getChildAt(facilitiesGroup.getChildCount() - 1);
			if (!selectAll && facilities.get(key))
				chip.select();
			chip.setTag(key);
		}
		facilitiesGroup.setChipListener(new ChipListener() {
			@Override
			public void chipSelected(int index) {
				// Leaving "all" narrows the filter to the tapped facility.
				if (HotelFilterDialog.this.filterInfo.isAllFacilitiesSelected())
					HotelFilterDialog.this.filterInfo.selectAllFacilities(false);
				HotelFilterDialog.this.filterInfo.changeFacilityStatus((String) facilitiesGroup.getChildAt(index).getTag(), true);
			}

			@Override
			public void chipDeselected(int index) {
				// Only flips the one key. Deselecting the last marked facility does not switch the
				// filter back to "all".
				HotelFilterDialog.this.filterInfo.changeFacilityStatus((String) facilitiesGroup.getChildAt(index).getTag(), false);
			}
		});
	}

	public void open() {
		this.dialog.show();
	}

	public void close() {
		// Only dismisses a dialog that is showing, so calling close twice, or before open, does
		// nothing.
		if (this.dialog.isShowing())
			this.dialog.dismiss();
	}

	public View getCancelButton() {
		// Handed out bare, with no listener, so a tap does nothing until the caller attaches one.
		return cancelButton;
	}

	public View getConfirmButton() {
		return confirmButton;
	}

	public HotelFilterInfo getFilterInfo() {
		return filterInfo;
	}
}
