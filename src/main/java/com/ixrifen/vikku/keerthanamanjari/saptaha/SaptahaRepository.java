/*
 * Serves a schedule of days and their timed events from a local database to observers through
 * LiveData, and pulls newer records from Firebase Realtime Database into that database. The
 * constructor starts FetchLastUpdates, which posts the stored days and then asks each Firebase
 * path for records whose z value is past the newest stored one, handing each snapshot to
 * UpdateDbFromServer for writing. Day selection, search and reminder calls each start an AsyncTask
 * that reads or writes through the shared dao and publishes with postValue. The static helpers
 * loadAndPostDays and loadAndPostPali turn stored rows into lists with a status measured against
 * the current time, and several tasks reuse them.
 */
package com.ixrifen.vikku.keerthanamanjari.saptaha;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.ixrifen.vikku.keerthanamanjari.constants.Constants;
import com.ixrifen.vikku.keerthanamanjari.data.FirebaseSaptahaPaliEvent;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaDay;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaPaliEvent;
import com.ixrifen.vikku.keerthanamanjari.data.SaptahaViewPaliEvent;
import com.ixrifen.vikku.keerthanamanjari.database.DataBase;
import com.ixrifen.vikku.keerthanamanjari.database.UserDao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;

public class SaptahaRepository  {

	private final UserDao dao;
	private final MutableLiveData<List<SaptahaDay>> saptahaDayList;
	private final MutableLiveData<List<SaptahaViewPaliEvent>> saptahaPaliList;
	/**
	 * Initial sync task, started by the constructor; stopSearch cancels it and sets it to null,
	 * and nothing in this class starts it again.
	 */
	private FetchLastUpdates fetchLastUpdates;
	/**
	 * Most recent search task; setSearchText replaces it on every call.
	 */
	private PerformSearch performSearch;
	private final MutableLiveData<List<SaptahaViewPaliEvent>> searchResults;
	private final MutableLiveData<String> translatedSuggestion;
	private final MutableLiveData<String> searchQuery;
	private final MutableLiveData<SaptahaDay> selectedDay;
	private final MutableLiveData<SaptahaPaliEvent> selectedPaliForReminder;
	/**
	 * Events that share the title of the event picked for reminders, refreshed by both reminder
	 * tasks.
	 */
	public final MutableLiveData<List<SaptahaViewPaliEvent>> remindersList;
	/**
	 * Receives the stored event only when a toggle actually changed its reminder flag.
	 */
	public final MutableLiveData<SaptahaPaliEvent> reminderToggleEvent;
	public SaptahaRepository(Application application) {
		dao= DataBase.getDatabase(application).userDao();

		saptahaDayList =new MutableLiveData<>();
		saptahaPaliList =new MutableLiveData<>();
		fetchLastUpdates =new FetchLastUpdates(dao,saptahaDayList);
		searchResults=new MutableLiveData<>();
		translatedSuggestion=new MutableLiveData<>();
		searchQuery=new MutableLiveData<>();


		// The task only uses dao and saptahaDayList, so starting it before the remaining LiveData
		// fields are created is enough for it to run.
		fetchLastUpdates.execute();

		selectedDay =new MutableLiveData<>();
		selectedPaliForReminder=new MutableLiveData<>();
		remindersList =new MutableLiveData<>();
		reminderToggleEvent =new MutableLiveData<>();
	}

	public MutableLiveData<SaptahaPaliEvent> getSelectedPaliForReminder() {
		return selectedPaliForReminder;
	}

	public MutableLiveData<SaptahaDay> getSelectedDay() {
		return selectedDay;
	}

	public MutableLiveData<List<SaptahaDay>> getSaptahaDayList() {
		return saptahaDayList;
	}

	public MutableLiveData<List<SaptahaViewPaliEvent>> getSaptahaPaliList() {
		return saptahaPaliList;
	}

	public MutableLiveData<List<SaptahaViewPaliEvent>> getSearchResults() {
		return searchResults;
	}

	public MutableLiveData<String> getTranslatedSuggestion() {
		return translatedSuggestion;
	}

	public MutableLiveData<String> getSearchQuery() {
		return searchQuery;
	}

	/**
	 * Builds the display list for one day: the rows are sorted, each gets a status and progress
	 * from the current time, and a time label is formatted. The list is posted even if a row
	 * throws midway, holding the rows converted before the failure.
	 */
	private static void loadAndPostPali(UserDao dao,MutableLiveData<List<SaptahaViewPaliEvent>> saptahaPaliList,String dayId) {
		List<SaptahaPaliEvent> saptahaPalisListOfDay = dao.getSaptahaPalisListOfDay(dayId);
		List<SaptahaViewPaliEvent> saptahaViewEvents=new ArrayList<>();

		// Sorts on the text of the from timestamps, which matches numeric order only while the
		// values have the same number of digits.
		Collections.sort(saptahaPalisListOfDay, (o1, o2) -> (o1.from+"").compareToIgnoreCase((o2.from+"")));

		Date currentDate= Calendar.getInstance().getTime();
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat simpleFormat=new SimpleDateFormat("MMM dd, EEE, hh:mm a",Locale.getDefault());
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat simpleDateFormat =new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat simpleTimeFormat=new SimpleDateFormat("hh:mm a",Locale.getDefault());
		try{
			for (SaptahaPaliEvent paliEvent:saptahaPalisListOfDay){
				SaptahaViewPaliEvent viewEvent=new SaptahaViewPaliEvent();
				Date fromDate=new Date(paliEvent.from);
				Date toDate=new Date(paliEvent.to);
				// Ongoing means strictly after from and strictly before to. Reaching to exactly
				// counts as completed, and being exactly at from counts as upcoming.
				if (currentDate.after(fromDate)) {
					if (currentDate.before(toDate)) {
						// this is the ongoing event
						viewEvent.status=Constants.STATUS_NOW;
						long difference=toDate.getTime()-fromDate.getTime();
						// Percent of the span already elapsed. For a 10:00 to 12:00 event at 10:30
						// this is 30 * 100.0 / 120 minutes, which truncates to 25. The branch
						// requires from < now < to, so difference is positive here.
						viewEvent.progress=(int)(((currentDate.getTime()-fromDate.getTime())*100.0)/(difference));

					}else {
						// this event is completed
						viewEvent.status=Constants.STATUS_COMPLETED;
					}
				}else {
					// means this is an upcoming event
					viewEvent.status=Constants.STATUS_UP_NEXT;
				}
				viewEvent.title=paliEvent.title;
				viewEvent.paliId=paliEvent.paliId;
				viewEvent.sdId=paliEvent.sdId;
				viewEvent.reminderEnabled=paliEvent.reminderEnabled;
				viewEvent.content=paliEvent.content;

				// Equal yyyyMMdd strings mean start and end fall on the same local day, so the end
				// shows only hh:mm a. Otherwise both ends carry the full month, day and weekday
				// label.
				if (simpleDateFormat.format(fromDate).equals(simpleDateFormat.format(toDate))){
					viewEvent.time=simpleFormat.format(fromDate)+"  :  "+simpleTimeFormat.format(toDate);
				}else {
					// for days crossing midnight
					viewEvent.time = simpleFormat.format(fromDate)+"  :  "+simpleFormat.format(toDate);
				}
				saptahaViewEvents.add(viewEvent);


			}
		}catch (Exception e){
			e.printStackTrace();
		}
		saptahaPaliList.postValue(saptahaViewEvents);
	}

	/**
	 * Loads all stored days, sorts them by the text of their date, sets each status and posts the
	 * list.
	 */
	private static void loadAndPostDays(UserDao dao,MutableLiveData<List<SaptahaDay>> saptahaDayList) {
		List<SaptahaDay> saptahaDaysList = dao.getSaptahaDaysList();



		// As with events, comparing the date numbers as strings orders them correctly only while
		// they have equal digit counts.
		Collections.sort(saptahaDaysList, (day1, day2) -> {
			String s1= day1.date+"";
			String s2= day2.date+"";
			return s1.compareToIgnoreCase(s2);
		});
		Date currentDate= Calendar.getInstance().getTime();

		try{
			for (SaptahaDay day:saptahaDaysList){
				// Stored day dates are moved to 12:00 by updateSaptahaDays, so a day counts as
				// ongoing from noon until noon of the next day.
				Date dayDate=new Date(day.date);
				Calendar calendar=Calendar.getInstance();
				calendar.setTime(dayDate);
				calendar.add(Calendar.DAY_OF_YEAR,1);
				Date nextDayDate=calendar.getTime();
				// With noon dates, a day is now from its own noon until noon one calendar day
				// later. Before that it is upcoming, and from then on it is completed.
				if (currentDate.after(dayDate)) {
					if (currentDate.before(nextDayDate)) {
						// this is the ongoing event
						day.status=Constants.STATUS_NOW;
					}else {
						// this event is completed
						day.status=Constants.STATUS_COMPLETED;
					}
				}else {
					// means this is an upcoming event
					day.status=Constants.STATUS_UP_NEXT;
				}

			}
		}catch (Exception e){
			e.printStackTrace();
		}


		saptahaDayList.postValue(saptahaDaysList);
	}

	/**
	 * A null result list and an empty suggestion are what observers receive as the cleared state.
	 */
	public void clearSearchResults() {
		searchResults.postValue(null);
		translatedSuggestion.postValue("");
	}

	/**
	 * Besides the search, this also cancels the initial sync task. Firebase listeners that task
	 * has already added are not removed by this method.
	 */
	public void stopSearch() {
		if (performSearch!=null){
			performSearch.cancel(true);
			performSearch =null;
		}
		if (fetchLastUpdates!=null){
			fetchLastUpdates.cancel(true);
			fetchLastUpdates =null;
		}
	}

	/**
	 * An older search that is still pending or running is cancelled before a new task gets the
	 * text and the day id as its two parameters.
	 */
	public void setSearchText(String text,String itemId) {
		if (performSearch!=null){
			AsyncTask.Status status = performSearch.getStatus();
			if (status==AsyncTask.Status.RUNNING||status==AsyncTask.Status.PENDING){
				performSearch.cancel(true);
			}
		}
		performSearch =new PerformSearch(dao,searchResults,searchQuery,translatedSuggestion);
		performSearch.execute(text,itemId);
	}

	/**
	 * The task posts the day record to selectedDay and then the day's event list to
	 * saptahaPaliList.
	 */
	public void setSelectedDay(String id) {
		new FetchDayPaliEventList(dao,saptahaPaliList,selectedDay,id).execute();
	}

	public void selectedPaliForReminder(String eventId,String dayId) {
		new FetchDayPaliRemindersList(dao,remindersList,eventId,dayId,selectedPaliForReminder).execute();
	}

	/**
	 * The day id comes from the currently selected day so the toggle can also rebuild that day's
	 * list. It stays null when no day has been selected yet, and then only the reminders list is
	 * refreshed.
	 */
	public void reminderToggle(String eventId,boolean isChecked) {

		String dayId=null;
		if (selectedDay.getValue()!=null)
			dayId=selectedDay.getValue().dayId;
		new ToggleReminderOfEvent(dao,remindersList,eventId,isChecked,dayId,saptahaPaliList,reminderToggleEvent).execute();
	}
	/**
	 * Writes the new reminder flag for one event and refreshes the lists that show it. When the
	 * stored flag already equals isChecked nothing is written or posted, so repeating a toggle
	 * with the same state does no work.
	 */
	private static class ToggleReminderOfEvent extends AsyncTask<Void,Void,Void>{
		private final UserDao dao;
		private final MutableLiveData<List<SaptahaViewPaliEvent>> remindersList;
		private final String paliId;
		private final boolean isChecked;
		private final String dayId;
		private final MutableLiveData<List<SaptahaViewPaliEvent>> saptahaPaliList;
		private final MutableLiveData<SaptahaPaliEvent> reminderToggleEvent;

		public ToggleReminderOfEvent(UserDao dao, MutableLiveData<List<SaptahaViewPaliEvent>> remindersList, String paliId, boolean isChecked, String dayId,MutableLiveData<List<SaptahaViewPaliEvent>> saptahaPaliList,MutableLiveData<SaptahaPaliEvent> reminderToggleEvent) {
			this.dao = dao;
			this.remindersList = remindersList;
			this.paliId = paliId;
			this.isChecked = isChecked;
			this.dayId = dayId;
			this.saptahaPaliList = saptahaPaliList;
			this.reminderToggleEvent = reminderToggleEvent;
		}


		@Override
		protected Void doInBackground(Void... voids) {
			SaptahaPaliEvent paliEvent = dao.getSaptahaPaliEvent(paliId);
			if (paliEvent.reminderEnabled!=isChecked) {
				paliEvent.reminderEnabled=isChecked;
				dao.updateSaptahaPaliEvent(paliEvent);
				// Reminder lists are built from every event with the same title, so all sessions
				// of that title are shown together.
				List<SaptahaPaliEvent> saptahaPalisList = dao.fetchPalisWithName(paliEvent.title);
				remindersList.postValue(Constants.convertToViewEvents(saptahaPalisList,null));
				if (dayId!=null) {
					loadAndPostPali(dao,saptahaPaliList,dayId);
				}
				reminderToggleEvent.postValue(paliEvent);
			}
			return null;
		}
	}

	/**
	 * Posts the chosen event first, then every event sharing its title, converted with a null day
	 * id.
	 */
	private static class FetchDayPaliRemindersList extends AsyncTask<Void,Void,Void>{
		private final UserDao dao;
		private final MutableLiveData<List<SaptahaViewPaliEvent>> remindersList;
		private final String dayId;
		private final String paliId;
		private final MutableLiveData<SaptahaPaliEvent> selectedPaliForReminder;


		public FetchDayPaliRemindersList(UserDao dao, MutableLiveData<List<SaptahaViewPaliEvent>> remindersList, String paliId, String dayId, MutableLiveData<SaptahaPaliEvent> selectedPaliForReminder) {
			this.dao = dao;
			this.remindersList = remindersList;
			this.dayId = dayId;
			this.paliId = paliId;
			this.selectedPaliForReminder = selectedPaliForReminder;
		}

		@Override
		protected Void doInBackground(Void... voids) {

			SaptahaPaliEvent paliEvent = dao.getSaptahaPaliEvent(paliId);
			selectedPaliForReminder.postValue(paliEvent);
			List<SaptahaPaliEvent> saptahaPalisList = dao.fetchPalisWithName(paliEvent.title);
			remindersList.postValue(Constants.convertToViewEvents(saptahaPalisList,null));
			return null;
		}
	}

	/**
	 * Runs one search off the main thread. The text is transliterated over the network when it
	 * contains ASCII letters or digits, the suggestion goes out as a progress value, and the
	 * database is then searched with the final text.
	 */
	private static class PerformSearch extends AsyncTask<String, String, String> {
		private final UserDao dao;
		private final MutableLiveData<String> searchQuery;
		private final MutableLiveData<List<SaptahaViewPaliEvent>> searchResults;
		private final MutableLiveData<String> translatedSuggestion;

		public PerformSearch(UserDao dao, MutableLiveData<List<SaptahaViewPaliEvent>> searchResults, MutableLiveData<String> searchQuery, MutableLiveData<String> translatedSuggestion) {
			this.dao = dao;
			this.searchQuery=searchQuery;
			this.searchResults = searchResults;
			this.translatedSuggestion=translatedSuggestion;
		}

		private void searchFromDb(String text,String dayId) {
			if (dayId!=null){
				// A day filter applies only for an id longer than one character that is not the
				// literal "nill". A one-character id such as "7", an empty id or "nill" searches
				// every day, the same as null.
				if (!dayId.isEmpty()&&dayId.length()>1&&!dayId.equals("nill")) {
					// The text is wrapped in % on both sides, so any row containing it anywhere
					// can match.
					List<SaptahaPaliEvent> saptahaPalisWithDayId = dao.searchSaptahaPaliInDay("%" + text + "%", dayId);

					searchResults.postValue(Constants.convertToViewEvents(saptahaPalisWithDayId,dayId));
				} else {
					List<SaptahaPaliEvent> saptahaPali =dao.searchSaptahaPali("%" + text + "%");
					searchResults.postValue(Constants.convertToViewEvents(saptahaPali,null));
				}
			} else {
				List<SaptahaPaliEvent> saptahaPali =dao.searchSaptahaPali("%" + text + "%");
				searchResults.postValue(Constants.convertToViewEvents(saptahaPali,null));
			}
			// Posts the text that was searched, which is the transliterated form when
			// transliteration happened.
			searchQuery.postValue (text);
		}

		/**
		 * Every character other than an ASCII letter or digit is removed first, so any survivor
		 * lies outside the Kannada block. The result is true whenever the text holds an ASCII
		 * letter or digit: "abc" gives true, and text with only Kannada letters strips to empty
		 * and gives false.
		 */
		boolean textNeedsTransliteration(String text){
			text=text.replaceAll("[^a-zA-Z0-9]","");
			for (char c:text.toCharArray()){
				Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
				if (block!=Character.UnicodeBlock.KANNADA){
					return true;
				}

			}
			return false;
		}


		/**
		 * Sends the URL-encoded query by GET to the address in Constants.TRANSLATE_URL_KN and
		 * reads the first string of the "hws" array in the first object of the JSON array reply.
		 * Any failure, network or parsing, is logged and the literal "nonet" is returned, which
		 * the caller then publishes and searches for like any other text.
		 */
		String transliterate(String queryTxt) {
			String websiteUrl = Constants.TRANSLATE_URL_KN;
			queryTxt = URLEncoder.encode(queryTxt);
			try {
				URL url = new URL(websiteUrl + queryTxt);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");

				InputStream in = new BufferedInputStream(urlConnection.getInputStream());
				String response = convertStreamToString(in);
				JSONArray jsonArray = new JSONArray(response);
				return jsonArray.getJSONObject(0).getJSONArray("hws").getString(0);
			} catch (Exception e) {
				Log.e("CONVERSION_TAG", "Exception: " + e.getMessage());
				return "nonet";
			}

		}

		/**
		 * Reads the whole stream line by line, ending each line with a newline, and closes the
		 * stream in finally. After an IOException the text read so far is returned.
		 */
		String convertStreamToString(InputStream is) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();

			String line;
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line).append('\n');
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return sb.toString();
		}

		/**
		 * params[0] is the search text and params[1] the day id passed by setSearchText.
		 */
		@Override
		protected String doInBackground(String... params) {
			String queryTxt = params[0];

			if (textNeedsTransliteration(queryTxt)){
				queryTxt= transliterate(queryTxt);
				publishProgress(queryTxt);
			} else {
				// An empty progress value clears any suggestion left by the previous search.
				publishProgress("");
			}

			searchFromDb(queryTxt,params[1]);

			return null;
		}

		/**
		 * Runs on the main thread once for each publishProgress call and forwards the value to the
		 * suggestion LiveData.
		 */
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);

			translatedSuggestion.postValue(values[0]);
		}
	}

	/**
	 * Loads one day and its events. The day is posted before loadAndPostPali builds and posts the
	 * event list, so both come from the same dayId.
	 */
	private static class FetchDayPaliEventList extends AsyncTask<Void, Void, Void> {

		private final UserDao dao;
		private final MutableLiveData<List<SaptahaViewPaliEvent>> saptahaPaliList;
		private final String dayId;
		private final MutableLiveData<SaptahaDay> selectedDay;

		public FetchDayPaliEventList(UserDao dao, MutableLiveData<List<SaptahaViewPaliEvent>> saptahaPaliList,MutableLiveData<SaptahaDay> selectedDay, String dayId) {
			this.dao = dao;
			this.saptahaPaliList = saptahaPaliList;
			this.dayId=dayId;
			this.selectedDay=selectedDay;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			SaptahaDay saptahaDay =dao.getSaptahaDay(dayId);

			selectedDay.postValue(saptahaDay);
			loadAndPostPali(dao,saptahaPaliList,dayId);
			return null;

		}
	}

	/**
	 * Writes one Firebase snapshot into the local database. The type picks between days and
	 * events, and any other value does nothing.
	 */
	private static class UpdateDbFromServer extends AsyncTask<Void, Void, Void> {

		private final UserDao dao;
		private final MutableLiveData<List<SaptahaDay>> saptahaDayList;
		private final DataSnapshot dataSnapshot;
		/**
		 * 0 if updating saptaha days and 1 for pali
		 */
		private final int type;

		public UpdateDbFromServer(UserDao dao, MutableLiveData<List<SaptahaDay>> saptahaDayList, DataSnapshot dataSnapshot, int updateType) {
			this.dao = dao;
			this.saptahaDayList = saptahaDayList;
			this.dataSnapshot=dataSnapshot;
			this.type=updateType;
		}

		@Override
		protected Void doInBackground(Void... voids) {
			switch (type){
				case Constants.UPDATE_TYPE_SAPTAHA_DAYS:{
					this.updateSaptahaDays();
				}break;
				case Constants.UPDATE_TYPE_SAPTAHA_PALIS:{
					this.updateSaptahaPalis();
				}break;
			}

			return null;

		}

		/**
		 * Maps each child to a day, takes dayId from the child key and lastModified from z, and
		 * moves the date to noon. Children named "d" are deleted and the rest are stored in one
		 * batch, after which the day list is posted again.
		 */
		private void updateSaptahaDays() {

			List<SaptahaDay> saptahaDays=new ArrayList<>();

			SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMdd",Locale.getDefault());
			SimpleDateFormat simpleDateFormat1= new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());

			for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
				try {
					SaptahaDay saptahaDay = snapshot.getValue(SaptahaDay.class);
					if (saptahaDay!=null){
						try{
							saptahaDay.dayId = Objects.requireNonNull(snapshot.getKey());
							// A z that is not a Long throws here and the inner catch skips just
							// that child.
							saptahaDay.lastModified=(Long) saptahaDay.z;

							// Move the date to 12:00 of that day
							try {
								Date date = new Date(saptahaDay.date);
								String s = simpleDateFormat.format(date);
								// Reformatting to yyyyMMdd and parsing back with 12:00 keeps the
								// local day. A date at 23:30 becomes 12:00 of that day, which is
								// what the noon-to-noon status in loadAndPostDays relies on.
								saptahaDay.date=simpleDateFormat1.parse(s+" 12:00").getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							if (saptahaDay.dayName.equals("d")){
								dao.deleteSaptahaDay(saptahaDay.dayId);

							}else {
								saptahaDays.add(saptahaDay);
							}

						}catch (Exception e){
							e.printStackTrace();
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A snapshot holding only deletions leaves the posted day list untouched.
			if (saptahaDays.size()>0){
				dao.addSaptahaDays(saptahaDays);
				loadAndPostDays(dao,saptahaDayList);
			}
		}

		/**
		 * Builds from and to by placing each H:mm text on the stored date of the event's day.
		 * Times before 06:00 move to the next day: for from "22:30" and to "01:15", from lands at
		 * 22:30 on the stored day and to at 01:15 on the following one. Seconds and milliseconds
		 * are kept from the stored day date.
		 */
		private SaptahaPaliEvent convertFirebaseToPaliEvent(FirebaseSaptahaPaliEvent paliEvent){
			long saptahaDateOfDay = dao.getSaptahaDateOfDay(paliEvent.sdId);

			Calendar calendar=Calendar.getInstance();
			calendar.setTimeInMillis(saptahaDateOfDay);

			SaptahaPaliEvent event=new SaptahaPaliEvent();
			event.title=paliEvent.title;
			event.content=paliEvent.content;
			event.sdId=paliEvent.sdId;
			event.z=paliEvent.z;

			String time=paliEvent.to;
			// A time without a colon or with non-numeric parts throws here, and updateSaptahaPalis
			// skips that record.
			String[] t=time.split(":");
			int hour=Integer.parseInt(t[0]);
			int min= Integer.parseInt(t[1]);
			// times before 06:00 belong to the next calendar day
			if (((hour*60)+min)<6*60)
				calendar.add(Calendar.DAY_OF_YEAR,1);
			calendar.set(Calendar.MINUTE,min);
			calendar.set(Calendar.HOUR_OF_DAY,hour);
			event.to= calendar.getTimeInMillis();

			calendar=Calendar.getInstance();
			calendar.setTimeInMillis(saptahaDateOfDay);
			time=paliEvent.from;
			t=time.split(":");
			hour=Integer.parseInt(t[0]);
			min= Integer.parseInt(t[1]);
			if (((hour*60)+min)<6*60)
				calendar.add(Calendar.DAY_OF_YEAR,1);
			calendar.set(Calendar.MINUTE,min);
			calendar.set(Calendar.HOUR_OF_DAY,hour);
			event.from= calendar.getTimeInMillis();
			return event;
		}
		/**
		 * Converts each child into an event, keeps the reminder flag already stored for the same
		 * key, deletes events titled "d" and stores the rest in one batch. No list is posted from
		 * here.
		 */
		private void updateSaptahaPalis() {

			List<SaptahaPaliEvent> saptahaPaliEventList=new ArrayList<>();

			for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
				try {
					// A child that maps to null throws at once and lands in the outer catch, so it
					// is skipped.
					FirebaseSaptahaPaliEvent fbEvent = Objects.requireNonNull(snapshot.getValue(FirebaseSaptahaPaliEvent.class));
					SaptahaPaliEvent paliEvent=convertFirebaseToPaliEvent(fbEvent);
					try{
						paliEvent.paliId = Objects.requireNonNull(snapshot.getKey());
						paliEvent.lastModified=(Long) paliEvent.z;
						// A changed record keeps the reminder stored for it, which the server
						// does not hold.
						SaptahaPaliEvent stored = dao.getSaptahaPaliEvent(paliEvent.paliId);
						if (stored!=null) paliEvent.reminderEnabled=stored.reminderEnabled;


						if (paliEvent.title.equals("d")){
							dao.deleteSaptahaPaliEvent(paliEvent.paliId);

						}else {
							saptahaPaliEventList.add(paliEvent);
						}

					}catch (Exception e){
						e.printStackTrace();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Events from one snapshot are written in a single call. Nothing here posts the event
			// list again.
			if (saptahaPaliEventList.size()>0){
				dao.addSaptahaPalis(saptahaPaliEventList);
			}
		}

	}

	/**
	 * Posts the stored days first so observers have data before the network answers. It then sends
	 * two one-shot queries, one per Firebase path, each for records whose z is past the newest
	 * local value. With a newest stored z of 1500, startAt(1501) asks only for records with z of
	 * 1501 or more.
	 */
	private static class FetchLastUpdates extends AsyncTask<Void, Void, Void> {

		private final UserDao dao;
		private final MutableLiveData<List<SaptahaDay>> saptahaDayList;
		public FetchLastUpdates(UserDao dao, MutableLiveData<List<SaptahaDay>> saptahaDayList) {
			this.dao = dao;
			this.saptahaDayList = saptahaDayList;
		}

		@Override
		protected Void doInBackground(Void... voids) {

			loadAndPostDays(dao,saptahaDayList);

			long lastTime= dao.lastModifiedSaptahaDay();
			FirebaseDatabase database= FirebaseDatabase.getInstance();
			DatabaseReference saptahaReference=database.getReference(Constants.PATH_SAPTAHA_DAYS);
			Query query=saptahaReference.orderByChild("z").startAt(lastTime+1);
			query.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot snapshot) {
					// The Firebase callback starts a separate task so the database writes run off
					// the callback thread.
					new UpdateDbFromServer(dao,saptahaDayList,snapshot,Constants.UPDATE_TYPE_SAPTAHA_DAYS).execute();
				}

				// A cancelled or failed query is ignored, and the local data stays as it was.
				@Override
				public void onCancelled(DatabaseError error) {

				}
			});

			lastTime = dao.lastModifiedSaptahaPali();
			saptahaReference=database.getReference(Constants.PATH_SAPTAHA_PALIS);
			query=saptahaReference.orderByChild("z").startAt(lastTime+1);
			query.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot snapshot) {
					new UpdateDbFromServer(dao,saptahaDayList,snapshot,Constants.UPDATE_TYPE_SAPTAHA_PALIS).execute();
				}

				@Override
				public void onCancelled(DatabaseError error) {

				}
			});

			return null;
		}
	}

}
