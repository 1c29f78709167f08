package com.symevel.app.theberlinwall.updater;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.symevel.app.theberlinwall.R;
import com.symevel.app.theberlinwall.shared.CustomNavbarController;
import com.symevel.app.theberlinwall.shared.LoggingTags;
import com.galletra.androidlib.utils.XUTVarLogger;

/**
 * Maps dialog ids queued by BerlinWallUpdateChangedListener to configured AlertDialog builders.
 * Every dialog is non-cancelable, so only one of its buttons can close it.
 */
public class UpdateStatusDialogFactory {
    /**
     * Returns null for an unknown id, after logging it at debug level, so callers must handle
     * null. The size-bearing dialogs read their size from the listener singleton, so they must be
     * built while it still holds the queued size.
     */
    public static AlertDialog.Builder createDialogBuilder(Activity contextActivity, int dialogId) {
        AlertDialog.Builder returnValue = null;

        switch (dialogId) {
            case R.id.dialog_update_checked_and_ok:
                returnValue = createUpdateCheckedAndOkDialog(contextActivity, BerlinWallUpdateChangedListener.getInstance().getNextDialogInfoSize());
                break;

            case R.id.dialog_download_failed:
                // The download has ended, so the navbar progress indicator that was switched on by
                // the "now" or retry button is switched off here.
                CustomNavbarController.setProgressIndicatorVisible(contextActivity, false);
                returnValue = createUpdateDownloadFailedDialog(contextActivity);
                break;

            case R.id.dialog_download_finished:
                CustomNavbarController.setProgressIndicatorVisible(contextActivity, false);
                returnValue = createUpdateDownloadedDialog(contextActivity);
                break;

            case R.id.dialog_install_failed:
                returnValue = createUpdateInstallationFailedDialog(contextActivity);
                break;

            case R.id.dialog_install_finished:
                returnValue = createUpdateInstalledDialog(contextActivity);
                break;

            case R.id.dialog_update_checked_no_update_available:
                returnValue = createUpdateCheckedNoUpdateAvailableDialog(contextActivity);
                break;

            case R.id.dialog_update_checked_server_error:
                returnValue = createUpdateCheckedServerErrorDialog(contextActivity);
                break;

            case R.id.dialog_update_checked_connection_time_out:
                returnValue = createUpdateCheckedConnectionTimeoutDialog(contextActivity);
                break;

            case R.id.dialog_update_checked_not_enough_space:
                returnValue = createUpdateCheckedNotEnoughSpaceDialog(contextActivity, BerlinWallUpdateChangedListener.getInstance().getNextDialogInfoSize());
                break;

            case R.id.dialog_update_checked_not_enough_space_sd:
                returnValue = createUpdateCheckedNotEnoughSpaceOnSdDialog(contextActivity, BerlinWallUpdateChangedListener.getInstance().getNextDialogInfoSize());
                break;

            case R.id.dialog_download_now:
                returnValue = createDownloadNowDialog(contextActivity);
                break;

            case R.id.dialog_download_later:
                returnValue = createDownloadLaterDialog(contextActivity);
                break;

            case R.id.dialog_update_checked_no_connection:
                returnValue = createNoConnectionAvailableDialog(contextActivity);
                break;

            default:
                XUTVarLogger.dumpToLogCat(Log.DEBUG, LoggingTags.TAG_GUI, "Dialog id " + dialogId + " is not supported by the UpdateStatusDialogFactory!");
                break;
        }

        return returnValue;
    }

    private static AlertDialog.Builder createNoConnectionAvailableDialog(final Context context) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        // Setup an Ok button
        returnValue.setNegativeButton(R.string.keyOk, new android.content.DialogInterface.OnClickListener() {
            // AlertDialog closes itself after any button click, so an empty listener is enough to
            // dismiss the dialog.
            public void onClick(DialogInterface dialog, int item) {
                /* Only close dialog */
            }
        });

        // Set all dialog strings to the state
        returnValue.setMessage(R.string.keyNoConnectionDialogMessage);
        returnValue.setTitle(R.string.keyNoConnectionDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that notifies the user about an available update.
     * Both actions (now and later) can be chosen by the user.
     *
     * @param contextActivity
     * @return the dialog
     */
    private static AlertDialog.Builder createUpdateCheckedAndOkDialog(final Activity contextActivity, long updateSize) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(contextActivity);
        // Starting the download shows the navbar progress indicator. It is hidden again when the
        // download-failed or download-finished dialog is built.
        returnValue.setPositiveButton(R.string.keyUpdateCheckedButtonNow, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                CustomNavbarController.setProgressIndicatorVisible(contextActivity, true);
                UpdateManager.getInstance().startDownload();
            }
        });

        // Defers the download. The listener then receives onUpdateDownloadNowLaterSelected and
        // queues the matching confirmation dialog.
        returnValue.setNegativeButton(R.string.keyUpdateCheckedButtonLater, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                UpdateManager.getInstance().downloadLater();
            }
        });

        // The size fills the message placeholder, for example 15,400,000 bytes becomes "15.4 MB".
        returnValue.setMessage(contextActivity.getResources().getString(R.string.keyUpdateCheckedDialogMessageAvailable, humanizeFileSize(updateSize)));
        returnValue.setTitle(R.string.keyUpdateCheckedDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that notifies the user, if
     * memory space was not sufficient.
     *
     * @param context
     * @return the dialog
     */
    private static AlertDialog.Builder createUpdateCheckedNotEnoughSpaceOnSdDialog(Context context, long updateSize) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        returnValue.setNegativeButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });

        // Set all dialog strings to the state
        returnValue.setMessage(context.getResources().getString(R.string.keyUpdateCheckedDialogMessageNotEnoughSpaceOnSd, humanizeFileSize(updateSize)));
        returnValue.setTitle(R.string.keyUpdateCheckedDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that notifies the user, if
     * memory space was not sufficient.
     *
     * @param context
     * @return the dialog
     */
    private static AlertDialog.Builder createUpdateCheckedNotEnoughSpaceDialog(Context context, long updateSize) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        returnValue.setNegativeButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });

        // Set all dialog strings to the state
        returnValue.setMessage(context.getResources().getString(R.string.keyUpdateCheckedDialogMessageNotEnoughSpace, humanizeFileSize(updateSize)));
        returnValue.setTitle(R.string.keyUpdateCheckedDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that notifies the user, if
     * the connection to the update server timed out.
     *
     * @param context
     * @return the dialog
     */
    private static AlertDialog.Builder createUpdateCheckedConnectionTimeoutDialog(Context context) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        returnValue.setNegativeButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });

        // Set all dialog strings to the state
        returnValue.setMessage(R.string.keyUpdateCheckedDialogMessageConnectionTimeout);
        returnValue.setTitle(R.string.keyUpdateCheckedDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that notifies the user about an
     * error of the update server.
     *
     * @param context
     * @return the dialog
     */
    private static AlertDialog.Builder createUpdateCheckedServerErrorDialog(Context context) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        returnValue.setNegativeButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });

        // Set all dialog strings to the state
        returnValue.setMessage(R.string.keyUpdateCheckedDialogMessageServerError);
        returnValue.setTitle(R.string.keyUpdateCheckedDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that has to be acknowledged
     *
     * @param context
     * @return the dialog
     */
    private static AlertDialog.Builder createUpdateCheckedNoUpdateAvailableDialog(Context context) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        returnValue.setPositiveButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

            }
        });

        // Set all dialog strings to the state
        returnValue.setMessage(R.string.keyUpdateCheckedDialogMessageNoneAvailable);
        returnValue.setTitle(R.string.keyUpdateCheckedDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that informs the user that downloading the update has failed.
     *
     * @param contextActivity
     * @return the dialog
     */
    private static AlertDialog.Builder createUpdateDownloadFailedDialog(final Activity contextActivity) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(contextActivity);

        // OK retries the download and shows the progress indicator again, so it does more than
        // close the dialog. Cancel defers the download instead.
        returnValue.setPositiveButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                CustomNavbarController.setProgressIndicatorVisible(contextActivity, true);
                UpdateManager.getInstance().startDownload();
            }
        });

        returnValue.setNegativeButton(R.string.keyCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                UpdateManager.getInstance().downloadLater();
            }
        });

        returnValue.setMessage(R.string.keyUpdateDownloadFailedDialogMessage);
        returnValue.setTitle(R.string.keyUpdateDownloadFailedDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that informs the user that downloading the update has finished and
     * awaits a decision regarding when the update should be installed.
     *
     * @param context
     * @return the dialog
     */
    private static AlertDialog.Builder createUpdateDownloadedDialog(final Context context) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        returnValue.setPositiveButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The dialog's own context is passed to startInstall.
                UpdateManager.getInstance().startInstall(context);
            }
        });

        returnValue.setNegativeButton(R.string.keyCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Defers installation. The downloaded update stays with UpdateManager.
                UpdateManager.getInstance().installLater();
            }
        });

        returnValue.setMessage(R.string.keyUpdateDownloadedDialogMessage);
        returnValue.setTitle(R.string.keyUpdateDownloadedDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that informs the user that the update was installed successfully.
     *
     * @param context
     * @return the dialog
     */
    private static AlertDialog.Builder createUpdateInstalledDialog(Context context) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        returnValue.setNegativeButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });

        returnValue.setMessage(R.string.keyUpdateInstalledDialogMessage);
        returnValue.setTitle(R.string.keyUpdateInstalledDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that informs the user that installing the update has failed.
     *
     * @param context
     * @return the dialog
     */
    private static AlertDialog.Builder createUpdateInstallationFailedDialog(Context context) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        returnValue.setNegativeButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });

        returnValue.setMessage(R.string.keyUpdateInstallationFailedDialogMessage);
        returnValue.setTitle(R.string.keyUpdateInstallationFailedDialogTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that informs the user that the download of the update will now start.
     *
     * @param context
     * @return the dialog
     */
    private static AlertDialog.Builder createDownloadNowDialog(Context context) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        returnValue.setNegativeButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });

        returnValue.setMessage(R.string.keyUpdateCheckedDownloadNowMessage);
        returnValue.setTitle(R.string.keyUpdateCheckedDownloadNowTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates an AlertDialog that informs the user that the download of the update will start at a later point in time.
     *
     * @param context
     * @return the dialog
     */
    private static AlertDialog.Builder createDownloadLaterDialog(Context context) {
        AlertDialog.Builder returnValue = new AlertDialog.Builder(context);

        returnValue.setNegativeButton(R.string.keyOk, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
            }
        });

        returnValue.setMessage(R.string.keyUpdateCheckedDownloadLaterMessage);
        returnValue.setTitle(R.string.keyUpdateCheckedDownloadLaterTitle);
        returnValue.setCancelable(false);
        return returnValue;
    }

    /**
     * Creates a ProgressDialog that informs the user about the installation progress.
     *
     * @param context
     * @return the dialog
     */
    public static ProgressDialog createUpdateInstallationProgressDialog(Context context) {
        // Indeterminate and not cancelable, so the back key cannot close it. Only the installed,
        // failed or reset paths in the listener dismiss it.
        return ProgressDialog.show(context, context.getResources().getString(R.string.keyUpdateInstallationProgressDialogTitle), context.getResources().getString(R.string.keyUpdateInstallationProgressDialogMessage), true, false);
    }

    /**
     * Turns an absolute file size in bytes into a human-readable representation in megabytes (MB)
     * or kilobytes (kB).
     *
     * @param size size in bytes
     * @return human-readable representation
     */
    private static String humanizeFileSize(long size) {
        // Decimal units (1e3, 1e6), not 1024. The switch happens at 2,000,000 bytes rather than 1
        // MB, so 1,500,000 becomes "1500.0 kB" and 2,500,000 becomes "2.5 MB". String.format uses
        // the default locale, so the decimal separator may be a comma.
        if (size > 2000000) {
            return String.format("%.1f MB", (size / (1e6f)));
        } else {
            return String.format("%.1f kB", (size / (1e3f)));
        }
    }


}
