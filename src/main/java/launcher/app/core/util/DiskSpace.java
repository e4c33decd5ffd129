package launcher.app.core.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * Free space of external storage, where the game's data is unpacked.
 */
public class DiskSpace {

    /**
     * The free megabytes of external storage.
     */
    public float getFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / (1024F * 1024F);
    }
}
