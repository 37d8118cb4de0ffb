/*
 * Shows the exercise titles supplied by ExpandYourRangeActivity as rows with per-title practice
 * time, a star rating and a subtitle, and lets the user pick an exercise or preview one. Title
 * lists, playback flags, timers and preferences are static, so every adapter instance shares them;
 * filter() narrows the visible list, and the click handlers map a visible position back to an
 * index in the full array. Tapping a sample icon builds an exercise through
 * VoiceRangeExerciseManager, starts a thread that waits one second and plays its notes, and posts
 * stopRunnable to end it after SAMPLE_LENGTH_MS. stopSample and goBack undo the same pieces, and
 * goBack then hands control to the hosting ExpandYourRangeListActivity on the main thread.
 */
package com.jallerel.vtp.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jallerel.vtp.R;
import com.jallerel.vtp.managers.SoundManager;
import com.jallerel.vtp.managers.VoiceRangeExerciseManager;
import com.jallerel.vtp.models.Exercise;
import com.jallerel.vtp.models.Note;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ExpandYourRangeListAdapter extends BaseAdapter implements Filterable, SectionIndexer {
	/**
	 * Upper bound for one preview: stopRunnable is posted with this delay, so a sample whose notes
	 * run longer is cut off.
	 */
	private static final int SAMPLE_LENGTH_MS = 7000; // in MS

	/**
	 * Full, unfiltered titles; the constructor replaces this initial array with the activity's
	 * list.
	 */
	private static String[] rangeLevelTitles = new String[700];
	/**
	 * Titles currently shown, which getCount and getItem read; filter() rebuilds it from
	 * rangeLevelTitles.
	 */
	private static ArrayList<String> rangeLevelTitlesAL = new ArrayList<String>();
	private static int rangeLevelIdx = 0;
	private static String title = "";
	/**
	 * True while a search narrows the list; getView shows the sample icon on row 0 only when this
	 * is true.
	 */
	static boolean isSearchFilter = false;

	private static float dipBigTextSize = 24;
	private static float dipSmallTextSize = 18;
	private static float dipArtistBigTextSize = 20;
	private static float dipArtistSmallTextSize = 16;

	private LayoutInflater mInflater;
	private static SharedPreferences sharedPrefs = null;

	public static Thread pauseBeforePlayingSampleThread;
	/**
	 * Full-array index and visible position of the preview in progress, both -1 when none; getView
	 * marks the row at this position as playing.
	 */
	private static int idxOfSongSamplePlaying = -1;
	private static int positionOfSongSamplePlaying = -1;
	public static boolean isSamplePlaying = false;
	public static Handler sampleToStopHandler;

	/**
	 * Fade timers for the current staccato note; each new staccato note cancels all three before
	 * scheduling fresh ones.
	 */
	public static Timer staccatoTimer1;
	public static Timer staccatoTimer2;
	public static Timer staccatoTimer3;

	/**
	 * Maps each upper-cased first letter to the first index carrying it, and sections holds those
	 * letters sorted, for fast-scroll jumps.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;

	private Context context;
	private static SoundManager soundManager;
	private VoiceRangeExerciseManager voiceRangeExerciseManager;
	private HashMap<String, String> riffToArtistSongMap;

	public ListView listview;

	static class ViewHolder {
		ImageView sampleImage;
		TextView songRiffLine;
		TextView artistSongLine;
		RelativeLayout relativeLayout;
		ImageView starImage;
		TextView durationTextView;
		ImageView lockedImage;
	}

    /**
     * If the activity yields no titles, or any title is null, this calls goBack and returns early,
     * leaving the indexer and preferences fields unset.
     */
    public ExpandYourRangeListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		
		voiceRangeExerciseManager = VoiceRangeExerciseManager.getInstance(context);
		riffToArtistSongMap = voiceRangeExerciseManager.getRiffToArtistMap();

		rangeLevelTitles = ExpandYourRangeActivity.getExercises();
		if (rangeLevelTitles == null || rangeLevelTitles.length == 0) {
			goBack();
			return;
		}
		
		for (int i=0; i<rangeLevelTitles.length; i++) {
			if (rangeLevelTitles[i] == null) {
				goBack();
				return;
			}
		}

		rangeLevelTitlesAL = new ArrayList<String>(Arrays.asList(rangeLevelTitles));
		rangeLevelIdx = ExpandYourRangeActivity.getExerciseIdx(); // current active level

		// Only the first index per letter is kept, e.g. titles "All", "Arpeggio", "Bass" give A->0
		// and B->2.
		alphaIndexer = new HashMap<String, Integer>();
		String currentChar = null;
		for (int i = 0; i < rangeLevelTitles.length; i++) {
			currentChar = rangeLevelTitles[i].substring(0, 1).toUpperCase();
			if (!alphaIndexer.containsKey(currentChar)) {
				alphaIndexer.put(currentChar, i);
			}
		}

		Set<String> sectionLetters = alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		for (int i = 0; i < sectionList.size(); i++) {
			sections[i] = sectionList.get(i);
		}

		sharedPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    	soundManager = SoundManager.getInstance(context);
	}

	public int getCount() {
		return rangeLevelTitlesAL.size();
	}

	public Object getItem(int position) {
		return rangeLevelTitlesAL.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Rows are recycled through a ViewHolder kept in the view's tag, so every field of the holder
	 * is reset here for each position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		Log.v("RangeListAdapter", "getView position:" + position + " idx:" + rangeLevelIdx);

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.vocal_agility_adapter_item, parent, false);
			holder.sampleImage = convertView.findViewById(R.id.sampleImage);
			holder.starImage = convertView.findViewById(R.id.starImageView);

			holder.songRiffLine = convertView.findViewById(R.id.songRiffLine);
			holder.artistSongLine = convertView.findViewById(R.id.artistSongTextView);
			holder.relativeLayout = convertView.findViewById(R.id.lineItem);
			holder.durationTextView = convertView.findViewById(R.id.durationTextView);
			holder.lockedImage = convertView.findViewById(R.id.lockedImage);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		title = rangeLevelTitlesAL.get(position);

		if (title.length() >= 35) 
			holder.songRiffLine.setTextSize(dipSmallTextSize);
		else {
			holder.songRiffLine.setTextSize(dipBigTextSize);
			holder.songRiffLine.setTextSize(TypedValue.COMPLEX_UNIT_SP, dipBigTextSize);
			LayoutParams params = holder.songRiffLine.getLayoutParams();
			params.height = LayoutParams.WRAP_CONTENT;
			holder.songRiffLine.setLayoutParams(params);
		}

		holder.songRiffLine.setText(title);

		// Practice time is stored in milliseconds under "rangeexerciseDuration_" plus the title,
		// and defaults to 0 when absent.
		String preferenceName = "rangeexerciseDuration_" + title;
		long durationMS = sharedPrefs.getLong(preferenceName, 0);

		long durationSeconds = durationMS / 1000;
		long durationMinutes = durationSeconds / 60;
		long durationHours = durationMinutes / 60;
		long durationDays = durationHours / 24;

		// Worked example: 3,725,000 ms gives 3725 s, 62 min and 1 h, so the hours branch below
		// yields "1 hrs 2 mins 5s".
		String timeStr = durationMinutes%60 + " mins " + durationSeconds%60 + "s";
		if (durationDays >= 1) {
			timeStr = durationDays + " days " + durationHours%24 + " hrs " + durationMinutes%60 + " mins " + durationSeconds%60 + "s";
		}
		else if (durationHours >= 1) {
			timeStr = durationHours%24 + " hrs " + durationMinutes%60 + " mins " + durationSeconds%60 + "s";
		}

		if ("All".equals(title) || "My Vocal Workout".equals(title))
			timeStr = ""; // any duration here not needed
		holder.durationTextView.setText(timeStr);
		if ("All".equals(title) || "My Vocal Workout".equals(title))
			holder.starImage.setVisibility(View.INVISIBLE);
		else {
			holder.starImage.setVisibility(View.VISIBLE);
			// Star thresholds are 24 hours, 1 hour and 5 minutes of practice.
			if (durationMS >= 86400000L)
				holder.starImage.setImageResource(R.drawable.three_star);
			else if (durationMS >= 3600000L)
				holder.starImage.setImageResource(R.drawable.two_star);
			else if (durationMS >= 300000L)
				holder.starImage.setImageResource(R.drawable.one_star);
			else
				holder.starImage.setImageResource(R.drawable.no_star);
		}
		sharedPrefs.getInt("rangeexercise_" + title, 1);

		holder.relativeLayout.setBackgroundResource(R.drawable.gradient);
		holder.songRiffLine.setTextColor(Color.parseColor("#FFFFFF"));
		String artistAndSong = "";
		// A title missing from the riff map yields a null subtitle, which the length check below
		// tolerates.
		if ("All".equals(title))
			artistAndSong = "A routine workout with all exercises";
		else if ("My Riff".equals(title))
			artistAndSong = "";
		else if ("My Vocal Workout".equals(title))
			artistAndSong = "A routine workout of your favourite exercises";
		else
			artistAndSong = riffToArtistSongMap.get(title);
		if (artistAndSong != null && artistAndSong.length() >= 35) 
			holder.artistSongLine.setTextSize(dipArtistSmallTextSize);
		else
			holder.artistSongLine.setTextSize(dipArtistBigTextSize);
		holder.artistSongLine.setText(artistAndSong);

		holder.lockedImage.setVisibility(View.INVISIBLE);
		
		// The playing icon follows the position, not the title, so it stays on the same row slot
		// until playback state is cleared.
		if (position == positionOfSongSamplePlaying) {
			holder.sampleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sample_playing));
		}
		else {
			holder.sampleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sample));
		}
		holder.sampleImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("jallerel", "Sample pressed position:" + position);
				int idxOfLoop;
				// Equal lengths are taken to mean no filter; otherwise the first case-insensitive
				// match in the full array is used, falling back to 0 if none matches.
				if (rangeLevelTitles.length == rangeLevelTitlesAL.size()) {	// no filter applied
					idxOfLoop = position;
					isSearchFilter = false;
					Log.v("jallerel", "Sample Filter not on idxOfLoop:" + idxOfLoop);
				}
				else {
					if (position >= rangeLevelTitlesAL.size()) {
						goBack();
						return;
					}
					String title = rangeLevelTitlesAL.get(position);
					idxOfLoop = 0;
					for (int i=0; i<rangeLevelTitles.length; i++) {
						if (title.equalsIgnoreCase(rangeLevelTitles[i])) {
							isSearchFilter = true;
							idxOfLoop = i;
							Log.v("jallerel", "Sample Searched idxOfLoop:" + idxOfLoop);
							break;
						}
					}
				}

				// Any current preview is stopped first, including the sound, the pending stop and
				// a thread still in its one-second wait, so tapping the playing sample again only
				// stops it.
				isSamplePlaying = false;
				if (soundManager != null)
					soundManager.stopSounds();
				if (sampleToStopHandler != null) {
					sampleToStopHandler.removeCallbacks(stopRunnable);
					sampleToStopHandler.removeCallbacksAndMessages(null);
				}
				if (pauseBeforePlayingSampleThread != null)
					pauseBeforePlayingSampleThread.interrupt();
				if (idxOfLoop != idxOfSongSamplePlaying) {
					idxOfSongSamplePlaying = idxOfLoop;
					positionOfSongSamplePlaying = position;
					Exercise sampledExercise = null;
					try {
						// Index 38 ends the click without building an exercise. Otherwise, if
						// building fails, it is retried once with 6 in place of 21, and a second
						// failure or a null exercise ends the click without playing anything.
						if (idxOfSongSamplePlaying != 38)
							sampledExercise = voiceRangeExerciseManager.getExercise(position, rangeLevelTitlesAL,
							21, 6, 38, 2, 0);
						else
							return;
					} catch (Exception e) {
						Log.v("jallerel", "Exception caught gettingExercise:" + e.getMessage());

						try {
							sampledExercise = voiceRangeExerciseManager.getExercise(position, rangeLevelTitlesAL,
							6, 6, 38, 2, 0);
						}
						catch (Exception e1) {
							Log.v("jallerel", "Exception caught gettingExercise:" + e1.getMessage());
							return;
						}
					}
					if (sampledExercise == null)
						return;

					final List<Note> notes = sampledExercise.getExerciseNotes();
					// The one-second wait lets a quick second tap or stopRunnable interrupt the
					// thread before any note sounds; after playback the thread clears the flag and
					// silences the sound manager.
					pauseBeforePlayingSampleThread = new Thread() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								return; // stopped before it began
							}
							isSamplePlaying = true;
							playSampleSong(notes);
							isSamplePlaying = false;
							if (soundManager != null)
								soundManager.stopSounds();
						}						
					};
					pauseBeforePlayingSampleThread.start();
					// The handler is created on the click's thread, the UI thread, so stopRunnable
					// later runs there as well.
					sampleToStopHandler = new Handler();
					sampleToStopHandler.postDelayed(stopRunnable, SAMPLE_LENGTH_MS);
				}
				else {
					// Tapping the sample that is already playing leaves only the stop steps above
					// in effect and clears the markers.
					idxOfSongSamplePlaying = -1;
					positionOfSongSamplePlaying = -1;
				}
				// Redraws the rows so the playing icon moves or disappears.
				notifyDataSetChanged();
			}
		});

		// No sample icon for full-list index 38, nor on the first row when no search filter is active.
		if (Arrays.asList(rangeLevelTitles).indexOf(title) == 38 || (!isSearchFilter && position == 0))
			holder.sampleImage.setVisibility(View.INVISIBLE);
		else
			holder.sampleImage.setVisibility(View.VISIBLE);

		// Stores the chosen exercise's full-array index in the activity, then leaves through
		// goBack; with a filter active and titles that differ only in case, the last match wins.
		convertView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String exerciseName;
				if (rangeLevelTitles.length == rangeLevelTitlesAL.size()) {	// no filter applied
					
					ExpandYourRangeActivity.setExerciseIdx(position);
				}
				else {
					exerciseName = rangeLevelTitlesAL.get(position);
					for (int i=0; i<rangeLevelTitles.length; i++) {
						if (exerciseName.equalsIgnoreCase(rangeLevelTitles[i])) {
							ExpandYourRangeActivity.setExerciseIdx(i);
						}
					}
				}
				goBack();
			}
		});

		return convertView;
	}

	/**
	 * Resets all preview state; it runs on the UI handler after SAMPLE_LENGTH_MS, or directly from
	 * stopSample and goBack.
	 */
	private Runnable stopRunnable = new Runnable() {
		public void run() {
			if (pauseBeforePlayingSampleThread != null)
				pauseBeforePlayingSampleThread.interrupt();
			isSamplePlaying = false;
			if (soundManager != null)
				soundManager.stopSounds();
			
			idxOfSongSamplePlaying = -1;
			positionOfSongSamplePlaying = -1;
			notifyDataSetChanged();
		}
	};

	public Filter getFilter() {
		return null;
	}

	/**
	 * An out-of-range section falls back to section 0, which needs sections to be non-empty.
	 */
	public int getPositionForSection(int section) {
		if (section >= sections.length) {
			Log.v("SongListAdapter", "Defensive programming sections.length:" + sections.length + " section:" +section);
			section = 0;
		}

		return alphaIndexer.get(sections[section]);	
	}

	public int getSectionForPosition(int position) {
		return 1;
	}

	public Object[] getSections() {
		return sections;
	}

	/**
	 * Matching is a case-insensitive substring test in the default locale, keeping the full
	 * array's order, e.g. "arp" keeps every title containing "Arp" or "arp".
	 */
	public void filter(String charText) {
		Log.v("RangeListAdapter", "filter charText:" + charText);
		charText = charText.toLowerCase(Locale.getDefault());
		rangeLevelTitlesAL.clear();
        if (charText.length() != 0) {
        	for (int i=0; i<rangeLevelTitles.length; i++) {
    			if (rangeLevelTitles[i].toLowerCase(Locale.getDefault()).contains(charText)) {
    				rangeLevelTitlesAL.add(rangeLevelTitles[i]);
    			}
    		}
        	isSearchFilter = true;
        }
        else {
    		// A new list is built here because the earlier clear emptied the old one.
    		rangeLevelTitlesAL = new ArrayList<String>(Arrays.asList(rangeLevelTitles));
        	isSearchFilter = false;
        }
		notifyDataSetChanged();
	}

	/**
	 * Stops any preview at once, then leaves after a short delay.
	 */
	public void goBack() {
		isSamplePlaying = false;
		if (soundManager != null)
			soundManager.stopSounds();
		if (sampleToStopHandler != null) {
			sampleToStopHandler.removeCallbacks(stopRunnable);
			sampleToStopHandler.removeCallbacksAndMessages(null);
			stopRunnable.run();
		}

		// Waits 500 ms on a background thread, then posts to the main looper; the cast requires
		// the adapter's context to be an ExpandYourRangeListActivity, and an interrupt only logs
		// before continuing.
		Thread t1 = new Thread() {
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						((ExpandYourRangeListActivity) context).goBack();
					}
				});
			}
		};
		t1.start();
	}

	/**
	 * Same stopping steps as goBack without leaving; stopRunnable runs only if a preview handler
	 * has been created.
	 */
	public void stopSample() {
		isSamplePlaying = false;
		if (soundManager != null)
			soundManager.stopSounds();
		if (sampleToStopHandler != null) {
			sampleToStopHandler.removeCallbacks(stopRunnable);
			sampleToStopHandler.removeCallbacksAndMessages(null);
			stopRunnable.run();
		}
	}
	
	/**
	 * Runs on the pause thread and returns when the notes are done or isSamplePlaying turns false.
	 */
	private void playSampleSong(List<Note> notes) {
    	Log.v("jallerel", "playSampleSong called isSamplePlaying:" + isSamplePlaying);

		// Wait for current exercise to end
    	while (ExpandYourRangeActivity.isPlaying) {
    		// Keeps requesting a stop and silencing sounds until the activity clears isPlaying, so
    		// the preview never overlaps an exercise.
    		ExpandYourRangeActivity.isStopDesired = true;
    		 if (soundManager != null)
    				soundManager.stopSounds();
    	}

    	int position;
    	// Checked before each note, so stopRunnable or a new tap ends the loop between notes.
    	for (int idx=1; idx<=notes.size() && isSamplePlaying; idx++) {
    		Note note = notes.get(idx-1);
    		position = soundManager.getNotePosition(note);

    		// play the note at full volume, not multitouch
    		soundManager.playSound(position, 1.0f, false);

			// Fades to 0.7, 0.5 and 0.3 at 0, 100 and 200 ms; cancelling the older timers keeps an
			// earlier note's fade from landing on this one.
			if (note != null && note.isStaccato()) {
				if (staccatoTimer1 != null)
					staccatoTimer1.cancel();
				if (staccatoTimer2 != null)
					staccatoTimer2.cancel();
				if (staccatoTimer3 != null)
					staccatoTimer3.cancel();
				staccatoTimer1 = new Timer();
				staccatoTimer1.schedule(new TimerTask() {
					@Override
					public void run() {
						soundManager.staccatoFade(0.7f);
					}
				}, 0);
				staccatoTimer2 = new Timer();
				staccatoTimer2.schedule(new TimerTask() {
					@Override
					public void run() {
						soundManager.staccatoFade(0.5f);
					}
				}, 100);
				staccatoTimer3 = new Timer();
				staccatoTimer3.schedule(new TimerTask() {
					@Override
					public void run() {
						soundManager.staccatoFade(0.3f);
					}
				}, 200);
			}

			try {
				// Each note's time is split 60/40 with a stop check between, e.g. a 500 ms note
				// waits 300 ms, checks, then waits 200 ms; an interrupt only cuts the current wait
				// short.
				Thread.sleep((long) (0.6f*note.getDurationMS()));
			} catch (InterruptedException e) {
			}

			if (!isSamplePlaying) {
				break;
			}

			// sleep for 40% of the duration
			try {
				Thread.sleep((long) (0.4f*note.getDurationMS()));
			} catch (InterruptedException e) {
			}
    	}
	}
}
