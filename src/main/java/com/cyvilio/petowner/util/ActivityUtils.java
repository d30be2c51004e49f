/*
 * Static helpers that activities call for common UI chores: hiding or showing the soft keyboard,
 * toasts that skip finishing activities, and styled alert dialogs. Others set up spinner adapters,
 * start image capture or gallery picking behind a runtime permission check, show a self-dismissing
 * check-mark dialog, make the status bar transparent, and route to the alert-threshold screens.
 * Nothing is stored between calls. The only shared values are the permission request codes, which
 * tie selectPicture's requests to the permission result callback of the activity passed in.
 */
package com.cyvilio.petowner.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.dhaval2404.imagepicker.ImagePicker;
import com.cyvilio.petowner.R;
import com.cyvilio.petowner.activity.AlertThresholdSingleActivity;
import com.cyvilio.petowner.activity.AlertThresholdTypeActivity;
import com.cyvilio.petowner.dataModels.models.Pet;
import com.cyvilio.petowner.dataModels.models.alert.AlertParentType;
import com.cyvilio.petowner.dataModels.models.alert.AlertThresholdType;
import com.cyvilio.petowner.manager.LocaleManager;
import com.cyvilio.petowner.tools.Completion;

public class ActivityUtils {
	/**
	 * Request codes given to ActivityCompat.requestPermissions. Android hands them back in the
	 * activity's permission result callback, so the reply can be matched to the camera, gallery or
	 * calendar request.
	 */
	public static final int CAMERA_PERMISSION_REQUEST = 10;
	public static final int GALLERY_PERMISSION_REQUEST = 11;
	public static final int CALENDAR_PERMISSION_REQUEST = 12;

	/**
	 * Uses the window token of whichever view currently has focus, then clears that focus. With no
	 * focused view nothing happens, and any exception is printed and swallowed.
	 */
	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = activity.getCurrentFocus();
			if (view != null && imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				view.clearFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for the keyboard on the given view with SHOW_FORCED. Null arguments or a missing input
	 * service make this a no-op.
	 */
	public static void showKeyBoardFor(View view, Activity activity) {
		if (view == null || activity == null) return;

		final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		}
	}

	/**
	 * The int is a string resource id. The toast is skipped for a null or finishing activity
	 * rather than shown against a closing screen.
	 */
	public static void makeSafeToast(Activity activity, int toastMessage) {
		if (activity != null && !activity.isFinishing()) {
			Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same guard as makeSafeToast, with the long duration.
	 */
	public static void makeSafeToastLong(Activity activity, int toastMessage) {
		if (activity != null && !activity.isFinishing()) {
			Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG).show();
		}
	}

	public static void showSimpleOKDialog(Context context,
	                                      String title,
	                                      String message,
	                                      DialogInterface.OnClickListener completion) {
		showSimpleOKDialog(context, title, message, completion, null);
	}

	/**
	 * Back presses and outside taps do not close the dialog, so the OK button is the only way out.
	 * A null completion still lets OK close it.
	 */
	public static void showSimpleOKDialog(Context context,
	                                      String title,
	                                      String message,
	                                      DialogInterface.OnClickListener completion,
	                                      @Nullable Integer buttonColor) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton(LocaleManager.getString(R.string.ok), completion);

		AlertDialog dialog = builder.create();
		// The buttons exist only once the dialog is shown, so the color is applied in the show
		// listener. A null buttonColor falls back to the respiration color resource.
		dialog.setOnShowListener(x -> {
			int color = buttonColor != null ? buttonColor : ContextCompat.getColor(context, R.color.respiration);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(color);
		});
		// This has to happen before show(), which is when the dialog installs its content.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * The no button only dismisses and yesHandler runs on the yes button. noButton fills the
	 * negative slot and yesButton the positive slot.
	 */
	public static void showYesNoDialog(Context context,
	                                   String title,
	                                   String message,
	                                   String noButton,
	                                   String yesButton,
	                                   DialogInterface.OnClickListener yesHandler) {
		showYesNoDialog(context, title, message, noButton, yesButton, null, yesHandler);
	}

	/**
	 * Passes null for both colors, so the defaults in the full overload apply.
	 */
	public static void showYesNoDialog(Context context,
	                                   String title,
	                                   String message,
	                                   String firstButton,
	                                   String secondButton,
	                                   DialogInterface.OnClickListener firstHandler,
	                                   DialogInterface.OnClickListener secondHandler) {
		showYesNoDialog(context, title, message, firstButton, secondButton, firstHandler, secondHandler, null, null);
	}

	public static void showYesNoDialog(Context context,
	                                   String title,
	                                   String message,
	                                   String firstButton,
	                                   String secondButton,
	                                   DialogInterface.OnClickListener firstHandler,
	                                   DialogInterface.OnClickListener secondHandler,
	                                   @Nullable Integer firstButtonColor,
	                                   @Nullable Integer secondButtonColor) {
		// Building and showing sit in one try block, so any failure just prints a stack trace and
		// no dialog appears.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setNegativeButton(firstButton, firstHandler);
			builder.setPositiveButton(secondButton, secondHandler);
			builder.setCancelable(false);

			AlertDialog dialog = builder.create();
			dialog.setOnShowListener(x -> {
				// The defaults are a fixed parsed hex color for the first (negative) button and
				// the alerts_red resource for the second (positive) one.
				int firstColor = firstButtonColor != null ? firstButtonColor : Color.parseColor("#696969");
				int secondColor = secondButtonColor != null ? secondButtonColor : ContextCompat.getColor(context, R.color.alerts_red);
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(firstColor);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(secondColor);
			});
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The closed spinner uses item_spinner_simple, and the open list uses item_spinner_dropdown.
	 */
	public static void setDefaultSpinner(Spinner spinner, String[] dataSource) {
		ArrayAdapter spinnerAdapter = new ArrayAdapter<>(spinner.getContext(), R.layout.item_spinner_simple, dataSource);
		spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
		spinner.setAdapter(spinnerAdapter);
	}

	/**
	 * Without the needed permission (camera, or read external storage for the gallery), this only
	 * requests it and returns, so the picker does not open in that call and opening it takes
	 * another call after the grant. With the permission in place, the picker is started on the
	 * given activity.
	 */
	public static void selectPicture(Activity activity, boolean isCameraSelected) {
		if (isCameraSelected) {
			if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, ActivityUtils.CAMERA_PERMISSION_REQUEST);
				return;
			}
		} else {
			if (ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, GALLERY_PERMISSION_REQUEST);
				return;
			}
		}

		// Camera shots are compressed with a size cap of 128 and not cropped. Gallery picks are
		// limited to JPEG and PNG types, compressed the same way, and passed through a crop step.
		if (isCameraSelected) {
			ImagePicker.Companion.with(activity)
					.cameraOnly()
					.compress(128)
					.start();
		} else {
			ImagePicker.Companion.with(activity)
					.galleryMimeTypes(new String[]{"image/jpg", "image/jpeg", "image/png"})
					.galleryOnly()
					.compress(128)
					.crop()
					.start();
		}
	}

	/**
	 * A missing, destroyed or finishing activity gets completion(false) at once and no dialog.
	 * Otherwise a borderless check-mark dialog shows for 1500 ms, then is dismissed and
	 * completion(true) runs. If by then the activity is finishing or destroyed, or the dialog is
	 * already closed, completion is not called at all.
	 */
	public static void showCheckMarkDialog(Activity activity, String message, Completion<Boolean> completion) {
		if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
			completion.completed(false);
		} else {
			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
			View dialogView = activity.getLayoutInflater().inflate(R.layout.checkmark_dialog, null);

			// A null message keeps the text the layout already has.
			if (message != null) {
				TextView dialogText = dialogView.findViewById(R.id.dialogText);
				dialogText.setText(message);
			}
			builder.setView(dialogView);
			builder.setCancelable(false);

			final android.app.AlertDialog dialog = builder.create();
			dialog.show();

			// Background and size are set after show(), turning the window into a transparent 200
			// dp square converted to pixels.
			int size = (int) Utilities.convertDpToPixel(200.0F);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.getWindow().setLayout(size, size);

			// new Handler() binds to the calling thread's Looper, so this method must be called
			// from a thread that has one, such as the main thread.
			new Handler().postDelayed(() -> {
				if (activity != null && !activity.isDestroyed() && dialog.isShowing() && !activity.isFinishing()) {
					dialog.dismiss();
					completion.completed(true);
				}
			}, 1500);
		}
	}

	/**
	 * Lets content draw under the status bar while keeping insets stable. It then clears the
	 * translucent-status flag, which must be off for setStatusBarColor to take effect, and paints
	 * the bar transparent.
	 */
	public static void makeActivityStatusBarTransparent(Activity activity) {
		int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

		activity.getWindow()
				.getDecorView()
				.setSystemUiVisibility(flags);

		setWindowFlag(activity, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
		activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
	}

	/**
	 * Reads the window's layout params, sets or clears the given bits, and writes the params back
	 * so the window applies the change.
	 */
	private static void setWindowFlag(Activity activity, final int bits, boolean on) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams winParams = window.getAttributes();

		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}

		window.setAttributes(winParams);
	}

	/**
	 * A null dialog is skipped, and any exception from dismiss is printed and swallowed.
	 */
	public static void dismissProgressDialog(ProgressDialog dialog) {
		if (dialog != null) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * FeverIndication opens the single-threshold screen with the id of the pet's
	 * elevated-temperature threshold, picked for dog or cat. Every other type opens the type
	 * screen with the enum ordinal, so the number sent depends on AlertParentType's declaration
	 * order, and reordering that enum changes it.
	 */
	public static void startAlertThresholdActivity(Context context, Pet pet, AlertParentType type) {
		if (type == AlertParentType.FeverIndication) {
			AlertThresholdType alertThresholdType = pet.isDog() ? AlertThresholdType.dogElevatedTemperature : AlertThresholdType.catElevatedTemperature;
			Intent alertThresholdIntent = new Intent(context, AlertThresholdSingleActivity.class);
			alertThresholdIntent.putExtra("ALERT_THRESHOLD_ID", pet.getAlertThresholdByType(alertThresholdType).getThresholdid());
			context.startActivity(alertThresholdIntent);
		}
		else {
			Intent alertThresholdIntent = new Intent(context, AlertThresholdTypeActivity.class);
			alertThresholdIntent.putExtra("ALERT_THRESHOLD_TYPE", type.ordinal());
			context.startActivity(alertThresholdIntent);
		}
	}
}
