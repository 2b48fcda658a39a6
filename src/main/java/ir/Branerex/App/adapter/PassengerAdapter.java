/*
 * Renders one editable card per PassengerInfo in a RecyclerView and writes every edit straight
 * back into the PassengerInfo bound to that card. Each bind wires text watchers, two country
 * spinners, a gender group and two date pickers to the passenger, then restores the stored values
 * into the fields. Validators decide each field's state: valid text turns green and is stored,
 * invalid text turns red and stores "". Adapter-wide state drives every card: passportMode, set
 * through setPassportMode, and calendarType, used for all date conversion. validateInput also
 * shares two flags across all fields. Country names and codes come from index-aligned static lists
 * on Splash.
 */
package ir.Branerex.App.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.Validators;
import ir.Branerex.App.ui.component.MyMaterialEditText;
import ir.Branerex.App.ui.component.MyTextTextView;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.dialog.MessageDialog;
import ir.Branerex.App.ui.datepicker.DateSelectListener;
import ir.Branerex.App.ui.datepicker.SlideDayTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class PassengerAdapter extends RecyclerView.Adapter<PassengerAdapter.PassengerViewHolder> {

    private Context context;
    private ArrayList<PassengerInfo> passengers;
    /**
     * Passed to every PassengerInfo date setter and to both pickers, so displayed dates follow
     * this calendar; the constructor always overwrites the default.
     */
    private RangeDateAdapter.CalendarType calendarType = RangeDateAdapter.CalendarType.PERSIAN;
    private PassengerClickListener clickListener;
    private android.support.v4.app.FragmentManager fragmentManager;
    /**
     * True only while validateInput clears a field itself, so the watcher that this setText("")
     * fires passes straight through.
     */
    private boolean ignoreTextChanges = false;
    /**
     * One-shot: once cleared it is never set back here, so the English-only dialog appears at most
     * once per adapter.
     */
    private boolean errorDialogEnabled = true;
    /**
     * Stored by setPassportMode and handed back by getMinDateTs.
     */
    private long minDateTs = 0;
    /**
     * When true, binds show the passport number and issue-country fields and may hide the document
     * id field.
     */
    private boolean passportMode = false;

    public PassengerAdapter(Context context,
                            android.support.v4.app.FragmentManager fragmentManager,
                            ArrayList<PassengerInfo> passengers,
                            RangeDateAdapter.CalendarType calendarType) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.passengers = passengers;
        this.calendarType = calendarType;
    }

    // Clears the field on non-English input; the dialog is shown only once
    private boolean validateInput(TextView source, String new_input) {
        // Nested call from the field's own watcher during the clear below; returning true lets
        // that watcher run its remaining checks on the empty text.
        if (ignoreTextChanges)
            return true;
        if (!Validators.isValidEnglishInput(new_input)) {
            ignoreTextChanges = true;
            source.setText("");
            ignoreTextChanges = false;

            if (errorDialogEnabled) {
                errorDialogEnabled = false;
                final MessageDialog dialog = new MessageDialog(context, context.getString(R.string.message_type_english));
                dialog.show(context);
                // The OK button only dismisses; the cleared field stays empty.
                dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
            return false;
        } else
            return true;
    }

    /**
     * Copies each value into the existing object instead of replacing it, so the PassengerInfo
     * captured by the bound card's listeners is the one updated. notifyDataSetChanged then rebinds
     * every row.
     */
    public void updatePassenger(int current_pos, PassengerInfo new_passenger) {
        PassengerInfo old_passenger = passengers.get(current_pos);
        old_passenger.setNationality(new_passenger.getNationality());
        old_passenger.setDocType(new_passenger.getDocType());
        // A national-ID document ("I") keeps its id only when it passes the national code check,
        // otherwise "" is stored; any other type copies the id unchanged.
        old_passenger.setDocId(
                new_passenger.getDocType().equals("I") && !Validators.isValidNationalCode(new_passenger.getDocId()) ?
                        "" :
                        new_passenger.getDocId()
        );
        old_passenger.setFirstNameEnglish(new_passenger.getFirstNameEnglish());
        old_passenger.setLastNameEnglish(new_passenger.getLastNameEnglish());
        old_passenger.setFirstNamePersian(new_passenger.getFirstNamePersian());
        old_passenger.setLastNamePersian(new_passenger.getLastNamePersian());
        old_passenger.setGender(new_passenger.getGender());
        old_passenger.setAgeType(new_passenger.getAgeType());
        old_passenger.setBirthDateTS(new_passenger.getBirthDateTS(), calendarType);

        old_passenger.setPassportIssueCountry(new_passenger.getPassportIssueCountry());
        old_passenger.setPassportExpireDateTS(new_passenger.getPassportExpireDateTS(), calendarType);
        // A zero expiry is replaced with one year from now in epoch seconds. For example, now + 1
        // year in milliseconds is divided by 1000 before it is stored.
        if (new_passenger.getPassportExpireDateTS() == 0) {
            Calendar tempCalender = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            tempCalender.setTime(new Date());
            tempCalender.add(Calendar.YEAR, 1);
            old_passenger.setPassportExpireDateTS(tempCalender.getTimeInMillis() / 1000, calendarType);
        }
        old_passenger.setPassportNum(new_passenger.getPassportNum());

        // Phone and email move only onto the primary passenger; other entries keep what they had.
        if (old_passenger.isPrimary()) {
            old_passenger.setPrimaryPhone(new_passenger.getPrimaryPhone());
            old_passenger.setPrimaryEmail(new_passenger.getPrimaryEmail());
        }
        notifyDataSetChanged();
    }

    @Override
    public PassengerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_flight_passenger_list_recycler_content, parent, false);
        return new PassengerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final PassengerViewHolder holder, final int position) {

        final PassengerInfo it = passengers.get(position);

        // Reports the position captured at bind time; nothing happens when no listener is set.
        holder.loadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onPassengerClick(position);
            }
        });

        // The load control appears only when Splash.firstLaunch is set.
        holder.loadView.setVisibility(Splash.firstLaunch ? View.VISIBLE : View.GONE);

        // Position 0 is titled with passenger_info formatted with 1, followed by the age name in
        // parentheses.
        holder.titleView.setText(String.format(Locale.ENGLISH,
                "%s (%s)",
                context.getString(
                        R.string.passenger_info, (position + 1)),
                it.getAgeType().getAgeName(context)
        ));

        // Only the primary passenger's card shows this section.
        holder.contentLayout.setVisibility(it.isPrimary() ? View.VISIBLE : View.GONE);

        // Index 0 is the fallback. If no code matches the stored nationality or issue country, the
        // spinner starts on the first entry. If several match, the last wins.
        int selected_position = 0;
        int selected_issue_position = 0;
        String[] nationalities = new String[Splash.nationalityCountries.size()];
        for (int i = 0; i < Splash.nationalityCountries.size(); i++) {
            nationalities[i] = Splash.nationalityCountries.get(i);
            if (Splash.nationalityCodes.get(i).equals(it.getNationality()))
                selected_position = i;
            if (Splash.nationalityCodes.get(i).equals(it.getPassportIssueCountry()))
                selected_issue_position = i;
        }

        // One adapter instance feeds both the nationality and the issue-country spinners.
        final PopupItemAdapter popupItemAdapter = new PopupItemAdapter(nationalities, context);
        popupItemAdapter.setGravity(Gravity.END);

        // the card's first selection event comes from setAdapter and setSelection below and is
        // ignored; the listener of the card's previous bind hears none of it
        holder.nationalitySpinner.setOnItemSelectedListener(null);
        holder.skipSelection = true;
        holder.nationalitySpinner.setAdapter(popupItemAdapter);
        holder.nationalitySpinner.setSelection(selected_position);
        holder.nationalitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // Runs before the skip check, so even the ignored first event stores the code at
                // selected_position. A stored nationality that matched no code is thus replaced by
                // the first code.
                it.setNationality(Splash.nationalityCodes.get(pos));

                if (holder.skipSelection) {
                    holder.skipSelection = false;
                    return;
                }

                // The first entry is the national-ID case: type "I", numeric keyboard, and expiry
                // shown only in passportMode. Every other entry is type "P" with text input and
                // the expiry shown.
                if (pos == 0) {
                    holder.docIdField.setVisibility(View.VISIBLE);
                    it.setDocType("I");
                    holder.docIdField.setHint(context.getString(R.string.national_code));
                    holder.docIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    holder.passportExpireGroup.setVisibility(View.GONE);

                    if (passportMode)
                        holder.passportExpireGroup.setVisibility(View.VISIBLE);
                } else {
                    if (passportMode)
                        holder.docIdField.setVisibility(View.GONE);

                    it.setDocType("P");
                    holder.docIdField.setHint(context.getString(R.string.passport_number));
                    holder.docIdField.setInputType(InputType.TYPE_CLASS_TEXT);

                    holder.passportExpireGroup.setVisibility(View.VISIBLE);
                }

                // Clearing the field fires the doc id watcher, which re-evaluates the empty text
                // under the doc type just set and stores the result.
                holder.docIdField.setText("");
                holder.docIdField.setFloatingLabelText(holder.docIdField.getHint());
                holder.docIdField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Sets the starting layout from the stored type; any type other than "I" gets the passport
        // layout.
        if (it.getDocType().equals("I")) {
            holder.docIdField.setVisibility(View.VISIBLE);
            holder.docIdField.setHint(context.getString(R.string.national_code));
            holder.docIdField.setInputType(InputType.TYPE_CLASS_NUMBER);
            holder.passportExpireGroup.setVisibility(View.GONE);
        } else {
            if (passportMode)
                holder.docIdField.setVisibility(View.GONE);
            holder.docIdField.setHint(context.getString(R.string.passport_number));
            holder.docIdField.setInputType(InputType.TYPE_CLASS_TEXT);
            holder.passportExpireGroup.setVisibility(View.VISIBLE);
        }

        holder.docIdField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The type is read at each edit, so a nationality change switches validation at
                // once; a type other than "I" or "P" leaves the stored id untouched.
                switch (it.getDocType()) {
                    case "I":
                        // Checks short-circuit in order: English-only (which may clear the field),
                        // exactly 10 characters, then the national code rule. For example, 9
                        // digits turns red and stores "".
                        if (validateInput(holder.docIdField, s.toString()) &&
                                holder.docIdField.getText().toString().length() == 10 &&
                                Validators.isValidNationalCode(holder.docIdField.getText().toString())) {
                            holder.docIdField.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                            it.setDocId(holder.docIdField.getText().toString());
                        } else {
                            holder.docIdField.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                            it.setDocId("");
                        }
                        break;
                    case "P":
                        // Passport ids skip validateInput, so non-English text turns red without
                        // clearing the field or showing the dialog.
                        if (Validators.isAlphanumericText(holder.docIdField.getText().toString())) {
                            holder.docIdField.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                            it.setDocId(holder.docIdField.getText().toString());
                        } else {
                            holder.docIdField.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                            it.setDocId("");
                        }
                        break;
                }
            }
        });

        holder.passportExpireView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored expiry, read in the adapter's calendar.
                MBDate startDate = new MBDateTool().fromTimestamp(
                        it.getPassportExpireDateTS(),
                        calendarType == RangeDateAdapter.CalendarType.PERSIAN ?
                                MBDateTool.EDateCalendar.PERSIAN :
                                MBDateTool.EDateCalendar.GREGORIAN,
                        true);


                SlideDayTimePicker.Builder builder = new SlideDayTimePicker.Builder(fragmentManager);
                builder.withListener(new DateSelectListener() {
                    @Override
                    public void onDateSelected(RangeDateAdapter.CalendarType calendarType,
                                               int year, int month, int day) {
                        // The date is built in the calendar the picker reports (the parameter
                        // hides the field), but is stored using the adapter's calendarType.
                        MBDate mbDate = new MBDate(
                                calendarType == RangeDateAdapter.CalendarType.PERSIAN ?
                                        MBDateTool.EDateCalendar.PERSIAN :
                                        MBDateTool.EDateCalendar.GREGORIAN,
                                year,
                                month,
                                day
                        );
                        it.setPassportExpireDateTS(new MBDateTool().toTimestamp(mbDate), PassengerAdapter.this.calendarType);
                        holder.passportExpireView.setText(it.getPassportExpireDate());
                    }
                });
                builder.withDate(startDate);
                // Expiry may lie after today; the birth date picker below stops at today.
                builder.withRestrictNow(false);
                builder.withCalendarType(PassengerAdapter.this.calendarType);
                builder.withMultiLanguage(false);
                builder.build().show();
            }
        });

        // Passport number and issue country are wired only in passportMode; otherwise both are
        // hidden.
        if (passportMode) {
            holder.passportNumField.setVisibility(View.VISIBLE);
            holder.issueCountryGroup.setVisibility(View.VISIBLE);

            holder.passportNumField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An id that fails the alphanumeric check is kept on screen in red but stored
                    // as "".
                    if (Validators.isAlphanumericText(holder.passportNumField.getText().toString())) {
                        holder.passportNumField.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                        it.setPassportNum(holder.passportNumField.getText().toString());
                    } else {
                        holder.passportNumField.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                        it.setPassportNum("");
                    }
                }
            });

            // This spinner has no skip guard, so its initial selection event stores the code at
            // selected_issue_position, which is the first code when none matched.
            holder.issueCountrySpinner.setAdapter(popupItemAdapter);
            holder.issueCountrySpinner.setSelection(selected_issue_position);
            holder.issueCountrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    it.setPassportIssueCountry(Splash.nationalityCodes.get(pos));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            holder.passportNumField.setVisibility(View.GONE);
            holder.issueCountryGroup.setVisibility(View.GONE);
        }

        // The floating label is copied from the hint set just before, so it shows the same text.
        holder.nameEnglishField.setHint(context.getString(R.string.name_in_english));
        holder.nameEnglishField.setFloatingLabelText(holder.nameEnglishField.getHint());
        holder.nameEnglishField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        holder.nameEnglishField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // validateInput runs first and may clear the field; only then must the text be
                // letters only for the name to be stored.
                if (validateInput(holder.nameEnglishField, s.toString()) &&
                        Validators.isLettersOnly(s.toString())) {
                    holder.nameEnglishField.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                    it.setFirstNameEnglish(holder.nameEnglishField.getText().toString());
                } else {
                    holder.nameEnglishField.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    it.setFirstNameEnglish("");
                }
            }
        });

        holder.lastNameEnglishField.setHint(context.getString(R.string.family_in_english));
        holder.lastNameEnglishField.setFloatingLabelText(holder.lastNameEnglishField.getHint());
        holder.lastNameEnglishField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        holder.lastNameEnglishField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the first name: English-only first, then letters only, else "" is
                // stored.
                if (validateInput(holder.lastNameEnglishField, s.toString()) &&
                        Validators.isLettersOnly(s.toString())) {
                    it.setLastNameEnglish(holder.lastNameEnglishField.getText().toString());
                    holder.lastNameEnglishField.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                } else {
                    holder.lastNameEnglishField.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    it.setLastNameEnglish("");
                }
            }
        });

        holder.phoneField.setHint(context.getString(R.string.phone));
        holder.phoneField.setFloatingLabelText(holder.phoneField.getHint());
        holder.phoneField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        holder.phoneField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The number is stored only when it passes the Iranian mobile check; anything else
                // stores "".
                if (validateInput(holder.phoneField, s.toString()) &&
                        Validators.isValidIranMobile(holder.phoneField.getText().toString())) {
                    holder.phoneField.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                    it.setPrimaryPhone(holder.phoneField.getText().toString());
                } else {
                    holder.phoneField.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    it.setPrimaryPhone("");
                }
            }
        });

        holder.emailField.setHint(context.getString(R.string.email_optional));
        holder.emailField.setFloatingLabelText(holder.emailField.getHint());
        holder.emailField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_HIGHLIGHT);
        holder.emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Email skips validateInput, so a rejected address stays visible in red while ""
                // is stored.
                if (Validators.isValidEmail(holder.emailField.getText().toString())) {
                    holder.emailField.setTextColor(context.getResources().getColor(android.R.color.holo_green_dark));
                    it.setPrimaryEmail(holder.emailField.getText().toString());
                } else {
                    holder.emailField.setTextColor(context.getResources().getColor(android.R.color.holo_red_dark));
                    it.setPrimaryEmail("");
                }
            }
        });

        // Read only to choose the gender group's tint below.
        String provider_id = context.getString(R.string.provider_code);
        // The stored gender is checked before this bind's listener is attached, and with the
        // previous bind's listener removed. Any value other than "MALE" shows the female option.
        holder.genderGroup.setOnCheckedChangeListener(null);
        holder.genderGroup.check(
                it.getGender().equals("MALE") ? R.id.male : R.id.female
        );
        // Segment colors come from the theme, except when Splash.templateTwo is set and the provider
        // code matches this one value, which uses fixed grays.
        if (Splash.templateTwo && "FLYMALEK".equals(provider_id)) {
            holder.genderGroup.setTintColor(Color.LTGRAY, Color.DKGRAY);
        } else {
            holder.genderGroup.setTintColor(Splash.themeBackgroundColor, Splash.themeTextColor);
        }
        // Only the two known button ids change the stored gender; any other id leaves it as it
        // was.
        holder.genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int radioButtonID) {
                switch (radioButtonID) {
                    case R.id.male:
                        it.setGender("MALE");
                        break;
                    case R.id.female:
                        it.setGender("FEMALE");
                        break;
                }
            }
        });

        holder.birthDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the stored birth date, read in the adapter's calendar.
                MBDate fromDate = new MBDateTool().fromTimestamp(it.getBirthDateTS(),
                        calendarType == RangeDateAdapter.CalendarType.PERSIAN ?
                                MBDateTool.EDateCalendar.PERSIAN :
                                MBDateTool.EDateCalendar.GREGORIAN,
                        true);

                SlideDayTimePicker.Builder builder = new SlideDayTimePicker.Builder(fragmentManager);
                builder.withListener(new DateSelectListener() {
                    @Override
                    public void onDateSelected(RangeDateAdapter.CalendarType calendarType,
                                               int year, int month, int day) {
                        // As with expiry, the picked date uses the picker's reported calendar and
                        // is stored with the adapter's calendarType.
                        MBDate mbDate = new MBDate(
                                calendarType == RangeDateAdapter.CalendarType.PERSIAN ?
                                        MBDateTool.EDateCalendar.PERSIAN :
                                        MBDateTool.EDateCalendar.GREGORIAN,
                                year,
                                month,
                                day
                        );
                        it.setBirthDateTS(new MBDateTool().toTimestamp(mbDate), PassengerAdapter.this.calendarType);
                        holder.birthDateView.setText(it.getBirthDate());
                    }
                });
                builder.withDate(fromDate);
                // Unlike the expiry picker, the birth date picker offers no day after today.
                builder.withRestrictNow(true);
                builder.withCalendarType(PassengerAdapter.this.calendarType);
                builder.withMultiLanguage(false);
                builder.build().show();
            }
        });

        //restore data
        holder.docIdField.setText(it.getDocId());
        // Restoring after the watchers are attached makes each setText run that field's watcher.
        // The watcher re-validates the stored value and rewrites it, so a stored first name that
        // fails isLettersOnly becomes "".
        holder.nameEnglishField.setText(it.getFirstNameEnglish());
        holder.lastNameEnglishField.setText(it.getLastNameEnglish());
        holder.phoneField.setText(it.getPrimaryPhone());
        holder.emailField.setText(it.getPrimaryEmail());
        // Date views only display the stored formatted dates; they have no watchers.
        holder.birthDateView.setText(it.getBirthDate());

        // Passport values are written even when their fields are hidden outside passportMode.
        holder.passportNumField.setText(it.getPassportNum());
        holder.passportExpireView.setText(it.getPassportExpireDate());
    }

    @Override
    public int getItemCount() {
        return passengers.size();
    }

    /**
     * Looks up every view once per row. Header, title and load colors are taken from Splash's
     * theme colors when the holder is created, not at each bind.
     */
    public class PassengerViewHolder extends RecyclerView.ViewHolder {
        private MyTextTextView birthDateView,
                titleView,
                passportExpireView;
        private View loadView;
        private SegmentedGroup genderGroup;
        private Spinner nationalitySpinner;
        private Spinner issueCountrySpinner;
        private MyMaterialEditText docIdField,
                nameEnglishField, lastNameEnglishField,
                phoneField, emailField,
                passportNumField;
        private LinearLayout contentLayout;
        private LinearLayout passportExpireGroup;
        private LinearLayout issueCountryGroup;
        /**
         * Set by each bind and cleared by the nationality spinner's first selection event.
         */
        private boolean skipSelection = false;

        public PassengerViewHolder(View itemView) {
            super(itemView);

            View headerView = itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_header);
            headerView.setBackgroundColor(Splash.themeBackgroundColor);

            titleView = (MyTextTextView) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_title);
            titleView.setTextColor(Splash.themeTextColor);

            loadView = itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_load);
            TextView loadTitle = (TextView) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_load_title);
            loadTitle.setTextColor(Splash.themeTextColor);
            TextView loadIcon = (TextView) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_load_icon);
            loadIcon.setTextColor(Splash.themeTextColor);

            birthDateView = (MyTextTextView) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_birth_date);
            genderGroup = (SegmentedGroup) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_gender_segmented_group);

            nationalitySpinner = (Spinner) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_nationalities);
            docIdField = (MyMaterialEditText) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_docid);

            nameEnglishField = (MyMaterialEditText) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_name_english);
            lastNameEnglishField = (MyMaterialEditText) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_lastname_english);
            (itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_name_persian)).setVisibility(View.GONE);
            (itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_lastname_persian)).setVisibility(View.GONE);

            phoneField = (MyMaterialEditText) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_mobile);
            emailField = (MyMaterialEditText) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_email);

            contentLayout = (LinearLayout) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_layout);

            passportNumField = (MyMaterialEditText) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_passport_id);
            passportExpireView = (MyTextTextView) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_passport_expire_date);
            passportExpireGroup = (LinearLayout) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_passport_expire_date_group);
            issueCountrySpinner = (Spinner) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_passport_issue_country);
            issueCountryGroup = (LinearLayout) itemView.findViewById(R.id.activity_flight_passenger_list_recycler_content_passport_issue_country_group);
        }
    }

    public void setClickListener(PassengerClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Only stores the values; existing cards reflect the new mode when they are next bound.
     */
    public void setPassportMode(boolean status, long flightDateTs) {
        passportMode = status;
        minDateTs = flightDateTs;
    }

    public long getMinDateTs() {
        return minDateTs;
    }

    /**
     * Receives the position captured when the card was bound.
     */
    public interface PassengerClickListener {
        void onPassengerClick(int position);
    }
}
