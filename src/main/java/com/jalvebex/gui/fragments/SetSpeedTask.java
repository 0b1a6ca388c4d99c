package com.jalvebex.gui.fragments;

import android.widget.SeekBar;

import com.jalvebex.event.SettingEntry;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.util.ProgressTask;

/**
 * Background task that sends the seek bar position to the StackShot as its speed.
 */
class SetSpeedTask extends ProgressTask {
  final StackShotFragment owner;
  final SeekBar seekBar;

  SetSpeedTask(StackShotFragment owner, SeekBar seekBar) {
    super();
    this.owner = owner;
    this.seekBar = seekBar;
  }

  @Override
  protected Object doInBackground(Object[] objects) {
    // Callers execute with new Void[0], so this array cast holds.
    return computeSpeed((Void[]) objects);
  }

  @Override
  protected void onPostExecute(Object result) {
    onSpeedSet((Integer) result);
  }

  protected Integer computeSpeed(Void... params) {
    // Progress is scaled by 1/100, so progress 50 is sent as 0.5.
    return PtpLibrary.INSTANCE.StackShot_SetSpeed((float) seekBar.getProgress() / 100.0f);
  }

  protected void onSpeedSet(Integer result) {
    hideProgress();
    // Any return other than 1 counts as a failure.
    if (result != 1) {
      owner.eventBus.post(new SettingEntry("Failed to set StackShot speed", null, MessageHelper.Severity.ERROR, false));
    }
  }
}
