/*
 * Shows a panel of camera property buttons and keeps it in step with the camera through sticky
 * EventBus events delivered on the main thread. It covers exposure mode, shutter, aperture, ISO,
 * metering, drive, white balance, format and focus, plus live view, movie and focus toggles, an
 * option grid and an exposure compensation and bracketing editor. Each incoming event either
 * stores a property in one button container or swaps which variant of a button pair is visible.
 * User choices from the grid or editor go back out as events. onViewCreated must look up every
 * view before onResume registers with the bus and attaches click listeners, and onPause undoes
 * both steps.
 */
package com.jalvebex.gui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvebex.ConnectionState;
import com.jalvebex.bridge.CameraCommands;
import com.jalvebex.bridge.CameraProperty;
import com.jalvebex.event.BoolFlag;
import com.jalvebex.event.CameraBinding;
import com.jalvebex.event.CameraInfoEvent;
import com.jalvebex.event.ConnectionEvent;
import com.jalvebex.event.ConnectionHolder;
import com.jalvebex.event.EnabledState;
import com.jalvebex.event.ErrorEvent;
import com.jalvebex.event.ExposureChangedEvent;
import com.jalvebex.event.FocusChangedEvent;
import com.jalvebex.event.FocusState;
import com.jalvebex.event.ImageReadyEvent;
import com.jalvebex.event.ImageSavedEvent;
import com.jalvebex.event.LiveViewEvent;
import com.jalvebex.event.MeteringEvent;
import com.jalvebex.event.ModeChangedEvent;
import com.jalvebex.event.MovieEvent;
import com.jalvebex.event.PowerEvent;
import com.jalvebex.event.ProgressEvent;
import com.jalvebex.event.ResetEvent;
import com.jalvebex.event.ShootingEvent;
import com.jalvebex.event.ShutterEvent;
import com.jalvebex.event.StatusEvent;
import com.jalvebex.event.StorageEvent;
import com.jalvebex.event.WhiteBalanceEvent;
import com.jalvebex.event.ZoomEvent;
import com.jalvebex.gui.ChoiceAdapter;
import com.jalvebex.gui.ExposureCompensationView;
import com.jalvebex.gui.PropertyButton;
import com.jalvebex.gui.PropertyButtonContainer;
import com.jalvebex.ptp.PtpLibrary;
import com.jalvebex.ptp.Resources;
import com.jalvebex.util.DialogHelper;
import com.jalvebex.util.PropertyUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener so this one handler serves every button and toggle; onResume attaches
 * it and onPause detaches it, so clicks are only handled while the fragment is resumed.
 */
public class PropertiesFragment extends Fragment implements View.OnClickListener {
   public static String TAG = PropertiesFragment.class.getName();
   /**
    * Static, so the flags are shared by every instance and read through the static getters. They
    * change when a toggle is clicked, and when a confirmed live view or movie event differs from
    * the toggle's checked state.
    */
   static boolean liveViewEnabled;
   static boolean movieEnabled;
   private ToggleButton liveViewToggle;
   private ToggleButton movieToggle;
   private ToggleButton focusToggle;
   private LinearLayout exposureCompLayout;
   private Button increaseExposureCompButton;
   private Button decreaseExposureCompButton;
   private Button cancelExposureCompButton;
   private Button setExposureCompButton;
   private Button increaseBracketButton;
   private Button decreaseBracketButton;
   private ExposureCompensationView exposureCompEdit;
   /**
    * Camera-reported exposure values in stops. StatusEvent and ErrorEvent reset them, the Set
    * button compares against them, and showExposureCompensation copies them back into the working
    * values each time the editor opens.
    */
   private float originalExposureComp;
   private float originalExposureBracket;
   GridView propertyOptionsGrid;
   FrameLayout propertiesFrame;
   LinearLayout optionsLayout;
   private ChoiceAdapter optionsAdapter;
   private Button cancelOptionsButton;
   TextView optionsTitle;
   private PropertyButtonContainer autoExposureModeButton;
   private PropertyButtonContainer shutterSpeedButton;
   private PropertyButtonContainer movieShutterSpeedButton;
   private PropertyButtonContainer apertureButton;
   private PropertyButtonContainer movieApertureButton;
   private PropertyButtonContainer isoButton;
   private PropertyButtonContainer movieIsoButton;
   private PropertyButtonContainer meteringModeButton;
   /**
    * Working compensation value that the editor's plus and minus buttons change; it reaches the
    * camera only through the Set button.
    */
   private float exposureComp;
   /**
    * Working bracket width in stops; configureExposureView turns it into a range from minus this
    * value to plus this value.
    */
   private float exposureBracket;
   private PropertyButtonContainer driveModeButton;
   private PropertyButtonContainer liveViewDriveModeButton;
   private ExposureCompensationView exposureCompButton;
   private PropertyButtonContainer whiteBalanceButton;
   private PropertyButtonContainer imageFormatButton;
   private PropertyButtonContainer focusModeButton;
   private PropertyButtonContainer movieFocusModeButton;
   private PropertyButtonContainer liveViewFocusModeButton;
   /**
    * Assigned in onResume, so it is null until the first resume; the click handlers that post to
    * it can only run after listeners are attached there.
    */
   private EventBus eventBus;

   public static void slideOut(View view) {
      // Slides the view downward by its bottom coordinate over 500 ms. The animation does not
      // change visibility, so callers set GONE or VISIBLE themselves.
      TranslateAnimation animate = new TranslateAnimation(0.0F, 0.0F, 0.0F, view.getBottom());
      animate.setDuration(500L);
      view.startAnimation(animate);
   }

   public static void slideIn(View view) {
      // Moves the view from an offset equal to its bottom coordinate to an offset equal to its top
      // coordinate over 500 ms, which is the reverse of slideOut when the view sits at the top of
      // its parent.
      TranslateAnimation animate = new TranslateAnimation(0.0F, 0.0F, view.getBottom(), view.getTop());
      animate.setDuration(500L);
      view.startAnimation(animate);
   }

   @Override
   public void onClick(View v) {
      // The cancel button and the three toggles are matched by id; every other view, including the
      // exposure view and the editor buttons, goes to onPropertyClicked, which sorts it further by
      // class and then by id.
      int vid = v.getId();
      if (vid == Resources.Id.buttonCancelOptions) {
         this.onCancelOptionsClicked(v);
      } else if (vid == Resources.Id.toggleButtonLiveView) {
         this.onLiveViewToggled(v);
      } else if (vid == Resources.Id.toggleButtonMovie) {
         this.onMovieToggled(v);
      } else if (vid == Resources.Id.toggleButtonFocus) {
         this.onFocusToggled(v);
      } else {
         this.onPropertyClicked(v);
      }

   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflates without attaching to the container; the child views are looked up afterwards in
      // onViewCreated.
      return inflater.inflate(Resources.Layout.properties_fragment, container, false);
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ImageSavedEvent event) {
      // Because the subscription is sticky, registering in onResume replays the last
      // ImageSavedEvent at once, so the aperture button shows the current property even if that
      // event was posted while the fragment was paused.
      this.apertureButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(PowerEvent event) {
      // The PowerEvent property goes into the auto exposure mode button.
      this.autoExposureModeButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ProgressEvent event) {
      // The ProgressEvent property goes into the drive mode button.
      this.driveModeButton.setProperty(event.getProperty());
   }

   /**
    * Sets the view's offset and its compensation limits from the library, and a symmetric bracket
    * range from the parameter. For example, exposureBracket 2.0 gives a bracket range from -2.0 to
    * 2.0. The call to updateExposureButtons at the end reads the fields, not these parameters.
    */
   private void configureExposureView(ExposureCompensationView exposureView, float exposureComp, float exposureBracket) {
      exposureView.setExposureOffset(exposureComp);
      exposureView.setMaxExposureComp(PtpLibrary.INSTANCE.PtpGenericInterface_MaxExposureCompensationStop());
      exposureView.setMinExposureComp(PtpLibrary.INSTANCE.PtpGenericInterface_MinExposureCompensationStop());
      exposureView.setMaxExposureBracket(exposureBracket);
      exposureView.setMinExposureBracket(-exposureBracket);
      exposureView.setSpacing(PtpLibrary.INSTANCE.PtpGenericInterface_ExposureCompensationStepSize());
      // Both CameraCommands checks are evaluated, and the view is enabled if either compensation
      // or bracketing is available.
      exposureView.setEnabled(CameraCommands.isExposureCompensationEnabled() | CameraCommands.isExposureBracketingEnabled());
      this.updateExposureButtons();
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(StatusEvent event) {
      // The view's bracket range is set from the library's maximum bracket stop, not the current
      // bracket, so the editor can show the whole range the bracket can grow into.
      float maxExposureBracket = PtpLibrary.INSTANCE.PtpGenericInterface_MaxExposureBracketStop();
      // Converts the camera's raw value to stops and sets both the original and the working value,
      // which leaves the Set button disabled until the user edits the value.
      this.originalExposureComp = this.exposureComp = PtpLibrary.INSTANCE.PtpGenericInterface_StopForExposureCompensationValue(event.getProperty().getValue());
      // The compact button on the panel and the hidden editor both get the same configuration, so
      // the panel reflects the camera value even when the editor is closed.
      this.configureExposureView(this.exposureCompButton, this.exposureComp, maxExposureBracket);
      this.configureExposureView(this.exposureCompEdit, this.exposureComp, maxExposureBracket);
   }

   private void updateExposureButtons() {
      // The 0.1 margins absorb float rounding from one-third steps. For example, with a maximum of
      // 3.0 and exposureComp 2.67, 2.77 < 3.0 keeps increase enabled; at 3.0, 3.1 is not below
      // 3.0, so increase turns off.
      this.decreaseBracketButton.setEnabled(this.exposureBracket > 0.1F);
      this.increaseBracketButton.setEnabled(this.exposureBracket + 0.1F < PtpLibrary.INSTANCE.PtpGenericInterface_MaxExposureBracketStop());
      this.increaseExposureCompButton.setEnabled(this.exposureComp + 0.1 < PtpLibrary.INSTANCE.PtpGenericInterface_MaxExposureCompensationStop());
      this.decreaseExposureCompButton.setEnabled(this.exposureComp - 0.1 > PtpLibrary.INSTANCE.PtpGenericInterface_MinExposureCompensationStop());
      // Set is enabled when either value has moved more than 0.1 stop from the camera's value; a
      // single one-third step of about 0.333 is enough.
      this.setExposureCompButton.setEnabled(Math.abs(this.originalExposureComp - this.exposureComp) > 0.1 || Math.abs(this.originalExposureBracket - this.exposureBracket) > 0.1);
   }

   private void applyBracketValues(ExposureCompensationView exposureView, float exposureBracket) {
      // The view's bracket marks are cleared first and refilled only when CameraCommands returns
      // stops and the width is non-zero, so a zero bracket leaves no marks. Both branches then
      // refresh the editor buttons.
      float[] stops = CameraCommands.getExposureBracketingStops(exposureBracket);
      exposureView.clearBracketValues();
      if (stops.length > 0 && exposureBracket != 0.0F) {
         for(int i = 0; i < stops.length; ++i) {
            exposureView.addBracketValue(stops[i]);
         }

         this.updateExposureButtons();
      } else {
         this.updateExposureButtons();
      }

   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ErrorEvent event) {
      // The ErrorEvent property holds the bracket value; it is converted to stops and stored as
      // both the original and the working width before the bracket marks are redrawn on both
      // views.
      this.originalExposureBracket = this.exposureBracket = PtpLibrary.INSTANCE.PtpGenericInterface_StopForExposureBracketValue(event.getProperty().getValue());
      this.applyBracketValues(this.exposureCompButton, this.exposureBracket);
      this.applyBracketValues(this.exposureCompEdit, this.exposureBracket);
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ExposureChangedEvent event) {
      // The ExposureChangedEvent property goes into the focus mode button.
      this.focusModeButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(FocusChangedEvent event) {
      // The FocusChangedEvent property goes into the image format button.
      this.imageFormatButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ModeChangedEvent event) {
      // With ISO code 0xD0B4 only that property updates the ISO button
      if (PtpLibrary.INSTANCE.PtpNikonInterface_IsoPropertyCode() != -12108 || event.getProperty().getPropertyCode() == 53428) {
         this.isoButton.setProperty(event.getProperty());
      }

   }

   /**
    * With modeCode 1, each movie variant of ISO, aperture and shutter replaces its still button
    * only when CameraProperty gives a non-empty name for that variant's code. Otherwise the still
    * buttons come back, and the aperture pair depends on whether the mode is 3.
    */
   private void updateButtonsForMode(int modeCode) {
      if (modeCode == 1) {
         if (CameraProperty.getPropertyByCode(0xd1aa).getName().length() > 0) {
            this.movieIsoButton.setVisibility(View.VISIBLE);
            this.isoButton.setVisibility(View.GONE);
         }

         if (CameraProperty.getPropertyByCode(0xd1a9).getName().length() > 0) {
            this.movieApertureButton.setVisibility(View.VISIBLE);
            this.apertureButton.setVisibility(View.GONE);
         }

         if (CameraProperty.getPropertyByCode(0xd1a8).getName().length() > 0) {
            this.movieShutterSpeedButton.setVisibility(View.VISIBLE);
            this.shutterSpeedButton.setVisibility(View.GONE);
         }
      } else {
         this.movieIsoButton.setVisibility(View.GONE);
         this.isoButton.setVisibility(View.VISIBLE);
         this.movieShutterSpeedButton.setVisibility(View.GONE);
         this.shutterSpeedButton.setVisibility(View.VISIBLE);
         // When the aperture variant's name is empty, this branch leaves both aperture buttons as
         // they were.
         if (CameraProperty.getPropertyByCode(0xd1a9).getName().length() > 0) {
            if (modeCode == 3) {
               this.movieApertureButton.setVisibility(View.VISIBLE);
               this.apertureButton.setVisibility(View.GONE);
            } else {
               this.movieApertureButton.setVisibility(View.GONE);
               this.apertureButton.setVisibility(View.VISIBLE);
            }
         }
      }

   }

   /**
    * Used for movie mode on non-Nikon cameras. The focus button is swapped only when the property
    * name is non-empty; with an empty name the still focus button stays visible.
    */
   private void showMovieFocusButton() {
      if (CameraProperty.getPropertyByCode(0xd179).getName().length() > 0) {
         this.movieFocusModeButton.setVisibility(View.VISIBLE);
         this.focusModeButton.setVisibility(View.GONE);
      }

   }

   /**
    * Applies only to Nikon cameras that are not mirrorless; for mirrorless ones, onViewCreated
    * already shows the live view drive button. Enabling swaps in each live view button whose
    * property the library reports as supported, while disabling restores both still buttons
    * without any checks.
    */
   private void updateNikonModeButtons(boolean enablingLiveView) {
      if (PtpLibrary.INSTANCE.PtpGenericInterface_IsNikon() > 0 && PtpLibrary.INSTANCE.PtpNikonInterface_IsMirrorless() == 0) {
         if (enablingLiveView) {
            if (PtpLibrary.INSTANCE.PtpGenericInterface_IsPropertySupported(53665) > 0) {
               this.liveViewDriveModeButton.setVisibility(View.VISIBLE);
               this.driveModeButton.setVisibility(View.GONE);
            }

            if (PtpLibrary.INSTANCE.PtpGenericInterface_IsPropertySupported(53345) > 0) {
               this.liveViewFocusModeButton.setVisibility(View.VISIBLE);
               this.focusModeButton.setVisibility(View.GONE);
            }
         } else {
            this.liveViewDriveModeButton.setVisibility(View.GONE);
            this.driveModeButton.setVisibility(View.VISIBLE);
            this.liveViewFocusModeButton.setVisibility(View.GONE);
            this.focusModeButton.setVisibility(View.VISIBLE);
         }
      }

   }

   /**
    * When enabling movie mode, Nikon cameras choose buttons by the current value of property
    * 0x500e and other cameras swap only the focus button. Disabling restores every still button
    * and hides every movie variant, whatever the manufacturer.
    */
   private void updateModeVisibility(boolean enablingMovieMode) {
      if (enablingMovieMode) {
         if (PtpLibrary.INSTANCE.PtpGenericInterface_IsNikon() > 0) {
            this.updateButtonsForMode(CameraProperty.getPropertyByCode(0x500e).getValue());
         } else {
            this.showMovieFocusButton();
         }
      }

      if (!enablingMovieMode) {
         this.movieShutterSpeedButton.setVisibility(View.GONE);
         this.shutterSpeedButton.setVisibility(View.VISIBLE);
         this.movieIsoButton.setVisibility(View.GONE);
         this.isoButton.setVisibility(View.VISIBLE);
         this.movieApertureButton.setVisibility(View.GONE);
         this.apertureButton.setVisibility(View.VISIBLE);
         this.movieFocusModeButton.setVisibility(View.GONE);
         this.focusModeButton.setVisibility(View.VISIBLE);
      }

   }

   public static boolean isLiveViewEnabled() {
      return liveViewEnabled;
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(LiveViewEvent event) {
      // Requests posted from the toggle are ignored here
      if (!event.isRequest()) {
         // Button layout follows every confirmed state, even when the toggle already matches it.
         this.updateNikonModeButtons(event.isEnabled());
         // setChecked does not fire the OnClickListener, so syncing the toggle here posts no new
         // request; the static flag is updated only when the state actually changes.
         if (event.isEnabled() != this.liveViewToggle.isChecked()) {
            this.liveViewToggle.setChecked(event.isEnabled());
            liveViewEnabled = this.liveViewToggle.isChecked();
         }

      }
   }

   public static boolean isMovieEnabled() {
      return movieEnabled;
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(MovieEvent event) {
      // Request events posted by onMovieToggled are skipped; only confirmed states change button
      // visibility and the toggle.
      if (!event.isRequest()) {
         this.updateModeVisibility(event.isEnabled());
         if (event.isEnabled() != this.movieToggle.isChecked()) {
            this.movieToggle.setChecked(event.isEnabled());
            movieEnabled = this.movieToggle.isChecked();
         }

      }
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(MeteringEvent event) {
      // The MeteringEvent property goes into the metering mode button.
      this.meteringModeButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ResetEvent event) {
      // The ResetEvent property goes into the shutter speed button.
      this.shutterSpeedButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(StorageEvent event) {
      // The StorageEvent property goes into the movie shutter speed button, which is visible only
      // in movie layouts.
      this.movieShutterSpeedButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ShutterEvent event) {
      // The ShutterEvent property goes into the movie aperture button.
      this.movieApertureButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ZoomEvent event) {
      // The ZoomEvent property goes into the movie ISO button.
      this.movieIsoButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(WhiteBalanceEvent event) {
      // The WhiteBalanceEvent property goes into the movie focus mode button.
      this.movieFocusModeButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ConnectionEvent event) {
      // The ConnectionEvent property goes into the live view focus mode button.
      this.liveViewFocusModeButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ImageReadyEvent event) {
      // The ImageReadyEvent property goes into the live view drive mode button.
      this.liveViewDriveModeButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(CameraBinding event) {
      // When property 0x5004 is chosen at an index the library says includes JPEG, the option grid
      // opens again for property 20483 so the user can pick a second setting. This fragment also
      // receives the CameraBinding events it posts from the Set button.
      if (event.getProperty().getPropertyCode() == 0x5004 && PtpLibrary.INSTANCE.PtpGenericInterface_ImageFormatHasJpg(event.getIndex()) > 0) {
         this.showPropertyOptions(PropertyUtil.createProperty(20483));
      } else {
         this.hideOptions();
         // For any other choice, the grid closes first; the library then decides, from the
         // property code and the chosen index, whether to ask for a burst count, and the picker's
         // maximum is the camera's continuous-shot limit.
         if (PtpLibrary.INSTANCE.PtpGenericInterface_ShouldPresentBurstPicker(event.getProperty().getPropertyCode(), event.getIndex()) > 0) {
            DialogHelper.showNumberPickerDialog(this.getView(), "Select shot burst number", PtpLibrary.INSTANCE.PtpNikonInterface_GetMaxContinuousShots());
         }
      }
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ShootingEvent event) {
      this.whiteBalanceButton.setProperty(event.getProperty());
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(BoolFlag flag) {
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(FocusState event) {
      // The focus toggle reflects the camera's autofocus state, and it is disabled when the camera
      // reports that focus changes are not supported.
      this.focusToggle.setChecked(event.getAutoFocus());
      this.focusToggle.setEnabled(event.getFocusChangeSupported());
   }

   @Override
   public void onPause() {
      super.onPause();
      // Unregistering stops event handlers from touching views while the fragment is paused;
      // sticky events posted in the meantime are replayed on the next register.
      this.eventBus.unregister(this);
      this.autoExposureModeButton.setOnClickListener(null);
      this.shutterSpeedButton.setOnClickListener(null);
      this.movieShutterSpeedButton.setOnClickListener(null);
      this.apertureButton.setOnClickListener(null);
      this.movieApertureButton.setOnClickListener(null);
      this.isoButton.setOnClickListener(null);
      this.movieIsoButton.setOnClickListener(null);
      this.meteringModeButton.setOnClickListener(null);
      this.driveModeButton.setOnClickListener(null);
      this.liveViewDriveModeButton.setOnClickListener(null);
      this.whiteBalanceButton.setOnClickListener(null);
      this.imageFormatButton.setOnClickListener(null);
      this.focusModeButton.setOnClickListener(null);
      this.movieFocusModeButton.setOnClickListener(null);
      this.liveViewFocusModeButton.setOnClickListener(null);
      this.exposureCompButton.setOnClickListener(null);
      this.liveViewToggle.setOnClickListener(null);
      this.movieToggle.setOnClickListener(null);
      this.focusToggle.setOnClickListener(null);
      this.cancelOptionsButton.setOnClickListener(null);
      this.increaseExposureCompButton.setOnClickListener(null);
      this.decreaseExposureCompButton.setOnClickListener(null);
      this.cancelExposureCompButton.setOnClickListener(null);
      this.setExposureCompButton.setOnClickListener(null);
      this.increaseBracketButton.setOnClickListener(null);
      this.decreaseBracketButton.setOnClickListener(null);
   }

   @Override
   public void onResume() {
      super.onResume();
      // Registering replays every sticky event straight into these handlers, which dereference the
      // view fields, so registration has to follow onViewCreated. Listeners are attached only
      // after the views have been updated.
      this.eventBus = EventBus.getDefault();
      this.eventBus.register(this);
      this.autoExposureModeButton.setOnClickListener(this);
      this.shutterSpeedButton.setOnClickListener(this);
      this.movieShutterSpeedButton.setOnClickListener(this);
      this.apertureButton.setOnClickListener(this);
      this.movieApertureButton.setOnClickListener(this);
      this.isoButton.setOnClickListener(this);
      this.movieIsoButton.setOnClickListener(this);
      this.meteringModeButton.setOnClickListener(this);
      this.driveModeButton.setOnClickListener(this);
      this.liveViewDriveModeButton.setOnClickListener(this);
      this.whiteBalanceButton.setOnClickListener(this);
      this.imageFormatButton.setOnClickListener(this);
      this.focusModeButton.setOnClickListener(this);
      this.movieFocusModeButton.setOnClickListener(this);
      this.liveViewFocusModeButton.setOnClickListener(this);
      this.exposureCompButton.setOnClickListener(this);
      this.liveViewToggle.setOnClickListener(this);
      this.movieToggle.setOnClickListener(this);
      this.focusToggle.setOnClickListener(this);
      this.cancelOptionsButton.setOnClickListener(this);
      this.increaseExposureCompButton.setOnClickListener(this);
      this.decreaseExposureCompButton.setOnClickListener(this);
      this.cancelExposureCompButton.setOnClickListener(this);
      this.setExposureCompButton.setOnClickListener(this);
      this.increaseBracketButton.setOnClickListener(this);
      this.decreaseBracketButton.setOnClickListener(this);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Initial layout: the movie and live view focus variants start hidden, and the drive pair
      // depends on whether the camera is mirrorless. Later events change this through
      // updateModeVisibility and updateNikonModeButtons.
      this.autoExposureModeButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonAutoExposureMode);
      this.shutterSpeedButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonShutterSpeed);
      this.movieShutterSpeedButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonMovieShutterSpeed);
      this.movieShutterSpeedButton.setVisibility(View.GONE);
      this.apertureButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonAperture);
      this.movieApertureButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonMovieAperture);
      this.movieApertureButton.setVisibility(View.GONE);
      this.isoButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonISO);
      this.movieIsoButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonMovieISO);
      this.movieIsoButton.setVisibility(View.GONE);
      this.meteringModeButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonMeteringMode);
      this.driveModeButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonDriveMode);
      this.liveViewDriveModeButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonLiveViewDriveMode);
      // On a mirrorless camera, the live view drive button replaces the still one from the start;
      // otherwise it starts hidden until live view is confirmed.
      if (PtpLibrary.INSTANCE.PtpNikonInterface_IsMirrorless() > 0) {
         this.liveViewDriveModeButton.setVisibility(View.VISIBLE);
         this.driveModeButton.setVisibility(View.GONE);
      } else {
         this.liveViewDriveModeButton.setVisibility(View.GONE);
      }

      this.whiteBalanceButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonWhiteBalance);
      this.imageFormatButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonImageFormat);
      this.focusModeButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonFocusMode);
      this.movieFocusModeButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonMovieFocusMode);
      this.movieFocusModeButton.setVisibility(View.GONE);
      this.liveViewFocusModeButton = (PropertyButtonContainer)view.findViewById(Resources.Id.buttonLiveViewFocusMode);
      this.liveViewFocusModeButton.setVisibility(View.GONE);
      this.exposureCompButton = (ExposureCompensationView)view.findViewById(Resources.Id.buttonExposureComp);
      // Enabled here so the panel button is usable; configureExposureView resets this from
      // CameraCommands once a StatusEvent arrives.
      this.exposureCompButton.setEnabled(true);
      this.liveViewToggle = (ToggleButton)view.findViewById(Resources.Id.toggleButtonLiveView);
      this.movieToggle = (ToggleButton)view.findViewById(Resources.Id.toggleButtonMovie);
      // Set from the library when the view is created, and set again by the ConnectionHolder
      // handler on each connection.
      this.movieToggle.setEnabled(PtpLibrary.INSTANCE.PtpGenericInterface_SupportsMovieRecording() > 0);
      this.focusToggle = (ToggleButton)view.findViewById(Resources.Id.toggleButtonFocus);
      this.propertyOptionsGrid = (GridView)view.findViewById(Resources.Id.gridViewPropertyOptions);
      this.propertiesFrame = (FrameLayout)view.findViewById(Resources.Id.frameLayoutProperties);
      this.optionsLayout = (LinearLayout)view.findViewById(Resources.Id.linearLayoutPropertOptions);
      this.cancelOptionsButton = (Button)view.findViewById(Resources.Id.buttonCancelOptions);
      this.optionsTitle = (TextView)view.findViewById(Resources.Id.textViewPropertyTitle);
      this.exposureCompLayout = (LinearLayout)view.findViewById(Resources.Id.linearLayoutExposureCompensation);
      this.increaseExposureCompButton = (Button)view.findViewById(Resources.Id.buttonIncreaseExposureCompensation);
      this.decreaseExposureCompButton = (Button)view.findViewById(Resources.Id.buttonDecreaseExposureCompensation);
      this.cancelExposureCompButton = (Button)view.findViewById(Resources.Id.buttonCancelExposureCompensation);
      this.setExposureCompButton = (Button)view.findViewById(Resources.Id.buttonSetExposureCompensation);
      this.increaseBracketButton = (Button)view.findViewById(Resources.Id.buttonIncreaseExposureBracketing);
      this.decreaseBracketButton = (Button)view.findViewById(Resources.Id.buttonDecreaseExposureBracketing);
      this.exposureCompEdit = (ExposureCompensationView)view.findViewById(Resources.Id.buttonExposureCompEdit);
   }

   private void onCancelOptionsClicked(View button) {
      this.hideOptions();
   }

   private void hideOptions() {
      // The panel is set GONE before slideOut starts.
      this.optionsLayout.setVisibility(View.GONE);
      slideOut(this.optionsLayout);
   }

   private void onLiveViewToggled(View button) {
      ToggleButton toggle = (ToggleButton)button;
      // Posted with the request flag true, so this fragment's own LiveViewEvent handler ignores
      // it. The static flag follows the toggle at once, without waiting for a confirmed event; the
      // toggle passed in is liveViewToggle, because onClick routes only that id here.
      this.eventBus.post(new LiveViewEvent(toggle.isChecked(), true));
      liveViewEnabled = this.liveViewToggle.isChecked();
   }

   private void onMovieToggled(View button) {
      ToggleButton toggle = (ToggleButton)button;
      // The second argument marks this as a request, so onEvent(MovieEvent) skips it; the layout
      // changes only when a non-request MovieEvent arrives.
      this.eventBus.post(new MovieEvent(toggle.isChecked(), true, false));
      movieEnabled = this.movieToggle.isChecked();
   }

   private void onFocusToggled(View button) {
      ToggleButton toggle = (ToggleButton)button;
      // The toggle's checked state is only the request; FocusState events later set the confirmed
      // state and whether the toggle is enabled.
      this.eventBus.post(new EnabledState(toggle.isChecked()));
   }

   private void showPropertyOptions(PropertyUtil property) {
      // A null property or one with no valid values leaves the grid closed.
      if (property != null && property.getValidValues().size() != 0) {
         if (property.getPropertyCode() == 20487) {
            // For property 20487, the library refreshes the description first and the property is
            // rebuilt, so the grid lists the current values instead of those captured in the
            // button.
            PtpLibrary.INSTANCE.PtpGeneric_RefreshPropertyDescription(20487);
            property = PropertyUtil.createProperty(20487);
         }

         this.optionsAdapter = new ChoiceAdapter(this.getActivity(), property);
         this.propertyOptionsGrid.removeAllViewsInLayout();
         // Columns are sized from the frame's current width using integer division, minus 2 px.
         // For example, a width of 800 gives four columns of 198 px, or three of 264 px when the
         // model's special property is shown.
         int width = this.propertiesFrame.getWidth();
         this.propertyOptionsGrid.setNumColumns(4);
         this.propertyOptionsGrid.setColumnWidth(width / 4 - 2);
         // The camera info is read from the bus's sticky store rather than a subscription; when no
         // CameraInfoEvent has been posted, it is null and the four-column layout stays.
         CameraInfoEvent cameraInfo = (CameraInfoEvent)this.eventBus.getStickyEvent(CameraInfoEvent.class);
         if (cameraInfo != null && property.getPropertyCode() == PropertyUtil.getPropertyCodeForModel(cameraInfo.getCameraInfo().getModel())) {
            this.propertyOptionsGrid.setNumColumns(3);
            this.propertyOptionsGrid.setColumnWidth(width / 3 - 2);
         }

         this.propertyOptionsGrid.setAdapter(this.optionsAdapter);
         this.optionsTitle.setText(property.getName());
         this.showOptions();
      }

   }

   /**
    * Maps the library's step-size code to stops: 1 gives 0.5, 0 gives 1.0 and any other value
    * gives one third. Three third steps from 0 reach about 1.0 after float rounding.
    */
   private float getExposureStep() {
      int propertyStep = PtpLibrary.INSTANCE.PtpGenericInterface_ExposureCompensationStepSize();
      return propertyStep == 1 ? 0.5F : (propertyStep == 0 ? 1.0F : 0.33333334F);
   }

   private void onPropertyClicked(View button) {
      // Uses exact class comparison, so subclasses of these views fall through to the id checks
      // below.
      if (button.getClass() == ExposureCompensationView.class) {
         this.showExposureCompensation();
      } else if (button.getClass() == PropertyButton.class) {
         PropertyButton propButton = (PropertyButton)button;
         // The property is read from the container that event handlers filled, so a button whose
         // event has not arrived yet has none.
         PropertyUtil property = propButton.getParentContainer().getProperty();
         if (property == null) {
            // A Toast duration of 1 is LENGTH_LONG; the early return keeps the grid closed.
            Toast.makeText(this.getActivity(), "No property found for property button" + propButton.getText(), 1).show();
            return;
         }

         if (property.getValidValues().size() == 0) {
            Toast.makeText(this.getActivity(), "No validValueNames found for property button" + propButton.getText() + " containing property " + property.getName(), 1).show();
            return;
         }

         this.showPropertyOptions(property);
      } else {
         int id = button.getId();
         if (id == Resources.Id.buttonIncreaseExposureCompensation) {
            // No clamp is applied here; it is the button enabling in updateExposureButtons that
            // stops the value from passing the library's limits.
            this.exposureComp += this.getExposureStep();
            this.updateExposureBracketView();
         } else if (id == Resources.Id.buttonDecreaseExposureCompensation) {
            this.exposureComp -= this.getExposureStep();
            this.updateExposureBracketView();
         } else if (id == Resources.Id.buttonCancelExposureCompensation) {
            // Cancel only hides the editor; the working values are discarded the next time
            // showExposureCompensation copies the originals back.
            slideOut(this.exposureCompLayout);
            this.exposureCompLayout.setVisibility(View.GONE);
         } else if (id == Resources.Id.buttonSetExposureCompensation) {
            PropertyUtil compensationValue;
            // Only values that changed are posted, compared with exact float inequality. Each is
            // converted from stops back to the camera's raw value and wrapped in a CameraBinding
            // with the property code PropertyUtil gives for the manufacturer.
            if (this.originalExposureComp != this.exposureComp) {
               int compCode = PropertyUtil.getMeteringCode(PropertyUtil.getCameraManufacturer());
               compensationValue = PropertyUtil.createProperty(compCode);
               this.eventBus.post(new CameraBinding(compensationValue, PtpLibrary.INSTANCE.PtpGenericInterface_ExposureCompensationValueForStop(this.exposureComp), true));
            }

            // The originals are not updated here; they change when the camera's StatusEvent or
            // ErrorEvent arrives with the new value.
            if (this.originalExposureBracket != this.exposureBracket) {
               int bracketCode = PropertyUtil.getDriveModeCode(PropertyUtil.getCameraManufacturer());
               compensationValue = PropertyUtil.createProperty(bracketCode);
               this.eventBus.post(new CameraBinding(compensationValue, PtpLibrary.INSTANCE.PtpGenericInterface_ExposureBracketValueForStop(this.exposureBracket), true));
            }

            slideOut(this.exposureCompLayout);
            this.exposureCompLayout.setVisibility(View.GONE);
         } else if (id == Resources.Id.buttonIncreaseExposureBracketing) {
            // Both directions add the library's returned step, with the direction argument 1 or -1
            // telling the library which way to go; only the editor view is redrawn, not the panel
            // button.
            this.exposureBracket += PtpLibrary.INSTANCE.PtpGenericInterface_GetNextBracketStep(this.exposureBracket, 1);
            this.applyBracketValues(this.exposureCompEdit, this.exposureBracket);
         } else if (id == Resources.Id.buttonDecreaseExposureBracketing) {
            this.exposureBracket += PtpLibrary.INSTANCE.PtpGenericInterface_GetNextBracketStep(this.exposureBracket, -1);
            this.applyBracketValues(this.exposureCompEdit, this.exposureBracket);
         }

      }
   }

   private void updateExposureBracketView() {
      // Reconfigures the editor with the working compensation value and the library's maximum
      // bracket stop, then redraws the bracket marks for the working width.
      float maxExposureBracket = PtpLibrary.INSTANCE.PtpGenericInterface_MaxExposureBracketStop();
      this.configureExposureView(this.exposureCompEdit, this.exposureComp, maxExposureBracket);
      this.applyBracketValues(this.exposureCompEdit, this.exposureBracket);
   }

   private void showOptions() {
      this.optionsLayout.setVisibility(View.VISIBLE);
      slideIn(this.optionsLayout);
      // Scrolls the grid to the adapter's current index so the selected value is in view after the
      // panel slides in.
      this.propertyOptionsGrid.smoothScrollToPosition(this.optionsAdapter.getCurrentIndex());
   }

   private void showExposureCompensation() {
      // Every open of the editor starts from the camera's values, which discards any edits left
      // from an earlier cancel.
      this.exposureComp = this.originalExposureComp;
      this.exposureBracket = this.originalExposureBracket;
      this.updateExposureBracketView();
      this.exposureCompLayout.setVisibility(View.VISIBLE);
      slideIn(this.exposureCompLayout);
   }

   @Subscribe(
      sticky = true,
      threadMode = ThreadMode.MAIN
   )
   public void onEvent(ConnectionHolder event) {
      // The movie toggle is refreshed only when the connection state is CONNECTED; other states
      // leave it as it was.
      if (this.movieToggle != null && event.getConnection() == ConnectionState.CONNECTED) {
         this.movieToggle.setEnabled(PtpLibrary.INSTANCE.PtpGenericInterface_SupportsMovieRecording() > 0);
      }

   }
}
