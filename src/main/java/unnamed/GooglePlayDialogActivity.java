/*
 * Adds Google Play services checks and a resume-broadcast prompt to BaseActivity. onCreate builds
 * the continue, Play services and close dialog builders, then checks Play services and offers to
 * continue an active broadcast. onUserLeaveHint and onResume repeat that pair when the user
 * returns after leaving, unless leftByChoice was set. Each show method makes a fresh dialog from
 * its builder only when there is none or the last one is no longer showing, so repeated calls do
 * not stack dialogs. Fatal paths end in exitApp.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.dradalia.camerafi.liveice.R;

public class GooglePlayDialogActivity extends BaseActivity {

  protected AlertDialog.Builder continueBuilder;
  protected AlertDialog continueDialog;

  protected AlertDialog.Builder playServicesBuilder;
  protected AlertDialog playServicesDialog;

  protected AlertDialog.Builder errorBuilder;
  protected AlertDialog errorDialog;

  protected AlertDialog.Builder closeBuilder;
  protected AlertDialog closeDialog;

  boolean resumeFromLeave = false;
  /**
   * Setting this true before leaving skips the next recheck on return. onUserLeaveHint clears it
   * each time, so it applies to one leave only.
   */
  public boolean leftByChoice = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // OK reports onStateChanged(false) and Cancel reports onCancelled; both are BaseActivity hooks
    // that subclasses override.
    continueBuilder = new AlertDialog.Builder(this).setMessage(getString(R.string.is_continue_broadcast))
      .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
              onCancelled();
          }
      }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
              onStateChanged(false);
          }
      }).setCancelable(false);

    playServicesBuilder = new AlertDialog.Builder(this).setTitle("Update Google Play Services")
        .setMessage(getString(R.string.update_google_play_services)).setCancelable(false)
        .setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
              dialog.dismiss();
              // Three attempts in order: the web store URL opened by the Play Store app, then the
              // market URI in the same app, then the web URL in any handler. The last start is not
              // guarded.
              try {
                  Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                  localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                  localIntent.setPackage("com.android.vending");
                  startActivity(localIntent);
              } catch (ActivityNotFoundException e) {
                  try {
                      Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.google.android.gms"));
                      localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                      localIntent.setPackage("com.android.vending");
                      startActivity(localIntent);
                  } catch (ActivityNotFoundException e2) {
                      Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.gms"));
                      localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                      startActivity(localIntent);
                  }
              }
          }
        }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialog, int id)
          {
              // Declining the update leaves the app.
              exitApp();
              dialog.cancel();
          }
        });

    // Cancel only closes the dialog; OK calls onCancelled.
    closeBuilder = new AlertDialog.Builder(this).setMessage(getString(R.string.warn_close_live))
      .setNegativeButton(android.R.string.cancel, null)
      .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          onCancelled();
        }
      }).setCancelable(false);

    // The Play services check may show its dialog first, then the continue prompt is considered.
    checkPlayServices();
    showContinueDialog();
  }


  @Override
  protected void onUserLeaveHint() {
    super.onUserLeaveHint();
    if(!leftByChoice) {
      resumeFromLeave = true;
    }
    leftByChoice = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    if(resumeFromLeave) {
      resumeFromLeave = false;
      checkPlayServices();
      showContinueDialog();
    }
  }

  private void checkPlayServices() {
    int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    String dialogMessage;
    // SUCCESS shows nothing. A required update shows the update dialog. Any other recoverable
    // error, and every unrecoverable one, shows a fatal dialog that exits on OK.
    if (errorCode != ConnectionResult.SUCCESS) {
      if (GooglePlayServicesUtil.isUserRecoverableError(errorCode)) {
        if (errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED) {
          showPlayServicesDialog();
        } else {
          dialogMessage = "GooglePlayServices not available (Details : " + GooglePlayServicesUtil.getErrorString(errorCode) + ")";
          showFatalErrorDialog(dialogMessage);
        }
      } else {
        dialogMessage = getString(R.string.unrecoverable_error);
        showFatalErrorDialog(dialogMessage + "");
      }
    }
  }

    public void showCloseDialog() {
        // Shown only while either account is marked active in broadcastState.
        if(broadcastState.isGoogleActive() || broadcastState.isFacebookActive()) {
            if (closeDialog == null) {
                closeDialog = closeBuilder.create();
                closeDialog.show();
            } else if (!closeDialog.isShowing()) {
                closeDialog = closeBuilder.create();
                closeDialog.show();
            }
        }
    }

  public void showFatalErrorDialog(String errorMessage) {
    // The builder is rebuilt on each call with the new text, but if an error dialog is already
    // showing no new one appears, so the first message stays.
    errorBuilder = new AlertDialog.Builder(this).setMessage(errorMessage).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        exitApp();
      }
    }).setCancelable(false);
    if (errorDialog == null) {
      errorDialog = errorBuilder.create();
      errorDialog.show();
    } else if (!errorDialog.isShowing()) {
      errorDialog = errorBuilder.create();
      errorDialog.show();
    }
  }


  protected void showPlayServicesDialog() {
    if (playServicesDialog == null) {
      playServicesDialog = playServicesBuilder.create();
      playServicesDialog.show();
    } else if (!playServicesDialog.isShowing()) {
      playServicesDialog = playServicesBuilder.create();
      playServicesDialog.show();
    }
  }

  protected void showContinueDialog() {
    // Shown when the Google side is active, or isFacebookActive holds with a non-zero requester
    // type, and only while the static RunState.broadcastActive is false.
    if ((broadcastState.isGoogleActive() || ((broadcastState.isFacebookActive() && broadcastState.getRequesterType()!=0))) && !RunState.broadcastActive) {
      if (continueDialog == null) {
        continueDialog = continueBuilder.create();
        continueDialog.show();
      } else if (!continueDialog.isShowing()) {
        continueDialog = continueBuilder.create();
        continueDialog.show();
      }
    }
  }


  protected void exitApp() {
    // Moves the task to the back and finishes before killing the process, which ends execution
    // here.
    moveTaskToBack(true);
    finish();
    android.os.Process.killProcess(android.os.Process.myPid());
  }
}
