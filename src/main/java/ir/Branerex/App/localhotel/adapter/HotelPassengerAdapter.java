/*
 * Renders one editable form row per hotel guest in a RecyclerView and writes each edit straight
 * back into that guest's HotelLocalPassenger object in the caller's list. Binding attaches text
 * watchers, spinner and toggle listeners and date-picker click handlers whose closures capture the
 * guest. Watchers are recorded per holder so the next bind of a recycled row can remove them
 * first. Input is checked as it is typed: invalid English or Persian text is cleared, a dialog
 * explains why the first time, and each field stores its value only when valid, otherwise an empty
 * string. The chosen nationality picks the document type and switches the row between a
 * national-code layout and a passport layout.
 */
package ir.Branerex.App.localhotel.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.rengwuxian.materialedittext.MaterialEditText;

import info.hoang8f.android.segmented.SegmentedGroup;

import ir.Branerex.App.R;
import ir.Branerex.App.common.adapter.PopupItemAdapter;
import ir.Branerex.App.flight.object.PassengerInfo;
import ir.Branerex.App.localhotel.object.HotelLocalPassenger;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Validators;
import ir.Branerex.App.ui.component.MyMaterialEditText;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.datepicker.DateSelectListener;
import ir.Branerex.App.ui.datepicker.SlideDayTimePicker;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The adapter changes the elements of the caller's list in place but never adds or removes
 * entries, so getItemCount follows whatever size that list has.
 */
public class HotelPassengerAdapter extends RecyclerView.Adapter<HotelPassengerAdapter.PassengerViewHolder> {

    private Context context;
    private ArrayList<HotelLocalPassenger> passengers;
    /**
     * The constructor replaces this default; the value decides which calendar the date pickers
     * open in and how picked dates are stored as timestamps.
     */
    private RangeDateAdapter.CalendarType calendarType = RangeDateAdapter.CalendarType.PERSIAN;
    private FragmentManager fragmentManager;

    /**
     * Set around the programmatic clearing in the validators. Clearing a field fires its own text
     * watcher again, and this flag makes that nested validation return true at once instead of
     * repeating the check and the dialog.
     */
    private boolean suppressTextEvents = false;
    /**
     * Each flag lets its dialog appear once per adapter instance. After the first invalid English
     * (or Persian) input, later invalid input is only cleared, with no further popup.
     */
    private boolean showEnglishError = true;
    private boolean showPersianError = true;
    /**
     * While false, the separate passport-number field and the issue-country spinner stay hidden,
     * and a foreign guest's passport number goes into the doc ID field instead.
     */
    private boolean showPassportFields = false;

    public HotelPassengerAdapter(Context context,
                                 FragmentManager fragmentManager,
                                 ArrayList<HotelLocalPassenger> passengers,
                                 RangeDateAdapter.CalendarType calendarType) {
        this.passengers = passengers;
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.calendarType = calendarType;
    }

    /**
     * Returns true for valid English input and also whenever suppressTextEvents is set. On invalid
     * input it empties the view and returns false, so the caller stores an empty value. For
     * example, typing a Persian letter into the English name field clears the whole field and, the
     * first time only, shows the message dialog.
     */
    private boolean validateEnglish(final TextView view, String input) {
        if (suppressTextEvents) return true;

        if (!Validators.isValidEnglishInput(input)) {
            suppressTextEvents = true;
            view.setText("");
            suppressTextEvents = false;

            if (showEnglishError) {
                showEnglishError = false;
                final MessageDialog dialog = new MessageDialog(context, context.getString(R.string.message_type_english));
                dialog.show(context);
                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            return false;
        }
        return true;
    }

    /**
     * Follows the same flow as validateEnglish but uses the Persian check and its own one-time
     * flag, so an earlier English error dialog does not prevent a later Persian one.
     */
    private boolean validatePersian(final TextView view, String input) {
        if (suppressTextEvents) return true;

        if (!Validators.isPersianInput(input)) {
            suppressTextEvents = true;
            view.setText("");
            suppressTextEvents = false;

            if (showPersianError) {
                showPersianError = false;
                final MessageDialog dialog = new MessageDialog(context, context.getString(R.string.message_type_persian));
                dialog.show(context);
                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBindViewHolder(final PassengerViewHolder holder, final int position) {
        // The listeners below capture this object, so their edits go to the guest shown at bind
        // time. The English and Persian name watchers instead look up passengers.get(position)
        // when they fire.
        final HotelLocalPassenger hotelPassenger = passengers.get(position);
        // A recycled row drops the watchers of its previous bind, which write into another guest.
        for (Pair<TextView, TextWatcher> watcher : holder.watchers)
            watcher.first.removeTextChangedListener(watcher.second);
        // After the old watchers are removed, the list holds only the watchers that this bind adds
        // through watch().
        holder.watchers.clear();
        final int roomNum = hotelPassenger.getRoomNum();
        final int passengerNum = hotelPassenger.getPassengerNum();
        // Any age type other than ADULT is labelled as a child.
        String age = hotelPassenger.getAgeType() == PassengerInfo.EAgeType.ADULT ? context.getString(R.string.adult) : context.getString(R.string.child);

        // Locale.ENGLISH keeps the numbers as ASCII digits. Example: room 2 and adult passenger 1
        // give the room string, 2, the Arabic-script comma, the adult string and 1.
        holder.roomView.setText(String.format(Locale.ENGLISH, "%s %d، %s %d", context.getString(R.string.room), roomNum, age, passengerNum));
        holder.titleView.setText(hotelPassenger.getRoomTitle());

        // Nationality
        final String[] nationsName = new String[Splash.nationalityCountries.size()];
        // Both indexes stay 0 when the guest's code is not found in the list.
        int selectedNationality = 0;
        int selectedIssueCountry = 0;
        // Splash.nationalityCodes is read at the same index as Splash.nationalityCountries, so the
        // two lists must be parallel and the codes list at least as long as the country list.
        for (int i = 0; i < Splash.nationalityCountries.size(); i++) {
            nationsName[i] = Splash.nationalityCountries.get(i);
            if (Splash.nationalityCodes.get(i).equals(hotelPassenger.getNationality()))
                selectedNationality = i;
            if (Splash.nationalityCodes.get(i).equals(hotelPassenger.getPassportIssueCountry()))
                selectedIssueCountry = i;
        }

        // The same adapter serves the nationality spinner and, when passport fields are shown, the
        // issue-country spinner.
        final PopupItemAdapter nationalitiesAdapter = new PopupItemAdapter(nationsName, context);
        nationalitiesAdapter.setGravity(Gravity.END);

        // The selection event fired by setSelection while binding is skipped
        holder.skipSpinnerEvent = true;
        // The previous listener is detached first so that setAdapter and setSelection cannot reach
        // a closure that belongs to the guest this row showed before.
        holder.nationalitySpinner.setOnItemSelectedListener(null);
        holder.nationalitySpinner.setAdapter(nationalitiesAdapter);
        holder.nationalitySpinner.setSelection(selectedNationality);

        holder.nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
                // The nationality is stored before the skip check, so even the absorbed bind-time
                // event writes back the selected code. If the guest's code was missing from the
                // list, the code stored is the one at index 0.
                hotelPassenger.setNationality(Splash.nationalityCodes.get(itemPosition));

                if (holder.skipSpinnerEvent) {
                    holder.skipSpinnerEvent = false;
                    return;
                }

                if (itemPosition == 0) {
                    holder.docIdEditText.setVisibility(View.VISIBLE);
                    hotelPassenger.setDocType("I");
                    holder.docIdEditText.setHint(context.getString(R.string.national_code));
                    holder.docIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    holder.passportExpireGroup.setVisibility(View.GONE);
                    // With separate passport fields enabled, the expiry date stays visible even
                    // for national-code guests.
                    if (showPassportFields)
                        holder.passportExpireGroup.setVisibility(View.VISIBLE);
                    holder.persianNameEditText.setVisibility(View.VISIBLE);
                    holder.persianLastNameEditText.setVisibility(View.VISIBLE);
                } else {
                    if (showPassportFields) {
                        // With separate passport fields enabled, the doc ID field is hidden for
                        // foreign guests because the passport number has its own field.
                        holder.docIdEditText.setVisibility(View.GONE);
                    }
                    hotelPassenger.setDocType("P");
                    holder.docIdEditText.setHint(context.getString(R.string.passport_number));
                    holder.docIdEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                    holder.passportExpireGroup.setVisibility(View.VISIBLE);
                    holder.persianNameEditText.setVisibility(View.GONE);
                    holder.persianLastNameEditText.setVisibility(View.GONE);
                }
                // Clearing the old number runs the doc ID watcher under the new type, which stores
                // an empty doc ID until a valid one is typed. The floating label is then refreshed
                // to match the new hint.
                holder.docIdEditText.setText("");
                holder.docIdEditText.setFloatingLabelText(holder.docIdEditText.getHint());
                holder.docIdEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Doc type toggle
        if (hotelPassenger.getDocType().equals("I")) {
            // At bind time the layout follows the stored doc type, not the spinner, so a recycled
            // row shows the right fields before any selection event arrives.
            holder.docIdEditText.setVisibility(View.VISIBLE);
            holder.docIdEditText.setHint(context.getString(R.string.national_code));
            holder.docIdEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            holder.passportExpireGroup.setVisibility(View.GONE);
            holder.persianNameEditText.setVisibility(View.VISIBLE);
            holder.persianLastNameEditText.setVisibility(View.VISIBLE);
        } else {
            if (showPassportFields) {
                holder.docIdEditText.setVisibility(View.GONE);
            }
            holder.docIdEditText.setHint(context.getString(R.string.passport_number));
            holder.docIdEditText.setInputType(InputType.TYPE_CLASS_TEXT);
            holder.passportExpireGroup.setVisibility(View.VISIBLE);
            holder.persianNameEditText.setVisibility(View.GONE);
            holder.persianLastNameEditText.setVisibility(View.GONE);
            // Passport guests have their Persian names cleared in the model; the pre-fill step at
            // the end then puts these empty values into the hidden Persian fields.
            hotelPassenger.setFirstNamePersian("");
            hotelPassenger.setLastNamePersian("");
        }

        // Doc ID validation
        watch(holder, holder.docIdEditText, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                switch (hotelPassenger.getDocType()) {
                    case "I":
                        // A national code is accepted only if it passes the English check, has
                        // exactly ten characters and passes the national-code check. Example: nine
                        // digits turn the text red and store an empty doc ID; a valid tenth digit
                        // turns it green and stores all ten.
                        if (validateEnglish(holder.docIdEditText, s.toString())
                                && holder.docIdEditText.getText().toString().length() == 10
                                && Validators.isValidNationalCode(holder.docIdEditText.getText().toString())) {
                            holder.docIdEditText.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                            hotelPassenger.setDocId(holder.docIdEditText.getText().toString());
                        } else {
                            holder.docIdEditText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                            hotelPassenger.setDocId("");
                        }
                        break;
                    case "P":
                        // A passport number only has to pass the alphanumeric check; there is no
                        // length rule.
                        if (Validators.isAlphanumericText(holder.docIdEditText.getText().toString())) {
                            holder.docIdEditText.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                            hotelPassenger.setDocId(holder.docIdEditText.getText().toString());
                        } else {
                            holder.docIdEditText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                            hotelPassenger.setDocId("");
                        }
                        break;
                }
            }
        });

        // Passport expire date
        holder.passportExpireDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the guest's current expiry timestamp, converted into the
                // adapter's calendar.
                MBDate date = new MBDateTool().fromTimestamp(hotelPassenger.getPassportExpireDateTS(),
                        calendarType == RangeDateAdapter.CalendarType.PERSIAN
                                ? MBDateTool.EDateCalendar.PERSIAN
                                : MBDateTool.EDateCalendar.GREGORIAN, true);
                SlideDayTimePicker.Builder builder = new SlideDayTimePicker.Builder(fragmentManager);
                builder.withListener(new DateSelectListener() {
                    @Override
                    public void onDateSelected(RangeDateAdapter.CalendarType type, int year, int month, int day) {
                        // The picked date is built in the calendar the picker reports, turned into
                        // a timestamp and stored with the adapter's calendar type. The label then
                        // shows the model's formatted string, not the raw picker values.
                        hotelPassenger.setPassportExpireDateTS(new MBDateTool().toTimestamp(
                                new MBDate(
                                        type == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN,
                                        year, month, day)),
                                calendarType);
                        holder.passportExpireDateView.setText(hotelPassenger.getPassportExpireDate());
                    }
                });
                builder.withDate(date);
                // The expiry picker passes false here, while the birth-date picker below passes
                // true.
                builder.withRestrictNow(false);
                builder.withCalendarType(calendarType);
                builder.withMultiLanguage(false);
                builder.build().show();
            }
        });

        // Passport fields (if enabled)
        if (showPassportFields) {
            holder.passportIdEditText.setVisibility(View.VISIBLE);
            holder.issueCountryGroup.setVisibility(View.VISIBLE);
            // This watcher is registered only in this branch, so while the fields are hidden
            // nothing in the row writes the passport number.
            watch(holder, holder.passportIdEditText, new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    if (Validators.isAlphanumericText(holder.passportIdEditText.getText().toString())) {
                        holder.passportIdEditText.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                        hotelPassenger.setPassportNum(holder.passportIdEditText.getText().toString());
                    } else {
                        holder.passportIdEditText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        hotelPassenger.setPassportNum("");
                    }
                }
            });
            holder.issueCountrySpinner.setAdapter(nationalitiesAdapter);
            // Its listener is attached after setSelection and has no skip flag, so a bind-time
            // event only writes the selected code back. An unknown stored code becomes the code at
            // index 0.
            holder.issueCountrySpinner.setSelection(selectedIssueCountry);
            holder.issueCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
                    hotelPassenger.setPassportIssueCountry(Splash.nationalityCodes.get(itemPosition));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        } else {
            holder.passportIdEditText.setVisibility(View.GONE);
            holder.issueCountryGroup.setVisibility(View.GONE);
        }

        // English names
        holder.nameEditText.setHint(context.getString(R.string.name_in_english));
        holder.nameEditText.setFloatingLabelText(holder.nameEditText.getHint());
        holder.nameEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        watch(holder, holder.nameEditText, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // A name is stored only if it passes both the English check and the letters-only
                // check. Text that passes the English check but fails letters-only stays in the
                // field in red with an empty name stored; text that fails the English check is
                // cleared.
                if (validateEnglish(holder.nameEditText, s.toString()) && Validators.isLettersOnly(s.toString())) {
                    holder.nameEditText.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                    passengers.get(position).setFirstNameEnglish(holder.nameEditText.getText().toString());
                } else {
                    holder.nameEditText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    passengers.get(position).setFirstNameEnglish("");
                }
            }
        });

        holder.lastNameEditText.setHint(context.getString(R.string.family_in_english));
        holder.lastNameEditText.setFloatingLabelText(holder.lastNameEditText.getHint());
        holder.lastNameEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        watch(holder, holder.lastNameEditText, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Applies the same two-step rule as the English first name, for the last name.
                if (validateEnglish(holder.lastNameEditText, s.toString()) && Validators.isLettersOnly(s.toString())) {
                    holder.lastNameEditText.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                    passengers.get(position).setLastNameEnglish(holder.lastNameEditText.getText().toString());
                } else {
                    holder.lastNameEditText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    passengers.get(position).setLastNameEnglish("");
                }
            }
        });

        // Persian names
        holder.persianNameEditText.setHint(context.getString(R.string.name));
        holder.persianNameEditText.setFloatingLabelText(holder.persianNameEditText.getHint());
        holder.persianNameEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        watch(holder, holder.persianNameEditText, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Only the Persian check applies; there is no letters-only rule. When
                // validatePersian clears the field, the nested watcher call passes while
                // suppressed and briefly stores the empty text in green. The outer call then
                // finishes with red and an empty name.
                if (validatePersian(holder.persianNameEditText, s.toString())) {
                    holder.persianNameEditText.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                    passengers.get(position).setFirstNamePersian(holder.persianNameEditText.getText().toString());
                } else {
                    holder.persianNameEditText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    passengers.get(position).setFirstNamePersian("");
                }
            }
        });

        holder.persianLastNameEditText.setHint(context.getString(R.string.family));
        holder.persianLastNameEditText.setFloatingLabelText(holder.persianLastNameEditText.getHint());
        holder.persianLastNameEditText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        watch(holder, holder.persianLastNameEditText, new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (validatePersian(holder.persianLastNameEditText, s.toString())) {
                    holder.persianLastNameEditText.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                    passengers.get(position).setLastNamePersian(holder.persianLastNameEditText.getText().toString());
                } else {
                    holder.persianLastNameEditText.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    passengers.get(position).setLastNamePersian("");
                }
            }
        });

        // Gender toggle
        holder.genderGroup.setOnCheckedChangeListener(null);
        // Because the listener was removed first, this check only displays the stored value and
        // writes nothing. Any gender other than male is displayed as female.
        holder.genderGroup.check(hotelPassenger.getGender().equals("male") ? R.id.male : R.id.female);
        String providerCode = context.getString(R.string.provider_code);
        // A grey tint is used only when Splash.useGrayTint is set and the provider code resource
        // equals this one literal; otherwise the theme colours from Splash apply.
        if ((Splash.useGrayTint && "FLYMALEK".equals(providerCode))) {
            holder.genderGroup.setTintColor(Color.LTGRAY, Color.DKGRAY);
        } else {
            holder.genderGroup.setTintColor(Splash.themeBackgroundColor, Splash.themeTextColor);
        }
        holder.genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two ids are handled, so the model only ever receives the strings male
                // or female from this toggle.
                switch (checkedId) {
                    case R.id.male:
                        hotelPassenger.setGender("male");
                        break;
                    case R.id.female:
                        hotelPassenger.setGender("female");
                        break;
                }
            }
        });

        // Leader toggle
        holder.leaderGroup.setOnCheckedChangeListener(null);
        // Uses the same detach, check and reattach order as the gender toggle, so displaying the
        // stored leader flag writes nothing.
        holder.leaderGroup.check(hotelPassenger.isLeader() ? R.id.yes : R.id.no);
        // Unlike the gender toggle, the leader toggle is also greyed whenever
        // Splash.useGrayLeaderTint is set on its own.
        if ((Splash.useGrayTint && "FLYMALEK".equals(providerCode)) || (Splash.useGrayLeaderTint)) {
            holder.leaderGroup.setTintColor(Color.LTGRAY, Color.DKGRAY);
        } else {
            holder.leaderGroup.setTintColor(Splash.themeBackgroundColor, Splash.themeTextColor);
        }
        holder.leaderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.yes:
                        hotelPassenger.setLeader(true);
                        break;
                    case R.id.no:
                        hotelPassenger.setLeader(false);
                        break;
                }
            }
        });

        // Birth date
        holder.birthDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens on the stored birth timestamp in the adapter's calendar and stores the
                // picked date the same way as the passport expiry.
                MBDate date = new MBDateTool().fromTimestamp(hotelPassenger.getBirthDateTS(),
                        calendarType == RangeDateAdapter.CalendarType.PERSIAN
                                ? MBDateTool.EDateCalendar.PERSIAN
                                : MBDateTool.EDateCalendar.GREGORIAN, true);
                SlideDayTimePicker.Builder builder = new SlideDayTimePicker.Builder(fragmentManager);
                builder.withListener(new DateSelectListener() {
                    @Override
                    public void onDateSelected(RangeDateAdapter.CalendarType type, int year, int month, int day) {
                        hotelPassenger.setBirthDateTS(new MBDateTool().toTimestamp(
                                new MBDate(
                                        type == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN,
                                        year, month, day)),
                                calendarType);
                        holder.birthDateView.setText(hotelPassenger.getBirthDate());
                    }
                });
                builder.withDate(date);
                builder.withRestrictNow(true);
                builder.withCalendarType(calendarType);
                builder.withMultiLanguage(false);
                builder.build().show();
            }
        });

        // Set pre-filled values
        holder.persianNameEditText.setText(hotelPassenger.getFirstNamePersian());
        // Pre-fill runs last, after the watchers are attached, so each setText re-validates the
        // stored value. For example, a stored national code shorter than ten digits shows in red
        // and the model's doc ID is reset to empty. The date views have no watchers and only
        // display text.
        holder.persianLastNameEditText.setText(hotelPassenger.getLastNamePersian());
        holder.nameEditText.setText(hotelPassenger.getFirstNameEnglish());
        holder.lastNameEditText.setText(hotelPassenger.getLastNameEnglish());
        holder.docIdEditText.setText(hotelPassenger.getDocId());
        holder.birthDateView.setText(hotelPassenger.getBirthDate());
        // While passport fields are hidden this field has no watcher, so the text set here is only
        // displayed.
        holder.passportIdEditText.setText(hotelPassenger.getPassportNum());
        holder.passportExpireDateView.setText(hotelPassenger.getPassportExpireDate());
    }

    /**
     * Adds a text watcher for the current bind of the row.
     */
    private void watch(PassengerViewHolder holder, TextView view, TextWatcher watcher) {
        // Each watcher is kept with its view so that the next bind of this holder can detach
        // exactly the watchers this bind added.
        view.addTextChangedListener(watcher);
        holder.watchers.add(new Pair<>(view, watcher));
    }

    @Override
    public PassengerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, because the RecyclerView adds
        // the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_hotel_local_passenger_list_recycler_content, parent, false);
        return new PassengerViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return passengers.size();
    }

    /**
     * Views are looked up once in the constructor; the per-bind state is the watcher list and the
     * skip flag.
     */
    public class PassengerViewHolder extends RecyclerView.ViewHolder {

        private TextView roomView;
        private TextView titleView;
        private MyMaterialEditText nameEditText;
        private MyMaterialEditText lastNameEditText;
        private MyMaterialEditText persianNameEditText;
        private MyMaterialEditText persianLastNameEditText;
        private MyMaterialEditText docIdEditText;
        private SegmentedGroup genderGroup;
        private SegmentedGroup leaderGroup;
        private TextView birthDateView;
        private Spinner nationalitySpinner;
        private MyMaterialEditText passportIdEditText;
        private MyTextTextView passportExpireDateView;
        private Spinner issueCountrySpinner;
        private LinearLayout passportExpireGroup;
        private LinearLayout issueCountryGroup;
        /**
         * Holds the watchers added by the current bind. onBindViewHolder removes them all before
         * adding new ones, so a row never carries watchers from two binds.
         */
        private ArrayList<Pair<TextView, TextWatcher>> watchers = new ArrayList<>();
        /**
         * Absorbs the selection event raised by the row's bind-time setSelection, so that binding
         * does not reset the row's document fields.
         */
        private boolean skipSpinnerEvent = false;

        public PassengerViewHolder(View itemView) {
            super(itemView);
            nameEditText = (MyMaterialEditText) itemView.findViewById(R.id.activity_passenger_localhotel_list_recycler_content_name);
            lastNameEditText = (MyMaterialEditText) itemView.findViewById(R.id.activity_passenger_localhotel_list_recycler_content_lastname);
            persianNameEditText = (MyMaterialEditText) itemView.findViewById(R.id.activity_passenger_localhotel_list_recycler_content_persianname);
            persianLastNameEditText = (MyMaterialEditText) itemView.findViewById(R.id.activity_passenger_localhotel_list_recycler_content_persianlastname);
            docIdEditText = (MyMaterialEditText) itemView.findViewById(R.id.activity_passenger_localhotel_list_recycler_content_docid);
            nationalitySpinner = (Spinner) itemView.findViewById(R.id.activity_hotel_local_passenger_list_recycler_content_nationalities);
            birthDateView = (TextView) itemView.findViewById(R.id.activity_hotel_local_passenger_list_recycler_content_birth_date);
            passportIdEditText = (MyMaterialEditText) itemView.findViewById(R.id.activity_hotel_local_passenger_list_recycler_content_passport_id);
            passportExpireDateView = (MyTextTextView) itemView.findViewById(R.id.activity_hotel_local_passenger_list_recycler_content_passport_expire_date);
            passportExpireGroup = (LinearLayout) itemView.findViewById(R.id.activity_hotel_local_passenger_list_recycler_content_passport_expire_date_group);
            issueCountrySpinner = (Spinner) itemView.findViewById(R.id.activity_hotel_local_passenger_list_recycler_content_passport_issue_country);
            issueCountryGroup = (LinearLayout) itemView.findViewById(R.id.activity_hotel_local_passenger_list_recycler_content_passport_issue_country_group);
            genderGroup = (SegmentedGroup) itemView.findViewById(R.id.activity_passenger_localhotel_list_recycler_content_gender_segmented_group);
            roomView = (TextView) itemView.findViewById(R.id.activity_passenger_localhotel_list_recycler_content_room);
            titleView = (TextView) itemView.findViewById(R.id.activity_passenger_localhotel_list_recycler_content_title);
            leaderGroup = (SegmentedGroup) itemView.findViewById(R.id.activity_localhotel_passengers_list_content);
        }
    }
}
