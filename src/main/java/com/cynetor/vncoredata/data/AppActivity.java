/*
 * Contract for an app data component: it receives activity lifecycle, result and push-message
 * callbacks, can be activated or deactivated, loads from storage or online, refreshes or reloads,
 * and clears its state.
 */
package com.cynetor.vncoredata.data;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

public interface AppActivity
{
    void onCreate(Activity activity);
    void onStart(Activity activity);
    void onPause(Activity activity);
    void onResume(Activity activity);
    void onStop(Activity activity);
    void onLowMemory(Activity activity);
    void onDestroy(Activity activity);
    void onActivityResult(Activity requestingActivity, int requestCode, int resultCode, Intent data);
    void onFCMMessageReceived(Map notification);

    void activate();
    void deactivate();

    void initFromStorage();
    void initOnline(boolean force);

    void refresh();
    void reload();

    void clear();
}
