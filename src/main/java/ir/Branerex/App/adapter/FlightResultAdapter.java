/*
 * Binds a list of two-way flight search results into RecyclerView cards, showing only each entry's
 * depart leg. A card shows times, seats left, the fee in the configured currency, class, airline
 * name and logo, and charter or systemic provider. A card tap goes to CardClickListener, which
 * reads this adapter's package-private context, searchInfo, results, dialogView and dateTool. Each
 * row's "more" popup opens either a fee breakdown dialog or a cancellation-rules dialog fetched
 * through CancellationRulesTask. Because rows are recycled, onBindViewHolder sets enabled state,
 * visibility and card colour on every bind rather than relying on layout defaults.
 */
package ir.Branerex.App.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.squareup.picasso.Picasso;

import ir.Branerex.App.R;
import ir.Branerex.App.common.adapter.PopupItemAdapter;
import ir.Branerex.App.flight.object.CancellationRulesFlight;
import ir.Branerex.App.flight.object.FlightSearchInfo;
import ir.Branerex.App.flight.object.FlightSearchResult;
import ir.Branerex.App.flight.object.FlightSearchResultTwoWay;
import ir.Branerex.App.flight.server.FetchCancellationRulesTask;
import ir.Branerex.App.flight.ui.FlightListConnectionInfo;
import ir.Branerex.App.ui.GlobalParametersManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.dialog.LoadingDialog;
import ir.Branerex.App.ui.dialog.MessageDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightResultAdapter extends RecyclerView.Adapter<FlightResultAdapter.FlightViewHolder> {

    /**
     * Also used to cast to Activity in the click listeners' login path, so it must be an Activity.
     */
    Context context;
    /**
     * Labels of the "more" popup; their order fixes item 0 as fee details and item 1 as
     * cancellation rules in onBindViewHolder.
     */
    String[] tabTitles;
    FlightSearchInfo searchInfo;
    /**
     * Shared with CardClickListener and ActionDialogListener, which set it as the custom title and
     * content view of their option dialogs.
     */
    View dialogView;
    /**
     * The caller's list, held by reference. getItemCount and the click listeners read it at call
     * time, so a change to it needs a notify call.
     */
    ArrayList<FlightSearchResultTwoWay> results;
    /**
     * Filled only in CancellationRulesTask.onPostExecute and handed to CancellationRulesAdapter.
     * It is cleared on each response, so rules from an earlier request never mix in.
     */
    private ArrayList<CancellationRulesFlight> cancellationRules = new ArrayList<>();
    /**
     * Shared with ActionDialogListener for the date range in the SMS text; also converts flight
     * dates for the rules request.
     */
    MBDateTool dateTool = new MBDateTool();
    /**
     * Starts at -1 so that the first bound row, position 0, counts as moving down the list.
     */
    private int lastPosition = -1;

    public FlightResultAdapter(Context context, ArrayList<FlightSearchResultTwoWay> results, FlightSearchInfo searchInfo) {
        this.context = context;
        this.results = results;
        this.searchInfo = searchInfo;
        // Resolved once here, so every bind's popup reuses the same two strings.
        this.tabTitles = new String[]{context.getString(R.string.price_details), context.getString(R.string.refund_penalty_rules)};
    }

    @Override
    public FlightViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.activity_flight_list_recycler_content, viewGroup, false);
        return new FlightViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onViewDetachedFromWindow(FlightViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears the card's animation when the row leaves the window; the bind-time animation is
        // started on holder.itemView.
        holder.cardView.clearAnimation();
    }

    @Override
    public void onBindViewHolder(final FlightViewHolder holder, final int position) {
        // Only the depart leg is displayed, yet booking and the connections screen still receive
        // the whole two-way entry at this position.
        final FlightSearchResult departResult = results.get(position).getDepartResult();

        // A new listener on each bind ties the tap to this position and result, replacing the one
        // left from the row's previous item.
        holder.cardView.setOnClickListener(new CardClickListener(this, departResult, position));

        // more button
        final ListPopupWindow popup = new ListPopupWindow(context);
        // A fresh popup is built on every bind and anchored to this row's moreText; only the
        // moreText click listener set further down shows it.
        PopupItemAdapter popupAdapter = new PopupItemAdapter(tabTitles, context);
        popupAdapter.setGravity(Gravity.CENTER);
        popup.setAdapter(popupAdapter);
        popup.setModal(true);
        popup.setAnchorView(holder.moreText);
        popup.setWidth(ListPopupWindow.MATCH_PARENT);
        popup.setHeight(ListPopupWindow.WRAP_CONTENT);
        // The inner position is the popup item index and shadows the row position: 0 shows the fee
        // breakdown, 1 requests cancellation rules.
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                switch (position) {
                    case 0:
                        showFeeDetails(departResult.getFee(),
                                departResult.getChildFee(), departResult.getInfantFee());
                        break;
                    case 1:
                        requestCancellationRules(departResult);
                        break;
                }
            }
        });

        // ================================================ Depart ================================================

        // own layout
        holder.ownIcon.setVisibility(departResult.isOwn() == 1 ? View.VISIBLE : View.GONE);

        // connections layout
        boolean hasConnection = departResult.hasConnection();
        // The click listener is attached whatever hasConnection is, but a GONE view receives no
        // clicks.
        holder.connectionsView.setVisibility(hasConnection ? View.VISIBLE : View.GONE);
        holder.connectionsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                intent = new Intent(context, FlightListConnectionInfo.class);
                // Passes the whole two-way result, not just the depart leg.
                intent.putExtra("data", results.get(position));
                intent.putExtra("searchInfo", searchInfo);
                context.startActivity(intent);
            }
        });

        // depart layout
        holder.departText.setText(departResult.getDeparts(true));

        // arrives layout
        if (departResult.getArrives(false).equals("0000")) {
            // The else branch must set VISIBLE again because a recycled row may have hidden this
            // block; "0000" from getArrives(false) is the only value that hides it.
            holder.arrivesLayout.setVisibility(View.GONE);
        } else {
            holder.arrivesLayout.setVisibility(View.VISIBLE);
            holder.arrivesText.setText(departResult.getArrives(true));
        }

        // remain layout
        if (departResult.getRemain() == 0) {
            // full
            holder.remainText.setVisibility(View.GONE);
            // A full flight also hides the own icon, overriding the isOwn check made above.
            holder.ownIcon.setVisibility(View.GONE);
            holder.remainTitle.setText(context.getString(R.string.full));
        } else if (departResult.getRemain() < 10) {
            // Counts from 1 to 9 show the number with the person label, and 10 or more show only
            // the available label. Example: remain 4 shows "4", remain 12 shows available.
            holder.remainText.setVisibility(View.VISIBLE);
            holder.remainTitle.setText(context.getString(R.string.person));
        } else {
            holder.remainText.setVisibility(View.GONE);
            holder.remainTitle.setText(context.getString(R.string.available));
        }
        // Set in all three cases, but only the under-10 branch leaves it visible.
        holder.remainText.setText(departResult.getRemain() + "");

        // reset state left over from a recycled row
        holder.moreText.setEnabled(true);
        // Needed because the toman branch below hides feeTitle, and a recycled row would otherwise
        // keep it hidden.
        holder.feeTitle.setVisibility(View.VISIBLE);

        // fee layout
        String[] cancelledStatuses = new String[]{"C", "X"};
        // The status matches when it contains "C" or "X" anywhere as a substring. A status holding
        // both runs the greying twice, with the same result.
        boolean cancelled = false;
        for (String status : cancelledStatuses) {
            if (departResult.getStatus().contains(status)) {
                cancelled = true;
                holder.feeText.setText("");
                holder.feeTitle.setText("- - -");
                holder.moreText.setEnabled(false);
                holder.cardView.setEnabled(false);
                holder.cardView.setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.gray));
            }
        }

        GlobalParametersManager gPM = new GlobalParametersManager(context);
        // A cancelled flight, a zero fee or zero remaining seats shows "- - -" and disables the
        // row.
        if (cancelled || departResult.getFee() == 0 || departResult.getRemain() == 0) {
            holder.feeText.setText("");
            holder.feeTitle.setText("- - -");
            holder.moreText.setEnabled(false);
            holder.cardView.setEnabled(false);
            holder.cardView.setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.gray));
        } else {
            // For the IRR code with the toman flag, the fee is divided by 10, labelled toman, and
            // the currency title is hidden. Example: fee 1234560 shows "123,456" plus the toman
            // text.
            if (gPM.getCurrency().code.equals("IRR")) {
                if (Splash.isTomanCurrency) {
                    DecimalFormat format = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
                    holder.feeText.setText(format.format(departResult.getFee() / 10) + " " + context.getString(R.string.toman));
                    holder.feeTitle.setVisibility(View.GONE);
                } else {
                    DecimalFormat format = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
                    // The pattern has no fraction digits, so rial amounts are rounded to whole
                    // numbers with DecimalFormat's default half-even rounding.
                    holder.feeText.setText(format.format(departResult.getFee()) + "");
                }
            } else {
                // Other currencies keep up to two decimals. Example: 1234.5 shows "1,234.5" and
                // 99.999 shows "100".
                DecimalFormat format = new DecimalFormat("#,###,###.##", DecimalFormatSymbols.getInstance(Locale.US));
                holder.feeText.setText(format.format(departResult.getFee()) + "");
            }
            // The title is set here even in the toman case, where feeTitle was just hidden.
            switch (gPM.getCurrency()) {
                case IRR:
                    holder.feeTitle.setText(R.string.rial);
                    break;
                case TurkeyLira:
                    holder.feeTitle.setText(R.string.YTL);
                    break;
                case Dollar:
                    holder.feeTitle.setText(R.string.usd);
                    break;
                case Euro:
                    holder.feeTitle.setText(R.string.EUR);
                    break;
                case UAEDirham:
                    holder.feeTitle.setText(R.string.AED);
                    break;
                case IraqiDinar:
                    holder.feeTitle.setText(R.string.IQD);
                    break;
            }
            // Re-enables and lightens the card, since a recycled row may have been greyed by a
            // cancelled, zero-fee or full flight.
            holder.cardView.setEnabled(true);
            holder.cardView.setCardBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, android.R.color.background_light));
        }

        // flight class layout
        holder.flightClassText.setText(departResult.getClassTypePersianString(context));

        // air logo
        String airlinename = null;
        // Without a name map the airline text is empty. An unknown code gives null from get, which
        // TextView shows as empty text.
        if (Splash.airlineNames == null)
            airlinename = "";
        else
            airlinename = Splash.airlineNames.get(departResult.getAirlineCode());
        holder.airlineText.setText(airlinename);
        // Writes the resolved name back onto the result object, so later readers of this result
        // see the same name.
        departResult.setAirlineName(airlinename);

        // The airline code is inserted into a formatted string resource to form the logo URL;
        // Picasso loads it into the ImageView asynchronously.
        String url = context.getString(R.string.airlines_logo_url, departResult.getAirlineCode());
        Picasso.with(context).load(url).into(holder.airlineLogo);

        // provider type layout
        if (departResult.getProviderType() == FlightSearchResult.EProviderType.CHARTER) {
            holder.providerTypeText.setText(context.getString(R.string.charter));
            // Only the COUNTER user role sees the charter handler line; every other role has it
            // hidden.
            if (!Splash.userRole.equals("COUNTER"))
                holder.charterCompanyText.setVisibility(View.GONE);
            else {
                holder.charterCompanyText.setVisibility(View.VISIBLE);
                // The agency code is split on "_" into a key and a code, shown as name then code.
                // Example: "S_123" gives key "S" and code "123"; an unlisted key leaves the name
                // empty, so the text is a space and the code.
                String[] codes = departResult.getAgencyCode().split("_");
                String key = codes[0];
                String code = codes[1];
                String charterName = "";
                if (key.equals("R"))
                    charterName = "Ravis";
                else if (key.equals("S"))
                    charterName = "Sepehr";
                else if (key.equals("M"))
                    charterName = "Moghim";
                else if (key.equals("C"))
                    charterName = "Charter724";
                else if (key.equals("G"))
                    charterName = "Ghasedak";
                else if (key.equals("CF"))
                    charterName = "Chartex";
                else if (key.equals("CFV2"))
                    charterName = "CFV2";
                holder.charterCompanyText.setText(charterName + " " + code);
            }
        } else {
            holder.providerTypeText.setText(context.getString(R.string.systemic));
            holder.charterCompanyText.setVisibility(View.GONE);
        }

        // Opens the popup built earlier in this bind; each bind replaces the listener along with
        // the popup.
        holder.moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.show();
            }
        });

        // A row bound at a higher position than the last slides up from the bottom, and a lower
        // one slides down from the top. Example: with lastPosition 5, binding 6 uses
        // row_up_from_bottom and binding 4 uses row_down_from_top.
        final Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition)
                ? R.anim.row_up_from_bottom : R.anim.row_down_from_top);
        holder.itemView.startAnimation(animation);
        lastPosition = position;

    }

    /**
     * Builds the JSON body for the rules request from the given depart leg and starts
     * CancellationRulesTask with the Splash auth token; the dialog itself is shown by the task. A
     * JSONException ends the filling of fields, and the partly built body is still sent.
     */
    private void requestCancellationRules(FlightSearchResult searchResult) {
        JSONObject jsonRequest = new JSONObject();

        try {
            jsonRequest.put("requestDateTime", MBDate.getCancelationDate());
            jsonRequest.put("companyIata", searchResult.getAirlineCode());

            JSONArray array = new JSONArray();
            // classCodes is sent as a one-element array holding this result's flight class.
            array.put(searchResult.getFlightClass());
            jsonRequest.put("classCodes", array);
            GlobalParametersManager gpm = new GlobalParametersManager(context.getApplicationContext());
            // Any app language other than "fa" is sent as "en".
            jsonRequest.put("lang", gpm.getLanguage().code.equals("fa") ? "fa" : "en");
            jsonRequest.put("src", searchResult.getSource());
            jsonRequest.put("des", searchResult.getDestination());
            jsonRequest.put("handler", searchResult.getAgencyCode());
            jsonRequest.put("provider_type", searchResult.getProviderType().toString());
            jsonRequest.put("price", searchResult.getFee());
            // The flight date is converted to Gregorian first; flightDate then joins that date and
            // the formatted depart time with a space.
            MBDate flightDate = dateTool.convertDate(searchResult.getFlightDate(), MBDateTool.EDateCalendar.GREGORIAN, true);
            jsonRequest.put("flightDate", flightDate.getDateFlight() + " " + searchResult.getDeparts(true));

        } catch (JSONException e) {
        }

        // The body is serialized to a string before the task is built, so later changes to
        // jsonRequest are not sent.
        CancellationRulesTask cancellationRulesTask =
                new CancellationRulesTask(jsonRequest.toString(), Splash.authToken);
        cancellationRulesTask.execute();

    }

    /**
     * Wraps the inherited fetch with UI: a loading dialog before it runs, and afterwards either a
     * rules dialog or a no-records message. As an inner class it uses the adapter's context and
     * cancellationRules.
     */
    private class CancellationRulesTask extends FetchCancellationRulesTask {
        public CancellationRulesTask(String requestBody, String token) {
            super(context, requestBody, token);
        }

        /**
         * Set in onPreExecute; onPostExecute dismisses it first, before any result handling.
         */
        LoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new LoadingDialog(context);
            progressDialog.show(context);
        }

        @Override
        protected void onPostExecute(final ArrayList<CancellationRulesFlight> cancelationRulesFlights) {
            progressDialog.dismiss();
            // Cleared before anything else, so the list reflects only this response, including an
            // empty one.
            cancellationRules.clear();

            // The response list must not be null here. An empty list shows a message dialog whose
            // OK button only dismisses it.
            if (cancelationRulesFlights.size() == 0) {
                MessageDialog md = new MessageDialog(context, context.getString(R.string.no_record_found) + "\n" + context.getString(R.string.foreign_hotel_rules_note));
                md.show(context);
                md.getOkButton().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        md.dismiss();
                    }
                });
            } else {
                // Copies into the adapter-owned list, which CancellationRulesAdapter then
                // displays.
                for (CancellationRulesFlight objCancellationRulesFlight : cancelationRulesFlights) {
                    cancellationRules.add(objCancellationRulesFlight);
                }

                // The rules layout reuses the header, title and dismiss ids of the fee details
                // layout, so the same theming code applies.
                View dialogView = LayoutInflater.from(context).inflate(R.layout.activity_local_flight_list_cancelation_details, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogView);

                int themeTextColor = Splash.themeTextColor;

                ImageView dismissIcon = (ImageView) dialogView.findViewById(R.id.activity_local_flight_list_fee_details_dismiss_icon);
                dismissIcon.setImageDrawable(ViewUtils.tintDrawable(dismissIcon.getDrawable(), themeTextColor));

                // Header and title take their colours from the Splash theme values, matching
                // showFeeDetails.
                dialogView.findViewById(R.id.activity_local_flight_list_fee_details_header).setBackgroundColor(Splash.themeBackgroundColor);
                ((TextView) dialogView.findViewById(R.id.activity_local_flight_list_fee_details_title)).setTextColor(Splash.themeTextColor);

                ((TextView) dialogView.findViewById(R.id.activity_local_flight_list_cancelation_description))
                        .setText(cancelationRulesFlights.get(0).getDescription().equals("") || cancelationRulesFlights.get(0).getDescription().equals("null")? "\u0641\u0627\u0642\u062f \u062a\u0648\u0636\u06cc\u062d\u0627\u062a \u0627\u0636\u0627\u0641\u06cc" : cancelationRulesFlights.get(0).getDescription());

                final RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.activity_flight_list_cancelation_details_recycler);
                // The adapter receives the adapter-owned cancellationRules list rather than the
                // response list.
                RecyclerView.Adapter<CancellationRulesAdapter.RuleViewHolder> cancellationRulesAdapter = new CancellationRulesAdapter(cancellationRules);
                recyclerView.setAdapter(cancellationRulesAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                // With nested scrolling off and a non-fixed size, the list grows with its rows
                // inside the dialog's own scrolling.
                recyclerView.setNestedScrollingEnabled(false);
                recyclerView.setHasFixedSize(false);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                cancellationRulesAdapter.notifyDataSetChanged();

                // builder.show() creates and shows the dialog. The dismiss handler needs that
                // instance, so it is attached afterwards.
                final AlertDialog dialog = builder.show();
                ((RippleView)dialogView.findViewById(R.id.activity_local_flight_list_fee_details_dismiss)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        }

    }

    /**
     * Looks up every row view once per inflated layout, so each bind only sets values.
     */
    public class FlightViewHolder extends RecyclerView.ViewHolder {
        private CardView cardView;
        private View connectionsView;

        private TextView departText;
        private TextView arrivesText;
        private LinearLayout arrivesLayout;
        private TextView remainText;
        private TextView remainTitle;
        private TextView feeText;
        private TextView feeTitle;
        private TextView flightClassText;
        private TextView airlineText;
        private ImageView airlineLogo;
        private TextView providerTypeText;
        private View ownIcon;
        private TextView charterCompanyText;
        private TextView moreText;

        public FlightViewHolder(View v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.activity_flight_list_recycler_content);
            connectionsView = v.findViewById(R.id.activity_flight_list_recycler_content_multi_connections);
            departText = (TextView) v.findViewById(R.id.activity_flight_list_recycler_content_depart);
            arrivesText = (TextView) v.findViewById(R.id.activity_flight_list_recycler_content_arrives);
            arrivesLayout = (LinearLayout) v.findViewById(R.id.activity_flight_list_recycler_content_arrives_layout);
            remainText = (TextView) v.findViewById(R.id.activity_flight_list_recycler_content_remain);
            remainTitle = (TextView) v.findViewById(R.id.activity_flight_list_recycler_content_remain_title);
            feeText = (TextView) v.findViewById(R.id.activity_flight_list_recycler_content_fee);
            feeTitle = (TextView) v.findViewById(R.id.activity_flight_list_recycler_content_fee_title);
            flightClassText = (TextView) v.findViewById(R.id.activity_flight_list_recycler_content_flightclass);
            airlineText = (TextView) v.findViewById(R.id.activity_flight_list_recycler_content_airline);
            airlineLogo = (ImageView) v.findViewById(R.id.activity_flight_list_recycler_content_airline_logo);
            providerTypeText = (TextView) v.findViewById(R.id.activity_flight_list_recycler_content_providertype);
            ownIcon = (ImageView) v.findViewById(R.id.activity_flight_list_recycler_content_is_own);
            charterCompanyText = (TextView) v.findViewById(R.id.activity_flight_list_recycler_content_charter_company);
            moreText = (TextView) v.findViewById(R.id.activity_flight_list_content_more);
        }
    }

    /**
     * Shows adult, child and infant fees in one dialog, using the same currency rules as the row's
     * fee. IRR with the toman flag is divided by 10 and labelled toman, IRR otherwise shows whole
     * numbers, and other currencies show up to two decimals. Example: with toman, a child fee of
     * 2500000 shows "250,000".
     */
    private void showFeeDetails(double fee, double childFee, double infantFee) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.activity_local_flight_list_fee_details, null);
        builder.setView(dialogView);

        String feeText;
        String childFeeText;
        String infantFeeText;

        // Header and title are coloured from the Splash theme values before the dialog is shown.
        dialogView.findViewById(R.id.activity_local_flight_list_fee_details_header).setBackgroundColor(Splash.themeBackgroundColor);
        ((TextView) dialogView.findViewById(R.id.activity_local_flight_list_fee_details_title)).setTextColor(Splash.themeTextColor);

        DecimalFormat format;

        GlobalParametersManager gpm = new GlobalParametersManager(context);
        // The currency is read once, and the chosen pattern is applied to all three amounts alike.
        if (gpm.getCurrency().code.equals("IRR")) {
            if (Splash.isTomanCurrency) {
                format = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
                feeText = format.format(fee / 10) + " " + context.getString(R.string.toman);
                childFeeText = format.format(childFee / 10) + " " + context.getString(R.string.toman);
                infantFeeText = format.format(infantFee / 10) + " " + context.getString(R.string.toman);
            } else {
                format = new DecimalFormat("#,###,###", DecimalFormatSymbols.getInstance(Locale.US));
                feeText = format.format(fee) + "";
                childFeeText = format.format(childFee) + "";
                infantFeeText = format.format(infantFee) + "";
            }
        } else {
            format = new DecimalFormat("#,###,###.##", DecimalFormatSymbols.getInstance(Locale.US));
            feeText = format.format(fee) + "";
            childFeeText = format.format(childFee) + "";
            infantFeeText = format.format(infantFee) + "";
        }

        TextView feeCurrency = (TextView) dialogView.findViewById(R.id.activity_local_flight_list_fee_currency);
        TextView childFeeCurrency = (TextView) dialogView.findViewById(R.id.activity_local_flight_list_child_fee_currency);
        TextView infantFeeCurrency = (TextView) dialogView.findViewById(R.id.activity_local_flight_list_infant_fee_currency);
        // All three amounts receive the same currency label for the selected currency.
        switch (gpm.getCurrency()) {
            case IRR:
                feeCurrency.setText(R.string.rial);
                childFeeCurrency.setText(R.string.rial);
                infantFeeCurrency.setText(R.string.rial);
                break;
            case TurkeyLira:
                feeCurrency.setText(R.string.YTL);
                childFeeCurrency.setText(R.string.YTL);
                infantFeeCurrency.setText(R.string.YTL);
                break;
            case Dollar:
                feeCurrency.setText(R.string.usd);
                childFeeCurrency.setText(R.string.usd);
                infantFeeCurrency.setText(R.string.usd);
                break;
            case Euro:
                feeCurrency.setText(R.string.EUR);
                childFeeCurrency.setText(R.string.EUR);
                infantFeeCurrency.setText(R.string.EUR);
                break;
            case UAEDirham:
                feeCurrency.setText(R.string.AED);
                childFeeCurrency.setText(R.string.AED);
                infantFeeCurrency.setText(R.string.AED);
                break;
            case IraqiDinar:
                feeCurrency.setText(R.string.IQD);
                childFeeCurrency.setText(R.string.IQD);
                infantFeeCurrency.setText(R.string.IQD);
                break;
        }

        ((TextView) dialogView.findViewById(R.id.activity_local_flight_list_fee_details))
                .setText("\u0642\u06cc\u0645\u062a \u0628\u0632\u0631\u06af\u0633\u0627\u0644: " + feeText);
        ((TextView) dialogView.findViewById(R.id.activity_local_flight_list_child_fee_details))
                .setText("\u0642\u06cc\u0645\u062a \u06a9\u0648\u062f\u06a9: " + childFeeText);
        ((TextView) dialogView.findViewById(R.id.activity_local_flight_list_infant_fee_details))
                .setText("\u0642\u06cc\u0645\u062a \u0646\u0648\u0632\u0627\u062f: " + infantFeeText);

        final RecyclerView recyclerView = (RecyclerView) dialogView.findViewById(R.id.activity_flight_list_cancelation_details_recycler);

        // The dialog must exist before the dismiss handler can refer to it. The icon below is
        // tinted after showing, which still updates the visible view.
        final android.support.v7.app.AlertDialog dialog = builder.show();
        ((RippleView)dialogView.findViewById(R.id.activity_local_flight_list_fee_details_dismiss)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        int themeTextColor = Splash.themeTextColor;

        ImageView dismissIcon = (ImageView) dialogView.findViewById(R.id.activity_local_flight_list_fee_details_dismiss_icon);
        dismissIcon.setImageDrawable(ViewUtils.tintDrawable(dismissIcon.getDrawable(), themeTextColor));

    }
}
