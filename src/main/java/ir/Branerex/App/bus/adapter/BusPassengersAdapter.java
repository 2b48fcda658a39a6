/*
 * Holds a single row, built by setupItems from the PassengerInfo the host passed in, and every
 * field edit or picker choice changes that same object. Binding follows a fixed order: it drops
 * the previous watchers, fills the fields and the gender with the listeners detached, and then
 * attaches new watchers that write each trimmed value back. The load button asks the host, through
 * PassengerPickListener, to open a picker, and the host returns the choice through
 * updatePassenger. calendarType is kept only to pass along when the birth date is copied.
 */
package ir.Branerex.App.bus.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import ir.Branerex.App.R;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.util.ArrayList;

/**
 * The bus passenger form: one card for the given passenger, whose Persian names, gender, national
 * code, mobile and e-mail are written straight into that PassengerInfo as the user types.
 */
public class BusPassengersAdapter extends RecyclerView.Adapter<BusPassengersAdapter.PassengerViewHolder> {

    /**
     * Asks the host to open the saved passengers picker for a row.
     */
    public interface PassengerPickListener {
        /**
         * Receives the row position, which the host passes back to updatePassenger.
         */
        void openPassengerPicker(int passengerIndex);
    }

    private Context context;
    private PassengerInfo passengerInfo;
    private RangeDateAdapter.CalendarType calendarType;
    private PassengerPickListener listener;
    /**
     * The rows shown; it stays empty, with zero rows, until setupItems runs.
     */
    private ArrayList<PassengerInfo> items = new ArrayList<>();

    public BusPassengersAdapter(Context context, FragmentManager fragmentManager,
                                PassengerInfo passengerInfo, RangeDateAdapter.CalendarType calendarType) {
        this.context = context;
        this.passengerInfo = passengerInfo;
        this.calendarType = calendarType;
    }

    public void setListener(PassengerPickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the rows from the passenger and shows them.
     */
    public void setupItems() {
        // Clearing first keeps repeated calls from adding the passenger twice.
        items.clear();
        items.add(passengerInfo);
        notifyDataSetChanged();
    }

    /**
     * Copies the picked passenger into the row's existing object, so the host's passengerInfo,
     * which is that same object, gets the new values.
     */
    public void updatePassenger(int position, PassengerInfo newPassenger) {
        // The object in items stays in place and only its fields change, so the host's reference
        // sees the copy.
        PassengerInfo old = items.get(position);
        old.setFirstNamePersian(newPassenger.getFirstNamePersian());
        old.setLastNamePersian(newPassenger.getLastNamePersian());
        old.setFirstNameEnglish(newPassenger.getFirstNameEnglish());
        old.setLastNameEnglish(newPassenger.getLastNameEnglish());
        old.setGender(newPassenger.getGender());
        old.setDocType(newPassenger.getDocType());
        old.setDocId(newPassenger.getDocId());
        old.setNationality(newPassenger.getNationality());
        old.setAgeType(newPassenger.getAgeType());
        // Sets the timestamp with this adapter's calendar type, so the date follows the host's
        // calendar.
        old.setBirthDateTS(newPassenger.getBirthDateTS(), calendarType);
        old.setPrimaryPhone(newPassenger.getPrimaryPhone());
        old.setPrimaryEmail(newPassenger.getPrimaryEmail());
        // Rebinding puts the copied values into the visible fields.
        notifyDataSetChanged();
    }

    @Override
    public PassengerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_bus_passengers_list_recycler_content, parent, false);
        return new PassengerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PassengerViewHolder holder, int position) {
        final PassengerInfo it = items.get(position);
        // Copied to a final local so the click listener can use the bound position.
        final int index = position;

        // Titles count from 1: position 0 shows passenger 1.
        holder.titleView.setText(context.getString(R.string.bus_passenger_info, position + 1));
        holder.loadView.setTextColor(Splash.buttonsTextColor);
        holder.loadView.setBackgroundColor(Splash.buttonsBackgroundColor);
        holder.loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before the load button is tapped.
                listener.openPassengerPicker(index);
            }
        });

        // The watchers of an earlier bind are dropped first, so setting the stored values here
        // does not write them into another passenger.
        holder.clearWatchers();
        holder.firstNameField.setText(it.getFirstNamePersian());
        holder.lastNameField.setText(it.getLastNamePersian());
        holder.docIdField.setText(it.getDocId());
        holder.phoneField.setText(it.getPrimaryPhone());
        holder.emailField.setText(it.getPrimaryEmail());
        // Detaching the checked listener first keeps check from firing a recycled holder's old
        // listener, which would set the gender on its previous passenger.
        holder.genderGroup.setOnCheckedChangeListener(null);
        // Any value other than "FEMALE" is shown as male; the stored gender is not changed by
        // this.
        holder.genderGroup.check("FEMALE".equals(it.getGender()) ? R.id.bus_passenger_female : R.id.bus_passenger_male);

        // Each watch call adds and records one watcher, so clearWatchers at the next bind removes
        // exactly these five.
        holder.watch(holder.firstNameField, new Setter() {
            @Override
            public void set(String value) {
                it.setFirstNamePersian(value);
            }
        });
        holder.watch(holder.lastNameField, new Setter() {
            @Override
            public void set(String value) {
                it.setLastNamePersian(value);
            }
        });
        holder.watch(holder.docIdField, new Setter() {
            @Override
            public void set(String value) {
                it.setDocId(value);
            }
        });
        holder.watch(holder.phoneField, new Setter() {
            @Override
            public void set(String value) {
                it.setPrimaryPhone(value);
            }
        });
        holder.watch(holder.emailField, new Setter() {
            @Override
            public void set(String value) {
                it.setPrimaryEmail(value);
            }
        });
        holder.genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Stored in uppercase as "FEMALE" or "MALE", the same spelling tested at bind.
                it.setGender(checkedId == R.id.bus_passenger_female ? "FEMALE" : "MALE");
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Lets one watch helper serve all five fields, with each Setter naming the passenger field it
     * fills.
     */
    private interface Setter {
        void set(String value);
    }

    public class PassengerViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView loadView;
        EditText firstNameField;
        EditText lastNameField;
        EditText docIdField;
        EditText phoneField;
        EditText emailField;
        RadioGroup genderGroup;
        /**
         * Kept in step with watchers: the watcher at index i is attached to the field at index i.
         */
        private ArrayList<EditText> watchedFields = new ArrayList<>();
        private ArrayList<TextWatcher> watchers = new ArrayList<>();

        public PassengerViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.bus_passenger_title);
            loadView = (TextView) itemView.findViewById(R.id.bus_passenger_load);
            firstNameField = (EditText) itemView.findViewById(R.id.bus_passenger_first_name);
            lastNameField = (EditText) itemView.findViewById(R.id.bus_passenger_last_name);
            docIdField = (EditText) itemView.findViewById(R.id.bus_passenger_national_code);
            phoneField = (EditText) itemView.findViewById(R.id.bus_passenger_phone);
            emailField = (EditText) itemView.findViewById(R.id.bus_passenger_email);
            genderGroup = (RadioGroup) itemView.findViewById(R.id.bus_passenger_gender);
        }

        void watch(EditText field, final Setter setter) {
            TextWatcher watcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change, even a single keystroke, stores the trimmed text, so the
                    // passenger matches the field without its outer spaces.
                    setter.set(s.toString().trim());
                }
            };
            field.addTextChangedListener(watcher);
            watchedFields.add(field);
            watchers.add(watcher);
        }

        void clearWatchers() {
            // Detaches each watcher from its field by index, which relies on the two lists staying
            // in step.
            for (int i = 0; i < watchers.size(); i++)
                watchedFields.get(i).removeTextChangedListener(watchers.get(i));
            // Emptied so the next bind starts a fresh set.
            watchedFields.clear();
            watchers.clear();
        }
    }
}
