/*
 * Builds an expandable settings list for a shoot-move-shoot tripod sequence, optional bulb
 * ramping, and two tool rows, then starts the sequence from the values entered. Each row is a
 * SettingItem subclass whose callbacks write into this fragment's fields. startSequence reads
 * those fields when the start button is pressed. The three sections are found again by fixed
 * index, so their order in buildSections is relied on elsewhere. Event-bus subscriptions, active
 * only while the fragment is resumed, enable the start button and the bulb switch and refresh the
 * position row.
 */
package com.jalvebex.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvebex.app.shell.StateChangedEvent;
import com.jalvebex.bridge.BulbStateMonitor;
import com.jalvebex.bridge.Tripod;
import com.jalvebex.event.FlagHolder;
import com.jalvebex.event.FlagPair;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.ptp.Resources;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdvancedTripodFragment extends Fragment implements View.OnClickListener
{
	/**
	 * ConnectedFragment adds this fragment and finds it again under this tag.
	 */
	public static String TAG = AdvancedTripodFragment.class.getName();

	private ExpandableListView listView;
	private RelativeLayout footer;
	/**
	 * Index 0 is shoot, 1 is bulb ramping and 2 is tools; updateBulbSwitch, refreshPosition and
	 * the shot-count callback read rows through these indexes.
	 */
	private ArrayList<Pair<String,List<SettingItem>>> sections;
	private Button startButton;

	/**
	 * These hold the last values the row callbacks accepted, and startSequence reads them.
	 * moveDirection keeps "NONE" until the spinner reports a choice.
	 */
	int numShots = 0;
	int shotDelay = 0;
	String moveDirection = "NONE";
	int moveDuration = 0;
	boolean bulbRamping;
	int initialDuration;

	int evChange;
	int maxDuration;
	
	private static String[] DIRECTIONS = new String[] { "Up", "Right", "Down", "Left" };
	/**
	 * With rounding UP, 1.23 seconds formats as "1.3 s", so a nonzero offset never shows as "0.0
	 * s".
	 */
	private static DecimalFormat DURATION_FORMAT = new DecimalFormat("0.0 s");
	static {
		DURATION_FORMAT.setRoundingMode(RoundingMode.UP);
	}
	
	private boolean bulbUnavailable = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    View v = inflater.inflate(Resources.Layout.advanced_tripod_fragment, container, false);
	    listView = (ExpandableListView)v.findViewById(Resources.Id.expandableListViewTripod);
	    
	    // The sections must exist before the adapter is set, because row callbacks fired by the
	    // list index into them.
	    sections = buildSections();
	    CaptureOptionsAdapter adapter = new CaptureOptionsAdapter(getActivity(), sections);
	    listView.setAdapter(adapter);
	    
		footer = (RelativeLayout)v.findViewById(Resources.Id.footer);
		
		Button hideButton = (Button)footer.findViewById(Resources.Id.buttonHide);
		hideButton.setOnClickListener(this);
		
		startButton = (Button)footer.findViewById(Resources.Id.buttonStart);
		startButton.setOnClickListener(this);
		
		DURATION_FORMAT = new DecimalFormat("0.0 s");
		DURATION_FORMAT.setRoundingMode(RoundingMode.UP);
		
		BulbStateMonitor.init();
		
	    return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Sticky LiveViewEvent and FlagPair values are delivered again on each registration, so
		// the button and switch catch up after a pause.
		bus.register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		bus.unregister(this);
	}

	private ArrayList<Pair<String,List<SettingItem>>> buildSections() {
		ArrayList<Pair<String,List<SettingItem>>> sections = new ArrayList<Pair<String,List<SettingItem>>>();
		
		// Changing this order breaks every fixed sections.get(n) lookup in this class.
		sections.add(Pair.create("Shoot Move Shoot", shootItems()));
		sections.add(Pair.create("Bulb Ramping", bulbItems()));
		sections.add(Pair.create("Tools", toolsItems()));
		
		return sections;
	}
	
	private List<SettingItem> toolsItems()
	{
		ArrayList<SettingItem> list = new ArrayList<SettingItem>();
		list.add(new SettingItem(Resources.Layout.fps_duration_layout, "Duration at 25fps: 00:00", CaptureOptionsAdapter.ItemType.None, null, ""));
		// The title is computed once here; later changes come only through refreshPosition.
		SettingItem locationItem = new SettingItem(Resources.Layout.tripod_tracker_layout, describePosition(), CaptureOptionsAdapter.ItemType.Button, null, "") {
			@Override
			public void onPrimaryAction()
			{
				// The timers are reset before the title is rebuilt, so the row then shows the
				// zeroed offsets.
				TripodFragment.resetTimers();
				refreshPosition();
			}
			@Override
			public void onSecondaryAction()
			{
				refreshPosition();
			}
		};
		list.add(locationItem);
		
		return list;
	}

	private List<SettingItem> bulbItems()
	{
		ArrayList<SettingItem> list = new ArrayList<SettingItem>();
		SettingItem ramping = new SettingItem(Resources.Layout.switch_list_item, "Bulb Ramping", CaptureOptionsAdapter.ItemType.Switch, Boolean.valueOf(false), "") {
			@Override
			public void onSwitchChanged(boolean checked)
			{
				bulbRamping = checked;
			}
			@Override
			public void onRelatedItemChanged(SettingItem item)
			{
				// Reads the monitor's current state instead of a FlagPair; the switch is enabled
				// only when bulb is both available and selected.
				updateBulbSwitch(BulbStateMonitor.isBulbAvailable() && BulbStateMonitor.isBulbMode());
			}
		};
		list.add(ramping);
		SettingItem duration = new SettingItem(Resources.Layout.numeric_list_item, "Initial Duration", CaptureOptionsAdapter.ItemType.EditText, "0", "Enter the initial bulb duration in milliseconds") {
			@Override
			public void onTextChanged(String text)
			{
				// Empty text keeps the previous value. Text that parseInt rejects, including
				// numbers beyond int range, sets the field to 0, so later validation catches it.
				if (text==null || text.equals(""))
					return;
				
				try {
					initialDuration = Integer.parseInt(text);
				}
				catch(Exception e)
				{
					initialDuration = 0;
				}
			}
		};
		list.add(duration);
		SettingItem evChangeItem = new SettingItem(Resources.Layout.numeric_list_item, "EV Change", CaptureOptionsAdapter.ItemType.EditText, "0", "Enter the desired exposure value change over the ramp") {
			@Override
			public void onTextChanged(String text)
			{
				if (text==null || text.equals(""))
					return;
				
				try {
					evChange = Integer.parseInt(text);
				}
				catch(Exception e)
				{
					evChange = 0;
				}
			}
		};
		list.add(evChangeItem);
		SettingItem maxDurationItem = new SettingItem(Resources.Layout.numeric_list_item, "Max Duration", CaptureOptionsAdapter.ItemType.EditText, "0", "Enter the maximum bulb duration to not be exceeded") {
			@Override
			public void onTextChanged(String text)
			{
				if (text==null || text.equals(""))
					return;
				
				try {
					maxDuration = Integer.parseInt(text);
				}
				catch(Exception e)
				{
					maxDuration = 0;
				}
			}
		};
		list.add(maxDurationItem);
		return list;
	}

	private List<SettingItem> shootItems()
	{
		ArrayList<SettingItem> list = new ArrayList<SettingItem>();
		SettingItem numShotsItem = new SettingItem(Resources.Layout.numeric_list_item, "Num Shots", CaptureOptionsAdapter.ItemType.EditText, "0", "Enter the number of total shots") {
			@Override
			public void onTextChanged(String text)
			{
				if (text==null || text.equals(""))
					return;
				
				try {
					numShots = Integer.parseInt(text);
				}
				catch(Exception e)
				{
					numShots = 0;
				}
				
				// The first tools row shows the clip length. Its text is written straight into the
				// view when that row has been built; otherwise it is stored as the title for
				// later.
				SettingItem fpsItem = sections.get(2).second.get(0);
				if (fpsItem.view != null)
				{
					TextView durationView = (TextView)fpsItem.view.findViewById(Resources.Id.textView);
					// Integer division gives whole seconds of video: 1510 shots is 60 seconds and
					// shows "01:00".
					durationView.setText("Duration at 25fps: " + formatDuration(numShots/25));
				}
				else
				{
					fpsItem.setTitle("Duration at 25fps: " +  formatDuration(numShots/25));
				}
			}
		};
		list.add(numShotsItem);
		SettingItem shotDelayItem = new SettingItem(Resources.Layout.numeric_list_item, "Shot Delay (s)", CaptureOptionsAdapter.ItemType.EditText, "0", "Enter the delay between shots in seconds") {
			@Override
			public void onTextChanged(String text)
			{
				if (text==null || text.equals(""))
					return;
				
				try {
					shotDelay = Integer.parseInt(text);
				}
				catch(Exception e)
				{
					shotDelay = 0;
				}
			}
		};
		list.add(shotDelayItem);
		// The spinner lists DIRECTIONS, and its chosen label is passed later to
		// Tripod.directionCode.
		ArrayAdapter<String> directionsAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, DIRECTIONS);
		directionsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		SettingItem directionItem = new SettingItem(Resources.Layout.spinner_list_item, "Move Direction", CaptureOptionsAdapter.ItemType.Spinner, directionsAdapter, "") {
			@Override
			public void onSpinnerChanged(String item)
			{
				moveDirection = item;
			}
		};
		list.add(directionItem);
		SettingItem moveDurationItem = new SettingItem(Resources.Layout.numeric_list_item, "Move Duration (ms)", CaptureOptionsAdapter.ItemType.EditText, "0", "Enter the tripod motion duration between each shot in milliseconds") {
			@Override
			public void onTextChanged(String text)
			{
				if (text==null || text.equals(""))
					return;
				
				try {
					moveDuration = Integer.parseInt(text);
				}
				catch(Exception e)
				{
					moveDuration = 0;
				}
			}
		};
		list.add(moveDurationItem);
		
		return list;
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == Resources.Id.buttonHide)
		{
			requestHide();
		}
		else if (view.getId() == Resources.Id.buttonStart)
		{
			startSequence();
		}
	}
	
	@Subscribe(sticky=true, threadMode = ThreadMode.MAIN)
	public void onEvent(LiveViewEvent liveViewEvent) {
		// Requests are ignored; only reported states count. Starting is blocked while live view is
		// on.
		if (liveViewEvent.isRequest())
			return;
		
		startButton.setEnabled(!liveViewEvent.isEnabled());
	}
	
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onEvent(FlagPair pair)
	{
		// On tablets this fragment stays hidden until a FlagHolder shows it, so hidden instances
		// skip the update.
		if (isVisible())
		{
			updateBulbSwitch(pair.bulbAvailable && pair.bulbMode);
		}
	}

	public void updateBulbSwitch(boolean available)
	{
		// The bulb switch row's view is looked up through fixed indexes. Until its group is first
		// expanded the row has no view; building it applies the state then.
		View view = sections.get(1).second.get(0).view;
		if (view == null)
			return;
		Switch bulbSwitch = (Switch)view.findViewById(Resources.Id.switch1);
		bulbSwitch.setEnabled(available);
		if (!available)
			bulbSwitch.setChecked(false);
	}
	
	private void startSequence()
	{
		//make toast for invalids
		if (numShots <= 0)
		{
			Toast.makeText(getActivity(), "Please enter a valid number of shots", Toast.LENGTH_SHORT).show();
			return;
		}
		if (shotDelay <= 0)
		{
			Toast.makeText(getActivity(), "Please enter a valid shot delay in seconds", Toast.LENGTH_SHORT).show();
			return;
		}
		if (moveDuration < 0)
		{
			Toast.makeText(getActivity(), "Please enter a valid move duration in microseconds", Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (bulbRamping)
		{
			if (initialDuration <= 0)
			{
				Toast.makeText(getActivity(), "Please enter a valid initial bulb duration in milliseconds", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the initial duration is checked here; maxDuration and evChange are passed as
			// entered, zero included.
			Tripod.postMovementEvent(numShots, Tripod.directionCode(moveDirection), moveDuration, shotDelay, initialDuration, maxDuration, evChange, 0);
		}
		else
		{
			if (!bulbUnavailable)
			{
				Tripod.postTripodEvent(numShots, Tripod.directionCode(moveDirection), moveDuration, shotDelay);
			}
		}
	}
	
	private String describePosition()
	{
		// Pan-left minus pan-right time: 3000 ms left and 1000 ms right gives 2000, shown as "2.0
		// s Up".
		long vertical = TripodFragment.getPanLeftTime() + TripodFragment.getPanRightTime()*-1;
		long horizontal = TripodFragment.getTiltDownTime() + TripodFragment.getTiltUpTime()*-1;

		// A net offset of zero takes the second label, " Down" or " Left".
		String v = vertical > 0 ? " Up" : " Down";
		String h = horizontal > 0 ? " Right" : " Left";
		
		String vertStr = DURATION_FORMAT.format(Math.abs(vertical/1000.0)) + v;
		String horizStr = DURATION_FORMAT.format(Math.abs(horizontal/1000.0)) + h;
		
		return horizStr + " - " + vertStr;
	}
	
	private static final EventBus bus = EventBus.getDefault();

	private String formatDuration(int min)
	{
		// The argument is in seconds, and any whole hours drop out: 3700 shows "01:40".
		return String.format("%02d:%02d", (min%3600)/60, min%60);
	}
	
	private void requestHide()
	{
		// ConnectedFragment answers a false flag on tablets by hiding this fragment and showing
		// the properties pane.
		bus.post(new FlagHolder(false));
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(StateChangedEvent event)
	{
		// This handler is not sticky, so only state changes posted while the fragment is resumed
		// refresh the title.
		refreshPosition();
	}
	
	private void refreshPosition()
	{
		// The second tools row is the position row.
		SettingItem item = sections.get(2).second.get(1);
		item.setTitle(describePosition());
	}
}
