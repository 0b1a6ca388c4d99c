/*
 * AsyncTask base that shows a progress dialog before running when a title is set. Subclasses must
 * call hideProgress to dismiss it, since this class never does.
 */
package com.jalvebex.util;

import android.os.AsyncTask;

import com.jalvebex.gui.ProgressHelper;

public abstract class ProgressTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	protected String title;
	protected String message;

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setMessage(String message) {
		this.message = message;		
	}

	@Override
	protected void onPreExecute() {
		if (this.title != null)
			ProgressHelper.getInstance().showMessage(title, message);		
	}
	
	protected void hideProgress() {
		if (this.title != null)
			ProgressHelper.getInstance().dismiss();
	}
	
}
