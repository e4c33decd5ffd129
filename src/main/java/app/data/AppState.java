package app.data;

import ru.gardaro.mordorlauncher.activity.MainActivity;

/**
 * The launcher's shared state: what SplashActivity loaded from the server, what the screens chose,
 * and where the game lives. Static fields, one per value, read and written by every screen.
 */
public class AppState {
    /** The game's package, which is also the name of its data and obb folders. */
    public static String gamePackage = "com.rockstargames.gtasa";
    public static String packageName = gamePackage;
    public static String dataFolder = gamePackage;

    public static MainActivity mainActivity;
    /** The game server's base URL, from the native unzip_G(). */
    public static String serverUrl;
    public static boolean storageGranted;
    /** The game variant: 1 is 1.08, 2 is 2.00 (stored in pref "versions"). */
    public static int version;
    /** 1 when the server could not be reached. */
    public static int offlineMode;
    public static boolean gameInstalled;

    public static String donateUrl;
    public static String vkUrl;
    /** Also the report screen's link. */
    public static String vkTechnicalUrl;
    public static String urlApk;
    public static String urlLauncher;
    public static String urlFull;
    public static String urlFullS1;
    public static String urlFullS2;
    public static String urlLite;
    public static String urlData;
    public static String urlUpdate;
    public static String urlMonitoring;
    public static String urlCheckFile;
    public static int versionLauncher;

    /** The served file list: index i of each array describes the same file. */
    public static String[] fileNames = new String[0];
    public static String[] fileUrls = new String[0];
    public static String[] filePaths = new String[0];
    public static String[] fileHashes = new String[0];
    public static int fileCount;

    /** The online list; min is the players online, max the slots. */
    public static String[] tags;
    public static Integer[] minValues;
    public static Integer[] maxValues;
    public static int roleplayMin;
    public static int roleplayMax;
    public static int funMin;
    public static int funMax;
    public static int totalMin;
    public static int totalMax;

    /** What LoadWork does: 1 lite, 2 full, 3 update, 4 clear and reload files, 5 launcher update. */
    public static int installVariant;
    public static boolean loading;
    public static boolean installing;

    /** The three recent nicknames of nickname.ini. */
    public static String nickOne;
    public static String nickTwo;
    public static String nickThree;

    /** The help question picked: its group and its place in the group. */
    public static int helpSection;
    public static int helpItem;
}
