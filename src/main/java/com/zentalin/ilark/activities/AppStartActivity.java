/*
 * Runs the app's startup as a chain of asynchronous steps, each started only when the step before
 * it reports back through taskResult. The push token is fetched first and kept in pushToken,
 * because device registration at the end of the chain sends it. Every step is skipped once the
 * activity is finishing, so leaving the screen stops the chain. A version check can stop the chain
 * at an update dialog. Otherwise the chain ends by starting the web shop activity and closing this
 * one.
 */
package com.zentalin.ilark.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zentalin.ilark.activities.listener.TaskResultListener;
import com.zentalin.ilark.push.PushTokenHelper;
import com.zentalin.stopbook.R;

import app.calendar.TaskListener;
import app.shared.core.config.AppConfig;
import app.startup.task.DeviceInfoTask;
import app.startup.task.ServerAddressTask;
import app.startup.task.VersionCheckTask;

/**
 * The launcher. It gets the push token, asks the shop server for its address (113), checks the
 * version (112), registers the device (111) and then opens the web shop on its home page. A task
 * whose retry dialog was answered reports -1 and is run again.
 */
public class AppStartActivity extends Activity implements TaskResultListener {

    /**
     * These are the ids taskResult switches on. A result carrying any other id is ignored and the
     * chain stops there.
     */
    public static final int TASK_DEVICE_INFO = 111;
    public static final int TASK_VERSION_CHECK = 112;
    public static final int TASK_SERVER_ADDRESS = 113;

    /**
     * Starts empty and stays empty if no token is delivered, so device registration always gets a
     * non-null string.
     */
    private String pushToken = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);

        // The chain starts only from this callback. If onTaskComplete is never called, no startup
        // task runs; the start and progress callbacks do nothing.
        PushTokenHelper.getInstanceId(new TaskListener() {
            @Override
            public void onTaskStart() {
            }

            @Override
            public void onTaskComplete(final Object result) {
                // Moves the next step onto the main thread, where the tasks are created and where
                // pushToken is written and later read.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pushToken = result != null ? result.toString() : "";
                        runServerAddressTask();
                    }
                });
            }

            @Override
            public void onProgressUpdate(int progress, int max, Object result) {
            }
        });
    }

    private void runServerAddressTask() {
        // This check comes before every step, so a result arriving after the user has left starts
        // no further task.
        if (isFinishing()) {
            return;
        }
        new ServerAddressTask(this, AppConfig.getmConnectionInfo(), getString(R.string.app_part)).execute();
    }

    private void runVersionCheckTask() {
        if (isFinishing()) {
            return;
        }
        new VersionCheckTask(this).execute();
    }

    private void runDeviceInfoTask() {
        if (isFinishing()) {
            return;
        }
        // Sends the token stored in onCreate, or the empty string when none came.
        new DeviceInfoTask(this, pushToken).execute();
    }

    /**
     * Called by the startup tasks with (task id, result); -1 means the user asked to retry.
     */
    @Override
    public void taskResult(int taskId, int result) {
        // For the server-address and device steps any result except -1 counts as done. For
        // example, 0 and 5 from step 113 both move on to the version check.
        switch (taskId) {
            case TASK_SERVER_ADDRESS:
                if (result == -1) {
                    runServerAddressTask();
                } else {
                    runVersionCheckTask();
                }
                break;
            case TASK_VERSION_CHECK:
                // Version check results mean: -1 retries, 1 offers an optional update, 2 forces
                // one, and any other value goes straight to registering the device.
                if (result == -1) {
                    runVersionCheckTask();
                } else if (result == 1) {
                    showUpdateDialog(false);
                } else if (result == 2) {
                    showUpdateDialog(true);
                } else {
                    runDeviceInfoTask();
                }
                break;
            case TASK_DEVICE_INFO:
                if (result == -1) {
                    runDeviceInfoTask();
                } else {
                    // The shop opens only after registration reports something other than -1.
                    goWebBrowser();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A mandatory update lets the user only go to the store; an optional one can be skipped.
     */
    private void showUpdateDialog(final boolean critical) {
        // An update result that arrives after the user has left shows nothing.
        if (isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(critical ? "새 버전으로 업데이트해야 이용할 수 있습니다." : "새 버전이 있습니다. 업데이트하시겠습니까?");
        // Back and outside touches do not dismiss the dialog, so the user must press one of its
        // two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("업데이트", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Going to the store also closes this activity, so the web shop is not opened on
                // this path.
                goStorePage();
                finish();
            }
        });
        if (critical) {
            builder.setNegativeButton("종료", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Refusing a mandatory update closes this activity without continuing the
                    // chain.
                    finish();
                }
            });
        } else {
            builder.setNegativeButton("나중에", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Skipping an optional update resumes the chain at device registration.
                    runDeviceInfoTask();
                }
            });
        }
        builder.show();
    }

    private void goStorePage() {
        // First tries the store app's own scheme with this package's name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (Exception e) {
            // If no app handles that scheme, the same intent is retried with the store's web page.
            // If that also fails, the error is swallowed and nothing opens.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            try {
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }

    private void goWebBrowser() {
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, WebBrowserActivity.class);
        // Asks the browser activity to show its home page.
        intent.putExtra(WebBrowserActivity.INTENT_KEY, WebBrowserActivity.INTENT_VALUE_HOME);
        startActivity(intent);
        // Finishing removes this activity from the back stack, so pressing back in the shop does
        // not run startup again.
        finish();
    }
}
