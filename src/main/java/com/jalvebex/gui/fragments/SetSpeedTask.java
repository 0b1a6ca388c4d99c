/*
 * Sends the speed chosen on a seek bar to the StackShot rail in the background and reports a
 * failure through the owner fragment's EventBus.
 */
package com.jalvebex.gui.fragments;

import android.widget.SeekBar;

import com.jalvebex.event.SettingEntry;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.util.ProgressTask;

class SetSpeedTask extends ProgressTask<Void, Void, Integer> {
  final StackShotFragment owner;
  final SeekBar seekBar;

  SetSpeedTask(StackShotFragment owner, SeekBar seekBar) {
    super();
    this.owner = owner;
    this.seekBar = seekBar;
  }

  @Override
  protected Integer doInBackground(Void... params) {
    // Progress is divided by 100: a progress of 50 sends 0.5.
    return PtpLibrary.INSTANCE.StackShot_SetSpeed(seekBar.getProgress() / 100.0f);
  }

  @Override
  protected void onPostExecute(Integer result) {
    hideProgress();
    // Only a result of exactly 1 counts as success; any other value posts an error entry.
    if (result != 1) {
      owner.eventBus.post(new SettingEntry("Failed to set StackShot speed", null, MessageHelper.Severity.ERROR, false));
    }
  }
}
