package ru.gardaro.mordorlauncher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.data.AppState;

import ru.gardaro.mordorlauncher.activity.SplashActivity;

/**
 * Registered by LoadFragment while it waits for the game's installer. When the game's package is
 * added or replaced, the install has ended and the launcher starts again from SplashActivity.
 */
public class InstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getData() == null || !AppState.gamePackage.equals(intent.getData().getSchemeSpecificPart())) {
            return;
        }
        AppState.installing = false;
        Intent splash = new Intent(context, SplashActivity.class);
        splash.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        splash.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(splash);
    }
}
