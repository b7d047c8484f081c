/*
 * Builds and shows the app's alert dialogs from static methods. Each takes the calling activity or
 * context as the dialog's owner and as the starting point for any screen its buttons open. The
 * shorter overloads delegate to fuller ones, and every store upsell goes through showStoreDialog,
 * which differs only in whether a Bird is attached. No state is kept between calls: each method
 * builds, creates and shows a new dialog at once.
 */
package com.veltania.birdseye.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.veltania.birdseye.R;
import com.veltania.birdseye.activities.AuthenticationActivity;
import com.veltania.birdseye.activities.BirdsGuideStoreActivity;
import com.veltania.birdseye.model.Bird;

/**
 * Static helpers that show the app's alert dialogs: errors, sign-in and permission prompts, the
 * location settings prompt, retry prompts and the store upsells.
 */
public class ErrorUtil {

    private static final String TAG = "ErrorUtil";

    /**
     * Implemented by activities that show a retry dialog. The id is the one passed to
     * showDataNotAvailableDialogWithRetry and tells the activity which request to repeat.
     */
    public interface ErrorUtilDialogHandler {
        void onPositiveButtonClicked(int id);
    }

    /**
     * Shows a title and message with an OK button. The activity stays open.
     */
    public static void showErrorDialog(Activity activity, int title, int message) {
        // Delegates with finishActivity false, so no dismiss listener is attached.
        showErrorDialog(activity, title, message, false);
    }

    /**
     * Shows a title and message with an OK button. When finishActivity is true, the activity is
     * finished once the dialog is dismissed, by the button or by Back.
     */
    public static void showErrorDialog(final Activity activity, int title, int message, final boolean finishActivity) {
        Log.d(TAG, "Error dialog, finish activity: " + finishActivity);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        if (finishActivity) {
            // The finish step is hung on the dismiss listener rather than the OK handler because
            // dismissal by the button and by Back both end up here, so either path finishes the
            // activity.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    activity.finish();
                }
            });
        }
        dialog.show();
    }

    /**
     * Asks the user to sign in. The positive button opens AuthenticationActivity with no
     * destination, so a successful sign-in returns to the home screen.
     */
    public static void showRegisterMessageDialog(Context context, String title, String message,
                                                 String positiveBtnText, String negativeBtnText) {
        showRegisterMessageDialog(context, title, message, positiveBtnText, negativeBtnText, null);
    }

    /**
     * Asks the user to sign in. The positive button opens AuthenticationActivity. A non-null
     * destActivity goes along as the "dest_activity" extra, which the sign-in screens forward so
     * the gated screen opens after sign-in.
     */
    public static void showRegisterMessageDialog(final Context context, String title, String message,
                                                 String positiveBtnText, String negativeBtnText,
                                                 final ActivitiesHelper.ActivitiesEnum destActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "Register clicked, destination: " + destActivity);
                        Intent intent = new Intent(context, AuthenticationActivity.class);
                        // Only a non-null enum is put, so when there is no destination the extra
                        // is absent rather than null.
                        if (destActivity != null) {
                            intent.putExtra(ActivitiesHelper.DEST_ACTIVITY, destActivity);
                        }
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(negativeBtnText, null);
        builder.create().show();
    }

    /**
     * Tells the user a feature needs a permission that comes with a store purchase. The positive
     * button opens the store.
     */
    public static void showPermissionMessageDialog(final Activity activity, String title, String message,
                                                   String positiveBtnText, String negativeBtnText) {
        // Passing a null bird means the store opens with no "bird" extra.
        showStoreDialog(activity, title, message, positiveBtnText, negativeBtnText, null);
    }

    /**
     * Tells the user location services are off and offers the system location settings.
     */
    public static void showEnableLocationServiceDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.location_service_disabled_title)
                .setMessage(R.string.location_service_disabled_msg)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location source settings. The dialog does not check
                        // afterwards whether the user turned location on.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Tells the user the data could not be loaded. The positive button hands id back to the
     * activity, which must implement ErrorUtilDialogHandler, so it can repeat the request.
     */
    public static void showDataNotAvailableDialogWithRetry(final Activity activity, int title, int message, final int id) {
        // The dialog's OK button hands the id back to the activity, which must implement
        // ErrorUtilDialogHandler.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((ErrorUtilDialogHandler) activity).onPositiveButtonClicked(id);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Tells the user there are no sounds for the bird. The positive button opens the store with
     * the bird as the "bird" extra, so it lists the products that cover it.
     */
    public static void showNoSoundDialog(final Activity activity, int title, int message,
                                         int positiveBtnText, int negativeBtnText, final Bird bird) {
        // Resource ids are resolved to strings here because showStoreDialog takes text, which also
        // lets showPermissionMessageDialog pass its text straight through.
        showStoreDialog(activity, activity.getString(title), activity.getString(message),
                activity.getString(positiveBtnText), activity.getString(negativeBtnText), bird);
    }

    /**
     * Partner-app variant of showNoSoundDialog. The positive button opens the whole store, with
     * no bird filter.
     */
    public static void showNoSoundForPartnerAppDialog(final Activity activity, int title, int message,
                                                      int positiveBtnText, int negativeBtnText) {
        showStoreDialog(activity, activity.getString(title), activity.getString(message),
                activity.getString(positiveBtnText), activity.getString(negativeBtnText), null);
    }

    /**
     * A dialog whose positive button opens the store, with the bird as the "bird" extra when one
     * is given, so the store lists the products that cover it.
     */
    private static void showStoreDialog(final Activity activity, String title, String message,
                                        String positiveBtnText, String negativeBtnText, final Bird bird) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(activity, BirdsGuideStoreActivity.class);
                        // Without a bird, the intent carries no "bird" extra at all.
                        if (bird != null) {
                            intent.putExtra("bird", bird);
                        }
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(negativeBtnText, null);
        builder.create().show();
    }

    /**
     * Reports the outcome of a purchase with a single button that closes the dialog.
     */
    public static void showPurchaseStatus(Activity activity, int title, int message, int btnText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton(btnText, null);
        builder.create().show();
    }
}
