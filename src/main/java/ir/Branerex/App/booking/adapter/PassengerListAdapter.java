/*
 * Each row is built from one HotelPassenger. Its header joins the room number, the age type and
 * the guest number, and its editable fields are filled from the guest while the binding flag is
 * raised, so the watchers skip those changes. After binding, typing in a name field runs
 * validateEnglish. That either stores the trimmed text in the guest, or clears the field and
 * stores an empty string. The tip flag is shared by all rows, so after the first rejected input no
 * row shows the dialog again until setTipEnabled(true) is called.
 */
package ir.Branerex.App.booking.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import info.hoang8f.android.segmented.SegmentedGroup;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.hotel.object.HotelPassenger;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Validators;
import ir.Branerex.App.ui.component.MyMaterialEditText;
import ir.Branerex.App.ui.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One form row per guest of a foreign hotel booking: room, guest number, English name and family,
 * and gender. Edits go straight into the caller's HotelPassenger objects. Names take English text
 * only; other text is cleared and, while the tip is enabled, a dialog says so once.
 */
public class PassengerListAdapter extends RecyclerView.Adapter<PassengerListAdapter.PassengerViewHolder> {

    private Context context;
    private ArrayList<HotelPassenger> passengers;
    /**
     * Turned off by the first rejected input, for every row; callers can read or reset it through
     * the accessors.
     */
    private boolean tipEnabled = true;
    /**
     * Set while a row is being bound or a field is cleared here, so the watchers ignore those
     * changes.
     */
    private boolean binding = false;

    public PassengerListAdapter(Context context, ArrayList<HotelPassenger> passengers) {
        this.context = context;
        this.passengers = passengers;
    }

    public boolean isTipEnabled() {
        return tipEnabled;
    }

    public void setTipEnabled(boolean tipEnabled) {
        this.tipEnabled = tipEnabled;
    }

    @Override
    public PassengerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_hotel_passenger_list_recycler_content, parent, false);
        return new PassengerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PassengerViewHolder holder, int position) {
        HotelPassenger passenger = passengers.get(position);
        // Points this row's watchers at the guest shown now, so a recycled holder stops writing
        // into the guest it showed before.
        holder.passenger = passenger;
        String age = passenger.getAgeType() == PassengerInfo.EAgeType.ADULT ? context.getString(R.string.adult) : context.getString(R.string.child);
        // Locale.ENGLISH keeps the %d digits Western. For room 2, a child, guest 1 the text is the
        // room string, " 2", an Arabic comma, then the child string and " 1".
        holder.roomView.setText(String.format(Locale.ENGLISH, "%s %d، %s %d", context.getString(R.string.room), passenger.getRoomNum(), age, passenger.getPassengerNum()));
        holder.titleView.setText(passenger.getRoomTitle());
        // Raised before the field texts and the gender check are set, so the watchers and the
        // checked listener neither validate stored data nor copy it back into the guest.
        binding = true;
        holder.nameText.setText(passenger.getName());
        holder.familyText.setText(passenger.getFamily());
        // Any gender other than "female", null included, is shown as male; the guest's stored
        // value is not changed here.
        holder.genderGroup.check("female".equals(passenger.getGender()) ? R.id.hotel_passenger_female : R.id.hotel_passenger_male);
        binding = false;
    }

    @Override
    public int getItemCount() {
        return passengers.size();
    }

    /**
     * False for non-English text, which is then cleared.
     */
    private boolean validateEnglish(TextView view, String text) {
        // Accepted text returns at once and leaves the field untouched.
        if (Validators.isValidEnglishInput(text))
            return true;
        // Clearing the field fires its watcher again; the flag stops that second call from writing
        // into the guest.
        binding = true;
        view.setText("");
        binding = false;
        if (tipEnabled) {
            // Cleared before the dialog is built, so the dialog appears once and not on every
            // later rejected keystroke.
            tipEnabled = false;
            final MessageDialog dialog = new MessageDialog(context, context.getString(R.string.message_type_english));
            dialog.show(context);
            // OK only dismisses the dialog; the field stays cleared.
            dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        return false;
    }

    /**
     * The watchers are set once per row and write into the guest the row shows now.
     */
    public class PassengerViewHolder extends RecyclerView.ViewHolder {
        private HotelPassenger passenger;
        private TextView roomView;
        private TextView titleView;
        private MyMaterialEditText nameText;
        private MyMaterialEditText familyText;
        private SegmentedGroup genderGroup;

        public PassengerViewHolder(View itemView) {
            super(itemView);
            roomView = (TextView) itemView.findViewById(R.id.hotel_passenger_room);
            titleView = (TextView) itemView.findViewById(R.id.hotel_passenger_title);
            nameText = (MyMaterialEditText) itemView.findViewById(R.id.hotel_passenger_name);
            familyText = (MyMaterialEditText) itemView.findViewById(R.id.hotel_passenger_family);
            genderGroup = (SegmentedGroup) itemView.findViewById(R.id.hotel_passenger_gender);
            genderGroup.setTintColor(Splash.themeBackgroundColor, Splash.themeTextColor);

            nameText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Skips changes made by onBindViewHolder or by validateEnglish's clearing.
                    if (binding) return;
                    // On rejection the field is already empty, so the name becomes "" to match the
                    // screen. Accepted text is stored trimmed, while the field keeps its spaces.
                    passenger.setName(validateEnglish(nameText, s.toString()) ? s.toString().trim() : "");
                }
            });
            familyText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if (binding) return;
                    // Same rule as the name field, applied to the family name.
                    passenger.setFamily(validateEnglish(familyText, s.toString()) ? s.toString().trim() : "");
                }
            });
            genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (binding) return;
                    // Stored in lowercase as "female" or "male", the same spelling that
                    // onBindViewHolder tests.
                    passenger.setGender(checkedId == R.id.hotel_passenger_female ? "female" : "male");
                }
            });
        }
    }
}
