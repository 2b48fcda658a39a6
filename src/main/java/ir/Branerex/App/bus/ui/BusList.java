/*
 * Shows the bus trips found for one search and lets the user re-sort them, filter them and move
 * the departure date. loadSearchResults posts the BusSearchInfo as JSON through Retrofit and maps
 * each returned BusListObject into a BusSearchResult held in allResults. sortResults then orders
 * allResults, and applyFilters copies the passing entries into displayedResults, the list the
 * adapter draws. The date bar, the date picker result and the sort and filter dialogs each change
 * searchInfo, dayOffset, sortType or filterInfo and then call back into that same load or sort
 * path. onCreate must find every view before its final loadSearchResults call, which touches them
 * all.
 */
package ir.Branerex.App.bus.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.wang.avi.AVLoadingIndicatorView;

import ir.Branerex.App.R;
import ir.Branerex.App.network.service.BusApi;
import ir.Branerex.App.bus.adapter.BusListAdapter;
import ir.Branerex.App.bus.object.BusFilterInfo;
import ir.Branerex.App.bus.object.BusListObject;
import ir.Branerex.App.bus.object.BusSearchInfo;
import ir.Branerex.App.bus.object.BusSearchResult;
import ir.Branerex.App.notification.object.EventsManager;
import ir.Branerex.App.ui.Splash;
import ir.Branerex.App.ui.ViewUtils;
import ir.Branerex.App.ui.component.date.MBDate;
import ir.Branerex.App.ui.component.date.MBDateTool;
import ir.Branerex.App.ui.filter.BusFilterDialog;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDatePickerActivity;
import ir.Branerex.App.ui.global.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds two lists: allResults, every trip from the last successful response in sorted order, and
 * displayedResults, the filtered subset bound to the adapter.
 */
public class BusList extends BaseActivity
{
	LinearLayout contentLayout;
	RecyclerView recyclerView;
	LinearLayout dateLayout;
	ViewGroup loadingLayout;
	TextView loadingText;
	AVLoadingIndicatorView loadingIndicator;
	RippleView sortButton;
	RippleView filterButton;
	ArrayList<BusSearchResult> displayedResults = new ArrayList<BusSearchResult>();
	ArrayList<BusSearchResult> allResults = new ArrayList<BusSearchResult>();
	
	BusListAdapter adapter;
	BusSearchInfo searchInfo;
	BusFilterInfo filterInfo;
	
	public enum SortType
	{
		PRICE_ASC,
		PRICE_DESC,
		DATE_ASC
	}
	
	/**
	 * Kept across reloads and dialog picks, so a search for a new date is sorted the way the user
	 * last chose; it is DATE_ASC until the user picks another.
	 */
	SortType sortType = SortType.DATE_ASC;
	
	MBDateTool dateTool = new MBDateTool();
	// Number of days between today and the selected departure date
	int dayOffset = 0;
	
	/**
	 * Enables and shows, or disables and hides with GONE, each direct child of layout. For a child
	 * that is a LinearLayout it also recolors that child's own children, which must all be
	 * TextViews or the cast fails; only one level of nesting is walked.
	 */
	private void setChildrenEnabled(ViewGroup layout, boolean enabled)
	{
		for(int i = 0; i < layout.getChildCount(); i++)
		{
			View child = layout.getChildAt(i);
			child.setEnabled(enabled);
			child.setVisibility(enabled ? View.VISIBLE : View.GONE);
			
			if(child instanceof LinearLayout)
			{
				LinearLayout childLayout = (LinearLayout) child;
				
				for(int j = 0; j < childLayout.getChildCount(); j++)
				{
					TextView textView = (TextView) childLayout.getChildAt(j);
					
					setTextViewEnabled(textView, enabled);
				}
			}
		}
	}
	
	private void setTextViewEnabled(TextView textView, boolean enabled)
	{
		textView.setEnabled(enabled);
		// Disabled text turns gray; enabled text takes the theme color from Splash.
		textView.setTextColor(enabled ? Splash.themeTextColor : ContextCompat.getColor(this, R.color.gray));
	}
	
	/**
	 * Reorders allResults in place by the chosen key, then rebuilds displayedResults through
	 * applyFilters, which also refreshes the adapter. All three comparators first push trips whose
	 * getRemain() is 0 behind those that still have seats; when both or neither are sold out, the
	 * chosen key decides.
	 */
	private void sortResults(SortType sortType)
	{
		switch(sortType)
		{
			case PRICE_ASC:
				Collections.sort(allResults, new Comparator<BusSearchResult>()
				{
					@Override
					public int compare(BusSearchResult x, BusSearchResult y)
					{
						// Sold-out buses go to the end
						if(x.getRemain() != 0 || y.getRemain() != 0)
						{
							// For example, x with 0 seats and y with 3 returns 1, so x sorts after
							// y; if both have 0 seats, neither return is taken and the price
							// compare below runs.
							if(x.getRemain() == 0)
								return 1;
							else if(y.getRemain() == 0)
								return -1;
						}
						
						// The price difference is cast to int; prices 120 and 90 give 30, so the
						// trip costing 90 comes first.
						return (int) (x.getPrice() - y.getPrice());
					}
				});
				break;
			
			case PRICE_DESC:
				Collections.sort(allResults, new Comparator<BusSearchResult>()
				{
					@Override
					public int compare(BusSearchResult x, BusSearchResult y)
					{
						if(x.getRemain() != 0 || y.getRemain() != 0)
						{
							if(x.getRemain() == 0)
								return 1;
							else if(y.getRemain() == 0)
								return -1;
						}
						
						// The operands are swapped compared with PRICE_ASC, so prices 120 and 90
						// give -30 and the trip costing 120 comes first.
						return (int) (y.getPrice() - x.getPrice());
					}
				});
				break;
			
			case DATE_ASC:
				Collections.sort(allResults, new Comparator<BusSearchResult>()
				{
					@Override
					public int compare(BusSearchResult x, BusSearchResult y)
					{
						if(x.getRemain() != 0 || y.getRemain() != 0)
						{
							if(x.getRemain() == 0)
								return 1;
							else if(y.getRemain() == 0)
								return -1;
						}
						
						// Departure strings are parsed as integers, so getDepart(false) must
						// return digits only, or parseInt throws NumberFormatException.
						return Integer.parseInt(x.getDepart(false)) - Integer.parseInt(y.getDepart(false));
					}
				});
				break;
		}
		
		for(BusSearchResult result : allResults)
			displayedResults.add(result);
		
		// Filtering runs after every sort, so the displayed list takes on the new order.
		applyFilters();
	}
	
	/**
	 * Turns the whole date bar on or off. The child with the activity_bus_list_date id is treated
	 * as a TextView, and every other child must be a ViewGroup for setChildrenEnabled.
	 */
	private void setDateBarEnabled(boolean enabled)
	{
		dateLayout.setEnabled(enabled);
		
		for(int i = 0; i < dateLayout.getChildCount(); i++)
		{
			View child = dateLayout.getChildAt(i);
			
			if(child.getId() == R.id.activity_bus_list_date)
			{
				TextView textView = (TextView) child;
				setTextViewEnabled(textView, enabled);
			}
			else
			{
				setChildrenEnabled((ViewGroup) child, enabled);
			}
		}
		
		// On enabling, the previous-day group is checked again, so it stays hidden and disabled
		// while dayOffset is 0 and the search cannot move before today.
		if(enabled)
		{
			ViewGroup pre = dateLayout.findViewById(R.id.activity_bus_list_date_pre);
			setChildrenEnabled(pre, dayOffset > 0);
		}
	}
	
	/**
	 * Rebuilds displayedResults from allResults, keeping a trip only if it passes the company,
	 * source terminal, destination terminal and depart time checks. The four all-selected flags
	 * are read once before the loop and passed in; when every depart time is selected, the time
	 * check is skipped entirely.
	 */
	private void applyFilters()
	{
		// Cleared and refilled in place, keeping the same list instance that was handed to
		// BusListAdapter in onCreate.
		displayedResults.clear();
		
		boolean allCompanies = filterInfo.isAllSelected(BusFilterInfo.EBusFilterSelectionType.COMPANY);
		boolean allSourceTerminals = filterInfo.isAllSelected(BusFilterInfo.EBusFilterSelectionType.SOURCE_TERMINAL);
		boolean allDestinationTerminals = filterInfo.isAllSelected(BusFilterInfo.EBusFilterSelectionType.DESTINATION_TERMINAL);
		boolean allDepartTimes = filterInfo.isAllSelected(BusFilterInfo.EBusFilterSelectionType.DEPART_TIME);
		
		for(int i = 0; i < allResults.size(); i++)
		{
			BusSearchResult result = allResults.get(i);
			
			if(!filterInfo.includeCompany(result, allCompanies) || !filterInfo.includeSourceTerminal(result, allSourceTerminals) || !filterInfo.includeDestinationTerminal(result, allDestinationTerminals) || !(allDepartTimes || filterInfo.includeDepartTime(result.getDepart(false))))
				continue;
			
			displayedResults.add(result);
		}
		
		adapter.notifyDataSetChanged();
		// Scrolls back to the top so the user sees the start of the newly ordered or filtered
		// results.
		recyclerView.smoothScrollToPosition(0);
	}
	
	/**
	 * Runs one search for the current departure date in searchInfo. It updates the date labels,
	 * swaps the content for the loading view, locks the date bar, resets filterInfo and empties
	 * allResults, then sends the request asynchronously. The bar stays locked until one of the
	 * callbacks runs.
	 */
	public void loadSearchResults()
	{
		// The selected date is shown in the calendar the search was made with, Persian or
		// Gregorian.
		MBDate selectedDate = dateTool.fromTimestamp(searchInfo.getDepartDateTimeStamp(), searchInfo.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
		
		TextView selectedDateText = dateLayout.findViewById(R.id.activity_bus_list_date);
		selectedDateText.setText(selectedDate.getFullDate(dateTool, false, true, false));
		
		TextView dateRange = findViewById(R.id.activity_bus_list_toolbar_date);
		dateRange.setText(searchInfo.getDateRange(dateTool));
		
		loadingLayout.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(getString(R.string.message_search_bus_best_deal));
		loadingIndicator.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		contentLayout.setVisibility(View.GONE);
		
		setDateBarEnabled(false);
		
		// Filter choices and old results are dropped before the request, so a new date never shows
		// trips or filters from the previous one.
		filterInfo.reset();
		allResults.clear();
		
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// Allows 10 seconds to connect and 60 seconds to read the response.
		builder.connectTimeout(10, TimeUnit.SECONDS);
		builder.readTimeout(60, TimeUnit.SECONDS);
		
		// Adds the app's request headers, including Splash.authToken, to every call made through
		// this client; the token is read at the moment each request is sent.
		builder.addInterceptor(new Interceptor()
		{
			@Override
			public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException
			{
				Request original = chain.request();
				Request.Builder requestBuilder = original.newBuilder();
				Splash.addRequestHeaders(BusList.this, Splash.authToken, requestBuilder);
				return chain.proceed(requestBuilder.build());
			}
		});
		
		OkHttpClient client = builder.build();
		Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
		// The base URL comes from a string resource formatted with an empty argument.
		retrofitBuilder.baseUrl(getString(R.string.base_v3_url, ""));
		retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
		retrofitBuilder.client(client);
		
		Retrofit retrofit = retrofitBuilder.build();
		
		MediaType JSON = MediaType.parse("application/json");
		// The search criteria are sent as a JSON body built by searchInfo.
		RequestBody body = RequestBody.create(JSON, searchInfo.getJsonString());
		
		BusApi service = retrofit.create(BusApi.class);
		Call<List<BusListObject>> busListCall = service.searchBuses(body);
		
		// A REQUEST event is logged here; the callbacks add a SUCCESS or ERROR event for the same
		// search type, while responses other than 200 log none.
		EventsManager.logEvent(this, EventsManager.EventType.BUS_SEARCH, EventsManager.EventResult.REQUEST);
		EventsManager.logBusSearch(this, searchInfo, false);
		
		// Retrofit delivers these callbacks on the Android main thread, so they can change views
		// directly.
		busListCall.enqueue(new Callback<List<BusListObject>>()
		{
			@Override
			public void onFailure(Call<List<BusListObject>> call, Throwable t)
			{
				EventsManager.logEvent(BusList.this, EventsManager.EventType.BUS_SEARCH, EventsManager.EventResult.ERROR);
				
				// The date bar is unlocked so the user can retry the day or step to another.
				setDateBarEnabled(true);
				// Only the spinner is hidden; the loading layout stays visible to show the retry
				// message.
				loadingIndicator.setVisibility(View.GONE);
				loadingText.setText(getString(R.string.message_error_in_received_data_try_again));
			}

			@Override
			public void onResponse(Call<List<BusListObject>> call, Response<List<BusListObject>> response)
			{
				// The date bar is unlocked for every response code, including errors and 401.
				setDateBarEnabled(true);
				
				if(response.code() == 200)
				{
					EventsManager.logEvent(BusList.this, EventsManager.EventType.BUS_SEARCH, EventsManager.EventResult.SUCCESS);
					EventsManager.logBusSearch(BusList.this, searchInfo, true);
					
					List<BusListObject> busList = response.body();
					
					// These static sets are replaced on every successful response, an empty one
					// included, and are shared by every BusList instance.
					BusFilterInfo.allCompanies = new LinkedHashSet<String>();
					BusFilterInfo.allSourceTerminals = new LinkedHashSet<String>();
					BusFilterInfo.allDestinationTerminals = new LinkedHashSet<String>();
					
					// An empty list keeps the loading layout up with a no-results message and also
					// shows contentLayout.
					if(busList.size() == 0)
					{
						loadingText.setText(getString(R.string.message_no_bus_found));
						loadingIndicator.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
					}
					else
					{
						loadingLayout.setVisibility(View.GONE);
						recyclerView.setVisibility(View.VISIBLE);
						contentLayout.setVisibility(View.VISIBLE);
						
						// Each server object is copied field by field. Numeric ids and the source
						// and destination values are turned into strings with String.valueOf, and
						// getExtras() must not be null for getBusId.
						for(BusListObject busObject : busList)
						{
							BusSearchResult busSearchResult = new BusSearchResult();
							
							busSearchResult.setSource(String.valueOf(busObject.getSource()));
							busSearchResult.setDestination(String.valueOf(busObject.getDestination()));
							busSearchResult.setSourceName(busObject.getSourceName());
							busSearchResult.setDestinationName(busObject.getDestinationName());
							busSearchResult.setSourceTerminalName(busObject.getSourceTerminal());
							busSearchResult.setDestinationTerminalName(busObject.getDestinationTerminal());
							busSearchResult.setCompanyName(busObject.getCompany());
							busSearchResult.setCompanyCode(busObject.getCompanyCode());
							busSearchResult.setMoveDate(busObject.getDate());
							busSearchResult.setDepart(busObject.getDepartTime());
							busSearchResult.setRemain(busObject.getRemain());
							busSearchResult.setBusType(busObject.getType());
							busSearchResult.setDiscount(busObject.getDiscounts());
							busSearchResult.setPrice(busObject.getPrice());
							busSearchResult.setId(String.valueOf(busObject.getId()));
							busSearchResult.setBusId(busObject.getExtras().getBusId());
							
							allResults.add(busSearchResult);
						}
						
						// Sorting also runs applyFilters, which fills displayedResults and
						// refreshes the adapter; filterInfo was already reset before the request.
						sortResults(sortType);
						
						// The filter option sets are filled after sorting; LinkedHashSet keeps
						// first-seen order, so the options follow the order of the sorted trips.
						for(int i = 0; i < allResults.size(); i++)
						{
							BusSearchResult result = allResults.get(i);
							
							if(!BusFilterInfo.allCompanies.contains(result.getCompanyName()))
								BusFilterInfo.allCompanies.add(result.getCompanyName());
							
							if(!BusFilterInfo.allSourceTerminals.contains(result.getSourceTerminalName()))
								BusFilterInfo.allSourceTerminals.add(result.getSourceTerminalName());
							
							if(!BusFilterInfo.allDestinationTerminals.contains(result.getDestinationTerminalName()))
								BusFilterInfo.allDestinationTerminals.add(result.getDestinationTerminalName());
						}
					}
				}
				else
				{
					loadingIndicator.setVisibility(View.GONE);
					
					// A 401 restarts from Splash in a new task that clears this one, so the user
					// cannot navigate back to this list.
					if(response.code() == 401)
					{
						Intent intent = new Intent(BusList.this, Splash.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
					else
					{
						loadingText.setText(getString(R.string.message_error_in_received_data_try_again));
					}
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request code 120 is the one used when the date text opens RangeDatePickerActivity; other
		// results are ignored.
		if(resultCode == RESULT_OK && requestCode == 120)
		{
			MBDate selectedDate = (MBDate) data.getSerializableExtra("mSelectedDate");
			searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(selectedDate));
			
			// dayOffset is recomputed against today, so the previous-day and next-day buttons step
			// from the picked date.
			MBDate today = dateTool.getPersianDate(6, 0);
			dayOffset = dateTool.daysBetween(today, searchInfo.getDepartDateTimeStamp());
			
			loadSearchResults();
		}
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Plays a slide animation when leaving.
		overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
	}
	
	/**
	 * Reads the search from the intent extra searchInfo, which must be present because it is used
	 * at once. Styles the toolbar and date bar with Splash theme colors, wires the date, sort and
	 * filter controls, and finally starts the first search.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_list);
		
		searchInfo = (BusSearchInfo) getIntent().getSerializableExtra("searchInfo");
		
		MBDate today = dateTool.getPersianDate(6, 0);
		// The starting offset is 0 when the search is for today, which hides the previous-day
		// button.
		dayOffset = dateTool.daysBetween(today, searchInfo.getDepartDateTimeStamp());
		
		filterInfo = new BusFilterInfo(this);
		
		View toolbarParent = findViewById(R.id.activity_bus_list_toolbar_parent);
		toolbarParent.setBackgroundColor(Splash.themeBackgroundColor);
		
		TextView sourceName = findViewById(R.id.activity_bus_list_toolbar_title_source);
		sourceName.setTextColor(Splash.themeTextColor);
		
		TextView arrow = (TextView) findViewById(R.id.activity_bus_list_toolbar_title_arrow);
		arrow.setTextColor(Splash.themeTextColor);
		
		TextView destinationName = (TextView) findViewById(R.id.activity_bus_list_toolbar_title_dest);
		destinationName.setTextColor(Splash.themeTextColor);
		
		TextView dateRange = (TextView) findViewById(R.id.activity_bus_list_toolbar_date);
		dateRange.setTextColor(Splash.themeTextColor);
		
		TextView passengerCount = (TextView) findViewById(R.id.activity_bus_list_toolbar_passenger);
		passengerCount.setTextColor(Splash.themeTextColor);
		
		TextView passengerIcon = (TextView) findViewById(R.id.activity_bus_list_toolbar_passenger_icon);
		passengerIcon.setTextColor(Splash.themeTextColor);
		
		sourceName.setText(searchInfo.getmSourceName());
		destinationName.setText(searchInfo.getmDestinationName());
		dateRange.setText(searchInfo.getDateRange(dateTool));
		passengerCount.setText(String.valueOf(searchInfo.getPassengersCount()));
		
		Toolbar toolbar = findViewById(R.id.activity_bus_list_toolbar);
		setSupportActionBar(toolbar);
		
		int textColor = Splash.themeTextColor;
		
		ImageView backIcon = toolbar.findViewById(R.id.activity_bus_list_toolbar_back_icon);
		Drawable backIconDrawable = backIcon.getDrawable();
		backIcon.setImageDrawable(ViewUtils.tintDrawable(backIconDrawable, textColor));
		
		RippleView backButton = toolbar.findViewById(R.id.activity_bus_list_toolbar_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});
		
		contentLayout = findViewById(R.id.activity_bus_list_content_layout);
		contentLayout.setBackgroundColor(Splash.buttonsBackgroundColor);
		
		recyclerView = findViewById(R.id.activity_bus_list_content_recycler);
		
		dateLayout = findViewById(R.id.activity_bus_list_date_layout);
		dateLayout.setBackgroundColor(Splash.themeBackgroundColor);
		
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		
		// The adapter is given displayedResults itself, so later changes reach the screen through
		// that list and notifyDataSetChanged.
		adapter = new BusListAdapter(this, displayedResults, searchInfo);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		ViewGroup preButton = dateLayout.findViewById(R.id.activity_bus_list_date_pre);
		TextView preStr1 = (TextView) preButton.findViewById(R.id.activity_bus_list_date_pre_1);
		preStr1.setTextColor(Splash.themeTextColor);
		TextView preStr2 = (TextView) preButton.findViewById(R.id.activity_bus_list_date_pre_2);
		preStr2.setTextColor(Splash.themeTextColor);
		
		preButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both step buttons rebuild the date as today plus dayOffset in the search's
				// calendar, rather than shifting the stored timestamp. For example, with dayOffset
				// 3 a tap sets it to 2 and searches for today plus 2 days; at 0 the tap does
				// nothing.
				if(dayOffset > 0)
				{
					dayOffset--;
					
					boolean isPersian = searchInfo.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
					
					MBDate preDate = dateTool.addDays(isPersian ? dateTool.getPersianDate(6, 0) : dateTool.getGregorianDate(6, 0), dayOffset);
					searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(preDate, true));
					
					loadSearchResults();
				}
			}
		});

		ViewGroup nextButton = dateLayout.findViewById(R.id.activity_bus_list_date_next);
		TextView nextStr1 = (TextView) nextButton.findViewById(R.id.activity_bus_list_date_next_1);
		nextStr1.setTextColor(Splash.themeTextColor);
		TextView nextStr2 = (TextView) nextButton.findViewById(R.id.activity_bus_list_date_next_2);
		nextStr2.setTextColor(Splash.themeTextColor);
		
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// There is no upper bound: each tap moves the search one more day away from today.
				dayOffset++;
				
				boolean isPersian = searchInfo.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
				
				MBDate nextDate = dateTool.addDays(isPersian ? dateTool.getPersianDate(6, 0) : dateTool.getGregorianDate(6, 0), dayOffset);
				searchInfo.setDepartDateTimeStamp(dateTool.toTimestamp(nextDate, true));
				
				loadSearchResults();
			}
		});
		
		TextView selectedDateText = dateLayout.findViewById(R.id.activity_bus_list_date);
		selectedDateText.setTextColor(Splash.themeTextColor);
		selectedDateText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				boolean isPersian = searchInfo.getCalendarType() == RangeDateAdapter.CalendarType.PERSIAN;
				
				// The picker opens on the current departure date in single-date mode; its result
				// comes back to onActivityResult with request code 120.
				MBDate selectedDate = dateTool.fromTimestamp(searchInfo.getDepartDateTimeStamp(), isPersian ? MBDateTool.EDateCalendar.PERSIAN : MBDateTool.EDateCalendar.GREGORIAN, true);
				
				Intent intent = new Intent(BusList.this, RangeDatePickerActivity.class);
				intent.putExtra("mRangeMode", false);
				intent.putExtra("isPersian", isPersian);
				intent.putExtra("mMultiLanguage", false);
				intent.putExtra("mFlightMode", true);
				intent.putExtra("mSelectedDate", selectedDate);
				startActivityForResult(intent, 120);
			}
		});

		// These loading views are first used by loadSearchResults at the end of onCreate, so they
		// must be found before that call.
		loadingLayout = findViewById(R.id.activity_bus_list_loading_layout);
		loadingText = findViewById(R.id.activity_bus_list_loading_text);
		loadingIndicator = findViewById(R.id.activity_bus_list_loading_progress);
		
		sortButton = contentLayout.findViewById(R.id.activity_bus_list_content_sort);
		
		TextView sortText = sortButton.findViewById(R.id.activity_bus_list_content_sort_text);
		sortText.setTextColor(Splash.buttonsTextColor);
		
		// Each option closes the dialog, stores the choice in sortType for later reloads and
		// re-sorts the current results without a new request.
		sortButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final Dialog sortDialog = new Dialog(BusList.this, R.style.TransparentDialog);
				sortDialog.setContentView(R.layout.dialog_flight_list_sort);
				sortDialog.show();
				
				TextView header = sortDialog.findViewById(R.id.dialog_flightlist_sort_header);
				header.setBackgroundColor(Splash.themeBackgroundColor);
				header.setTextColor(Splash.themeTextColor);
				
				TextView minToMax = sortDialog.findViewById(R.id.dialog_flightlist_sort_price_min_to_max);
				minToMax.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						sortDialog.dismiss();
						
						sortType = SortType.PRICE_ASC;
						sortResults(sortType);
					}
				});
				
				TextView maxToMin = sortDialog.findViewById(R.id.dialog_flightlist_sort_price_max_to_min);
				maxToMin.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						sortDialog.dismiss();
						
						sortType = SortType.PRICE_DESC;
						sortResults(sortType);
					}
				});
				
				TextView departTimes = sortDialog.findViewById(R.id.dialog_flightlist_sort_departs);
				departTimes.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						sortDialog.dismiss();
						
						sortType = SortType.DATE_ASC;
						sortResults(sortType);
					}
				});
			}
		});
		
		filterButton = contentLayout.findViewById(R.id.activity_bus_list_content_filter);
		
		TextView filterText = filterButton.findViewById(R.id.activity_bus_list_content_filter_text);
		filterText.setTextColor(Splash.buttonsTextColor);
		
		filterButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final BusFilterDialog busFilterDialog = new BusFilterDialog(BusList.this, filterInfo);
				busFilterDialog.show();
				
				// Accepting replaces filterInfo with the dialog's filter info and runs sortResults
				// again, which reapplies the filters to allResults.
				busFilterDialog.getAcceptButton().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						busFilterDialog.dismiss();
						
						filterInfo = busFilterDialog.getFilterInfo();
						sortResults(sortType);
					}
				});
				
				busFilterDialog.getDismissButton().setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						busFilterDialog.dismiss();
					}
				});
			}
		});
		
		// Runs last because it needs every view, listener and the adapter set up above.
		loadSearchResults();
	}
}
