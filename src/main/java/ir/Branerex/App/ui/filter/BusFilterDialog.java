/*
 * Builds a themed bus filter dialog with four chip groups, for company, source terminal,
 * destination terminal and depart time, each with a select-all button. One shared setup binds each
 * group to its kind in BusFilterInfo. Every tap changes the caller's object directly, and callers
 * attach handlers to the accept and dismiss buttons and read the result from getFilterInfo.
 */
package ir.Branerex.App.ui.filter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.adroitandroid.chipcloud.Chip;
import com.adroitandroid.chipcloud.ChipCloud;
import com.adroitandroid.chipcloud.ChipListener;
import com.andexert.library.RippleView;

import ir.Branerex.App.R;
import ir.Branerex.App.bus.object.BusFilterInfo;
import ir.Branerex.App.bus.object.BusFilterInfo.EBusFilterSelectionType;
import ir.Branerex.App.ui.Splash;

import java.util.LinkedHashMap;

/**
 * Wraps a themed dialog that edits the given BusFilterInfo directly as the user taps company,
 * terminal and depart time chips. getFilterInfo returns that same object.
 */
public class BusFilterDialog {
	private Dialog dialog;
	private RippleView acceptButton;
	private RippleView dismissButton;
	private BusFilterInfo filterInfo;

	public BusFilterDialog(final Context context, BusFilterInfo filterInfo) {
		this.dialog = new Dialog(context, R.style.TransparentDialog);
		this.dialog.setContentView(R.layout.dialog_bus_list_filter);
		acceptButton = (RippleView) this.dialog.findViewById(R.id.dialog_bus_list_filter_accept);
		dismissButton = (RippleView) this.dialog.findViewById(R.id.dialog_bus_list_filter_dismiss);
		this.filterInfo = filterInfo;

		TextView header = (TextView) this.dialog.findViewById(R.id.dialog_bus_list_filter_header);
		header.setBackgroundColor(Splash.themeBackgroundColor);
		header.setTextColor(Splash.themeTextColor);

		// Each call wires one kind to its chip cloud and its select-all button. The four groups
		// behave the same way.
		setupGroup(EBusFilterSelectionType.COMPANY, R.id.dialog_bus_list_filter_companies, R.id.dialog_bus_list_filter_companies_select_all);
		setupGroup(EBusFilterSelectionType.SOURCE_TERMINAL, R.id.dialog_bus_list_filter_source_terminals, R.id.dialog_bus_list_filter_source_terminals_select_all);
		setupGroup(EBusFilterSelectionType.DESTINATION_TERMINAL, R.id.dialog_bus_list_filter_destination_terminals, R.id.dialog_bus_list_filter_destination_terminals_select_all);
		setupGroup(EBusFilterSelectionType.DEPART_TIME, R.id.dialog_bus_list_filter_depart_times, R.id.dialog_bus_list_filter_depart_times_select_all);
	}

	/**
	 * Adds one chip per value of the kind. When all are selected no chip is marked; once "all" is
	 * turned off by a tap, only the tapped value is marked. The select-all button selects all
	 * again and clears the marks.
	 */
	private void setupGroup(final EBusFilterSelectionType type, int groupId, int selectAllId) {
		// Final because the listeners below read the group's children by index.
		final ChipCloud group = (ChipCloud) this.dialog.findViewById(groupId);
		LinkedHashMap<String, Boolean> items = filterInfo.getItems(type);
		// Read once. In the "all" state no chip is marked, though every value of the kind is on.
		boolean selectAll = filterInfo.isAllSelected(type);
		for (String key : items.keySet()) {
			// Depart times are keyed by range and shown with their label; the other kinds show
			// their value itself.
			group.addChip(type == EBusFilterSelectionType.DEPART_TIME ? BusFilterInfo.allDepartsTime.get(key) : key);
			// The chip just added is the last child, so the tag set below belongs to this key.
			Chip chip = (Chip) group.getChildAt(group.getChildCount() - 1);
			if (!selectAll && items.get(key))
				chip.select();
			// The tag keeps the key, not the shown text. For depart times the listeners therefore
			// report the range key, not its label.
			chip.setTag(key);
		}

		group.setChipListener(new ChipListener() {
			@Override
			public void chipSelected(int index) {
				// The first tap in the "all" state turns all off before marking the tapped value,
				// so only that value stays on.
				if (filterInfo.isAllSelected(type))
					filterInfo.selectAll(type, false);
				Chip chip = (Chip) group.getChildAt(index);
				filterInfo.changeStatus(type, (String) chip.getTag(), true);
			}

			@Override
			public void chipDeselected(int index) {
				Chip chip = (Chip) group.getChildAt(index);
				filterInfo.changeStatus(type, (String) chip.getTag(), false);
			}
		});

		RippleView selectAllButton = (RippleView) this.dialog.findViewById(selectAllId);
		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// filterInfo is set to "all" before the marks are cleared, matching how the group
				// is first drawn in that state.
				filterInfo.selectAll(type, true);
				for (int index = 0; index < group.getChildCount(); index++)
					((Chip) group.getChildAt(index)).deselect();
			}
		});
	}

	public void dismiss() {
		// Dismisses only a showing dialog, so repeated calls do nothing.
		if (this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}

	/**
	 * No handler is set here. Callers decide what accept and dismiss do, including closing the
	 * dialog.
	 */
	public RippleView getAcceptButton() {
		return acceptButton;
	}

	public RippleView getDismissButton() {
		return dismissButton;
	}

	public BusFilterInfo getFilterInfo() {
		return filterInfo;
	}

	public void show() {
		this.dialog.show();
	}
}
