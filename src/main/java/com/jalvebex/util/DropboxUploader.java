/*
 * Uploads camera images to Dropbox in chunks when an ActivityItem event is posted, through a
 * single EventBus-registered instance created by init. The OAuth token lives in a static field
 * loaded from Preferences. restoreSession, startOAuth and logout read or clear it, and the event
 * handler builds a shared DbxClientV2 from it on first need. Each upload runs on an EventBus
 * background thread, one at a time under a fair semaphore, and shows a horizontal ProgressDialog
 * on the posting activity's UI thread. uploadFile starts a session with one 64 KB chunk, appends
 * full chunks and finishes with the rest, retrying up to three times from the server's offset.
 */
package com.jalvebex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.jalvebex.event.ActivityItem;
import com.jalvebex.event.SettingEntry;
import com.jalvebex.gui.fragments.MessageHelper.Severity;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxHost;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.RetryException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.android.AuthActivity;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CommitInfo;
import com.dropbox.core.v2.files.UploadSessionCursor;
import com.dropbox.core.v2.files.UploadSessionFinishErrorException;
import com.dropbox.core.v2.files.UploadSessionLookupErrorException;
import com.dropbox.core.v2.files.WriteMode;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.Semaphore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DropboxUploader {

    /**
     * Static, so the static session methods and the instance share it; null means signed out.
     */
    private static String accessToken = "";    // This is the OAuth 2 Access Token.
    private static DbxClientV2 client;
    /**
     * The single instance; it is registered with EventBus in the constructor so that it receives
     * ActivityItem events.
     */
    private static DropboxUploader instance;
    private Activity activity;
    ProgressDialog progressDialog;

    /**
     * With one fair permit, concurrent ASYNC handler threads upload one at a time in arrival order
     * and share the activity and progressDialog fields in turn.
     */
    private Semaphore uploadLock = new Semaphore(1, true);

    private DropboxUploader(Context context) {
        EventBus.getDefault().register(this);
        accessToken = Preferences.getDropboxToken(context);
    }

    public static boolean init(Context context) {
        // Repeated calls keep the existing instance and return false.
        if (instance == null) {
            instance = new DropboxUploader(context);
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInitialized() {
        return (instance != null);
    }

    public static boolean restoreSession(Activity activity) {
        // Reloads from the preferences only when no token is held. The result is true only if init
        // has run and a token exists.
        if (accessToken == null) {
            accessToken = Preferences.getDropboxToken(activity);
        }
        return (instance != null) && (accessToken != null);
    }

    public static void startOAuth(Activity activity) {
        // Starts sign-in only once initialized and while no token is held.
        if (instance != null && accessToken == null) {
            Auth.startOAuth2Authentication(activity, "YOUR_DROPBOX_APP_KEY");
        }
    }

    public static void logout(Activity activity) {
        // Clearing the client forces a new one, built from a fresh token, on the next upload. The
        // finished sign-in is dropped too, or the next resume would store its token again.
        accessToken = null;
        client = null;
        AuthActivity.result = null;
        Preferences.setDropboxToken(activity, null);
    }

    // "ASYNC" allows this event handler to run in a separate thread,
    // keeping the main thread (UI) available for more work
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onEvent(ActivityItem sharePair) {
        if (accessToken == null) {
            // A sign-in since the last upload left its token in the preferences.
            accessToken = Preferences.getDropboxToken(sharePair.activity);
            if (accessToken == null) {
                EventBus.getDefault().post(new SettingEntry("Please log into Dropbox first.", null, Severity.WARNING, true));
                return;
            }
        }
        if (client == null) {
            // Create Dropbox client. The setting jalvebex.dropboxHost points it at another host.
            DbxRequestConfig config = new DbxRequestConfig("JalveBex");
            String host = System.getProperty("jalvebex.dropboxHost");
            // When the property is set, all four endpoints of the DbxHost use that same host.
            client = new DbxClientV2(config, accessToken, host == null ? DbxHost.DEFAULT : new DbxHost(host, host, host, host));
        }
        if (client != null) {
            try {
                // Waits until any earlier upload has released the permit.
                uploadLock.acquire();
                CameraImage image = sharePair.item;
                String filename = image.getImageInfo().getFileName();
                activity = sharePair.activity;
                // The size comes from the object's compressed size and becomes both the dialog
                // maximum and the upload length.
                updateProgress(0, image.getImageInfo().getObjectInfo().objectCompressedSize);
                try (FileInputStream in = new FileInputStream(image.getImageFile())) {
                    uploadFile(in, image.getImageInfo().getObjectInfo().objectCompressedSize, String.format("/%s", filename));
                }
            } catch (Exception e) {
                e.printStackTrace();
                EventBus.getDefault().post(new SettingEntry("Unable to share image with Dropbox: " + e.getLocalizedMessage(), null, Severity.ERROR, true));
            }
            // Both steps run after success and after a caught exception alike.
            dismissProgress();
            uploadLock.release();
        } else {
            EventBus.getDefault().post(new SettingEntry("Please log into Dropbox.", null, Severity.WARNING, true));
        }
    }

    /**
     * Values are cast to int for the dialog, and the work runs on the UI thread of the activity
     * stored by onEvent.
     */
    void updateProgress(final long progress, final long size) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // The first call creates and shows the dialog with its maximum; later calls only
                // move the bar.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setIndeterminate(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setMax((int) size);
                    progressDialog.setProgress(0);
                    progressDialog.setMessage("Uploading image to Dropbox...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
                progressDialog.setProgress((int) progress);
            }
        });
    }

    void dismissProgress() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Cleared so that the next upload builds a new dialog with its own maximum.
                    progressDialog = null;
                }
            }
        });
    }

    private void uploadFile(FileInputStream in, long fileLength, String fileName) {
        final int chunkSize = 64 * 1024;
        long uploaded = 0L;

        // Files under 65536 bytes are rejected with an error event, because the start step below
        // always counts a full chunk as sent.
        if (fileLength < chunkSize) {
            EventBus.getDefault().post(new SettingEntry("Failed to upload to Dropbox: Invalid file size.", null, Severity.ERROR, true));
            return;
        }

        String sessionId = null;
        // Up to three attempts. Retryable failures loop again, and after the third the method
        // falls through to the final error.
        for (int i = 0; i < 3; i++) {
            try {
                // if we failed in the middle, go back to where the server's copy ends
                in.getChannel().position(uploaded);

                // start upload
                if (sessionId == null) {
                    // The session is started only once; retries reuse the same sessionId and
                    // continue from uploaded.
                    sessionId = client.files().uploadSessionStart()
                            .uploadAndFinish(in, chunkSize)
                            .getSessionId();
                    uploaded += chunkSize;
                    updateProgress(uploaded, fileLength);
                }
                UploadSessionCursor cursor = new UploadSessionCursor(sessionId, uploaded);

                // chunk uploads
                long remaining = fileLength - uploaded;
                // With 200000 bytes, start sends 65536. Two appends bring uploaded to 196608, and
                // finish sends the remaining 3392. With exactly 131072 bytes, no append runs and
                // finish sends 65536.
                while (remaining > chunkSize) {
                    client.files().uploadSessionAppendV2(cursor)
                            .uploadAndFinish(in, chunkSize);
                    uploaded += chunkSize;
                    updateProgress(uploaded, fileLength);
                    remaining = fileLength - uploaded;
                    cursor = new UploadSessionCursor(sessionId, uploaded);
                }

                // finish upload
                CommitInfo commitInfo = CommitInfo.newBuilder(fileName)
                        .withMode(WriteMode.ADD)
                        .build();
                client.files().uploadSessionFinish(cursor, commitInfo)
                        .uploadAndFinish(in, remaining);
                return;
            } catch (RetryException ex) {
                // pause before retrying
                try {
                    // Waits for the backoff the server asked for, then the loop retries.
                    Thread.sleep(ex.getBackoffMillis());
                } catch (InterruptedException ex2) {
                    EventBus.getDefault().post(new SettingEntry("Unable to share image with Dropbox.", null, Severity.ERROR, true));
                    return;
                }
            } catch (NetworkIOException ex) {
                // retry on a network disconnect
            } catch (UploadSessionLookupErrorException ex) {
                if (ex.errorValue.isIncorrectOffset()) {
                    // Takes the offset the server holds, and the next attempt seeks the stream
                    // back to it.
                    uploaded = ex.errorValue.getIncorrectOffsetValue().getCorrectOffset();
                } else {
                    EventBus.getDefault().post(new SettingEntry("Unable to share image with Dropbox: " + ex.getLocalizedMessage(), null, Severity.ERROR, true));
                    return;
                }
            } catch (UploadSessionFinishErrorException ex) {
                // Same recovery when the finish call reports a wrong offset.
                if (ex.errorValue.isLookupFailed() && ex.errorValue.getLookupFailedValue().isIncorrectOffset()) {
                    uploaded = ex.errorValue.getLookupFailedValue().getIncorrectOffsetValue().getCorrectOffset();
                } else {
                    EventBus.getDefault().post(new SettingEntry("Unable to share image with Dropbox: " + ex.getLocalizedMessage(), null, Severity.ERROR, true));
                    return;
                }
            } catch (DbxException ex) {
                EventBus.getDefault().post(new SettingEntry("Unable to share image with Dropbox: " + ex.getLocalizedMessage(), null, Severity.ERROR, true));
                return;
            } catch (IOException ex) {
                EventBus.getDefault().post(new SettingEntry("Unable to share image with Dropbox: " + ex.getLocalizedMessage(), null, Severity.ERROR, true));
                return;
            }
        }
        // Reached only after all three attempts ended in retryable failures.
        EventBus.getDefault().post(new SettingEntry("Unable to share image with Dropbox.", null, Severity.ERROR, true));
    }
}
