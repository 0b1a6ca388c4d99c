/*
 * Turns joystick moves into tripod movement commands and times how long each pan and tilt
 * direction is held. onJoystickMove maps each joystick direction to a tripod code and starts or
 * stops four static stopwatches. It hands the code to a background worker through a one-slot
 * queue; the worker is started in onResume, interrupted in onPause, and calls Tripod.moveTripod
 * for each code it takes. The speed seek bar sets the tripod speed when a drag ends, and any
 * change to its progress resets the timers. Static getters expose the elapsed times.
 */
package com.jalvebex.gui.fragments;

import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jalvebex.app.shell.StateChangedEvent;
import com.jalvebex.bridge.Tripod;
import com.jalvebex.event.FlagHolder;
import com.jalvebex.gui.joystick.JoystickView;
import com.jalvebex.ptp.Resources;
import com.jalvebex.ptp.Resources.Id;
import com.jalvebex.util.Stopwatch;

import java.util.concurrent.LinkedBlockingQueue;

import org.greenrobot.eventbus.EventBus;

public class TripodFragment extends Fragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, JoystickView.OnJoystickMoveListener, Runnable
{
	protected static final String TAG = TripodFragment.class.getName();
	private Button advancedButton;
	private JoystickView joystick;
	/**
	 * Last tripod code queued. It starts at 0, so a centred report before any movement queues
	 * nothing.
	 */
	private int lastDirection;
	private LinkedBlockingQueue<Integer> commandQueue;
	private Thread worker;
	private SeekBar speedBar;
	private int lastSpeed;
	/**
	 * Static, so the four stopwatches are shared by every instance and readable through the static
	 * getters without a fragment.
	 */
	private static Stopwatch panLeftTimer = new Stopwatch();
	private static Stopwatch panRightTimer = new Stopwatch();
	private static Stopwatch tiltUpTimer = new Stopwatch();
	private static Stopwatch tiltDownTimer = new Stopwatch();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		return inflater.inflate(Resources.Layout.tripod_fragment, container, false);
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		joystick = (JoystickView)view.findViewById(Id.joystickView);
		// Capacity one, so the worker only ever sees the newest command; onJoystickMove removes a
		// pending one before offering.
		commandQueue = new LinkedBlockingQueue<Integer>(1);
		advancedButton = (Button)view.findViewById(Id.buttonShowAdvancedTripodConrol);
		speedBar = (SeekBar)view.findViewById(Id.seekBar);
		speedBar.setOnSeekBarChangeListener(this);
		advancedButton.setOnClickListener(this);
		// The joystick repeats move reports every 100 ms while it is held, so onJoystickMove runs
		// repeatedly for one held direction.
		joystick.setOnJoystickMoveListener(this, 100);
		Tripod.setTripodSpeed((short)512);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A new thread is built on every resume because a Thread cannot be started again after its
		// run returns.
		worker = new Thread(this);
		worker.start();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// The interrupt makes the blocked take() throw InterruptedException, which ends the run
		// loop.
		if (!worker.isInterrupted())
			worker.interrupt();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
		// Any progress change, including the revert at 103, zeroes all four timers and posts a
		// state change.
		resetTimers();
		EventBus.getDefault().post(new StateChangedEvent());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) 
	{
		// Kept so that a failed speed change can restore the bar.
		lastSpeed = seekBar.getProgress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) 
	{
		// The speed is sent only when the drag ends, not on every step, and the progress is cast
		// to short.
		if (!Tripod.setTripodSpeed((short)seekBar.getProgress()))
		{
			Toast.makeText(getActivity(), "Failed to set tripod speed", Toast.LENGTH_SHORT).show();
			seekBar.setProgress(lastSpeed);	// set back to previous value because the call failed
		}
	}
	
	@Override
	public void run() 
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		boolean keepLooping = true;
		while (keepLooping)
		{
			try
			{
				// Blocks until a code arrives. Each code is sent once, and a failure is only
				// logged.
				int dir = commandQueue.take();
				if (!Tripod.moveTripod(dir))
					Log.e("Tripod", "Could not move tripod in direction " + Tripod.directionName(dir));
			}
			catch (InterruptedException e)
			{
		      keepLooping = false;
		    }
		}
	}
	
	@Override
	public void onJoystickMove(int angle, int power, int direction)
	{
		// Stays 0 for the centre position and for direction 0 or an unknown direction, so those
		// cases queue code 0.
		int tripodCode = 0;
		// The joystick's power is 100 × distance / outer radius, so below 20 means the knob is
		// within a fifth of the radius from the centre.
		if (power < 20)	// this is the center position
		{
			stopTimer(panLeftTimer);
			stopTimer(panRightTimer);
			stopTimer(tiltUpTimer);
			stopTimer(tiltDownTimer);
		}
		else
		{
			// Each case picks a code and runs the timers of only those axes that the direction
			// includes. For example, direction 2 runs panLeft and tiltDown together and stops the
			// other two.
			switch (direction)
			{
			case 1:
				tripodCode = 8;
				stopTimer(panLeftTimer);
				stopTimer(panRightTimer);
				stopTimer(tiltUpTimer);
				startTimer(tiltDownTimer);
				break;
			case 2:
				tripodCode = 9;
				startTimer(panLeftTimer);
				stopTimer(panRightTimer);
				stopTimer(tiltUpTimer);
				startTimer(tiltDownTimer);
				break;
			case 3:
				tripodCode = 1;
				// start pan timer
				startTimer(panLeftTimer);
				stopTimer(panRightTimer);
				// stop up and down timers
				stopTimer(tiltUpTimer);
				stopTimer(tiltDownTimer);
				break;
			case 4:
				tripodCode = 5;
				startTimer(panLeftTimer);
				stopTimer(panRightTimer);
				startTimer(tiltUpTimer);
				stopTimer(tiltDownTimer);
				break;
			case 5:
				tripodCode = 4;
				stopTimer(panLeftTimer);
				stopTimer(panRightTimer);
				startTimer(tiltUpTimer);
				stopTimer(tiltDownTimer);
				break;
			case 6:
				tripodCode = 6;
				stopTimer(panLeftTimer);
				startTimer(panRightTimer);
				startTimer(tiltUpTimer);
				stopTimer(tiltDownTimer);
				break;
			case 7:
				tripodCode = 2;
				// start pan timer
				stopTimer(panLeftTimer);
				startTimer(panRightTimer);
				// stop up and down timers
				stopTimer(tiltUpTimer);
				stopTimer(tiltDownTimer);
				break;
			case 8:
				tripodCode = 10;
				stopTimer(panLeftTimer);
				startTimer(panRightTimer);
				stopTimer(tiltUpTimer);
				startTimer(tiltDownTimer);
				break;

			case 0:
			default:
				stopTimer(panLeftTimer);
				stopTimer(panRightTimer);
				stopTimer(tiltUpTimer);
				stopTimer(tiltDownTimer);
				break;
			}
		}

		// Only a change of code is queued, so repeated 100 ms reports of the same direction do not
		// resend it to the tripod.
		if (lastDirection != tripodCode)
		{
			// keep only the latest command in the queue
			if (!commandQueue.isEmpty())
				try { commandQueue.remove(); } catch (Exception e) { }
			commandQueue.offer(tripodCode);
			EventBus.getDefault().post(new StateChangedEvent());
			lastDirection = tripodCode;
		}
		else
			EventBus.getDefault().post(new StateChangedEvent());
	}

	private void stopTimer(Stopwatch timer)
	{
		// Checks isRunning first, so repeated reports never call stop on a watch that is already
		// stopped.
		if (timer.isRunning())
			timer.stop();
	}

	private void startTimer(Stopwatch timer)
	{
		// Likewise, a running watch is not started again on every repeated report.
		if (!timer.isRunning())
			timer.start();
	}

	/**
	 * Called from onProgressChanged. It is also public and static for callers outside the
	 * fragment.
	 */
	public static void resetTimers()
	{
		panLeftTimer.reset();
		panRightTimer.reset();
		tiltUpTimer.reset();
		tiltDownTimer.reset();
	}

	public static long getPanLeftTime()
	{
		return panLeftTimer.getElapsedMillis();
	}

	public static long getPanRightTime()
	{
		return panRightTimer.getElapsedMillis();
	}

	public static long getTiltUpTime()
	{
		return tiltUpTimer.getElapsedMillis();
	}

	public static long getTiltDownTime()
	{
		return tiltDownTimer.getElapsedMillis();
	}

	@Override
	public void onClick(View view) 
	{
		// A single listener serves this fragment's clicks, so the view id selects the action.
		if (view.getId() == Id.buttonShowAdvancedTripodConrol)
			openAdvancedControls();
	}

	private void openAdvancedControls()
	{
		// Posts a FlagHolder carrying true; its subscribers decide what to show.
		EventBus.getDefault().post(new FlagHolder(true));
	}
}
