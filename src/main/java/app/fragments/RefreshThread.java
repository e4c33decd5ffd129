/*
 * Runs the activity's checkSampFiles on a separate thread once start() is called. The HomeFragment
 * argument is not stored.
 */
package app.fragments;

import ru.gardaro.mordorlauncher.activity.MainActivity;

public class RefreshThread extends Thread {
    public final MainActivity activity;

    public RefreshThread(final HomeFragment home, final MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.checkSampFiles();
    }
}
