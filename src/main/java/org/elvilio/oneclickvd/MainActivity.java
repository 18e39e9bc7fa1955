/*
 * Runs the main screen: a tabbed ViewPager kept in step with a bottom navigation bar, a drawer
 * whose switches set the static cacheEnabled, adBlockerEnabled and accelerationEnabled flags, and
 * banner plus interstitial ads. handleIncomingIntent turns a VIEW or SEND intent into either the
 * static sharedUrl or a copy of a shared file, which saveUriToFile writes under a name from
 * buildFileName. Each onCreate counts as a launch toward the rate prompt stored in AppPrefs. A
 * missing download folder is treated as the first launch and opens the user guide.
 */
package org.elvilio.oneclickvd;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.multidex.MultiDex;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it keeps the last shared URL for the life of the process and outlives this
     * activity instance.
     */
    public static String sharedUrl = "";
    public static DrawerLayout drawerLayout;
    /**
     * Set in onCreate and always ends in "/", because callers append file names straight to it, as
     * in downloadDir + name + ".mp4".
     */
    public static String downloadDir;
    static boolean cacheEnabled = true; //default cache enabled
    static boolean adBlockerEnabled = false; //default adblocker disabled
    static boolean accelerationEnabled = true; //default acceleration enabled
    static boolean adShown = false;
    /**
     * Assigned in onCreate from each drawer item's action view.
     */
    static Switch adBlockerSwitch;
    static Switch cacheSwitch;
    static Switch accelerationSwitch;
    ViewPager viewPager;
    ArrayList<String> fileList;
    BottomNavigationView bottomNavigation;
    /**
     * onActivityResult matches this pair before it reads the "list" extra; as a final field set
     * from a literal, requestCode is a constant and can serve as a case label.
     */
    final int requestCode = 1;
    final int resultCode = 100;
    private InterstitialAd interstitialAd;
    /**
     * Set when onCreate finds no download folder, which makes onCreate end by opening the user
     * guide.
     */
    private Boolean firstLaunch = false;
    /**
     * True for two seconds after a first BACK press; a second press inside that window exits.
     */
    boolean exitPending = false;

    /**
     * Builds the rate prompt without showing it. Rate opens the store page and turns the prompt
     * off. Ask later clears the launch count, so checkRateAppPrompt waits three more launches
     * before asking again. The feedback button only turns the prompt off.
     */
    private AlertDialog createRateDialog(String title, String message) {
        return new AlertDialog.Builder(this)
                .setPositiveButton(getString(R.string.dialog_app_rate), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openPlayStore(MainActivity.this);
                        AppPrefs.getInstance(getApplicationContext()).setRateEnabled(false);
                    }
                })
                .setNeutralButton(getString(R.string.dialog_ask_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppPrefs.getInstance(getApplicationContext()).resetLaunchCount();
                    }
                })
                .setNegativeButton(getString(R.string.dialog_your_feedback), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppPrefs.getInstance(getApplicationContext()).setRateEnabled(false);
                    }
                })
                .setMessage(message)
                .setTitle(title)
                .create();
    }

    /**
     * Appends "_" and the number of entries in downloadDir whose full path contains filename,
     * skipping ".temp" files. For example, with "v.mp4_0.mp4" and "v.mp4_1.mp4" present, "v.mp4"
     * becomes "v.mp4_2". A suffix whose ".mp4" or ".jpeg" copy still exists is passed over, so a
     * deleted earlier copy or a failed listing overwrites nothing.
     */
    private String buildFileName(String filename) {

        String newFileName = filename;
        int counter = 0;

        try {
            File root = new File(downloadDir);

            File[] files = root.listFiles();
            Arrays.sort(files);

            for (File f : files) {
                // This is a substring test on the full path, so for filename "clip" both
                // "clip_0.mp4" and "myclip_0.mp4" are counted.
                if (f.getPath().contains(filename) && !f.getPath().contains(".temp")) {
                    counter++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        while (new File(downloadDir + filename + "_" + counter + ".mp4").exists()
                || new File(downloadDir + filename + "_" + counter + ".jpeg").exists()) {
            counter++;
        }

        // The name comes back without an extension; callers add ".mp4" or ".jpeg" themselves.
        newFileName = newFileName + "_" + counter;

        return newFileName;
    }

    /**
     * Opens this package's store listing with an ACTION_VIEW intent; it is static and both the
     * rate dialog and the drawer call it.
     */
    public static void openPlayStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
    }

    /**
     * Opens an email chooser with a fixed subject and a body footer listing the OS release, the
     * app version, and the device brand, model and manufacturer.
     */
    public static void sendFeedbackEmail(Context context) {

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);

        String[] recipients = new String[]{"feedback@oneclick.example"};
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
        intent.putExtra(android.content.Intent.EXTRA_CC, "");

        try {
            // getPackageInfo can throw for a package it cannot find; any exception in this block
            // is logged and no chooser opens.
            String appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback for Your Android App");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\n----------------------------------\n "
            + "Device OS: Android \n "
            + "Device OS version: " + Build.VERSION.RELEASE + "\n "
            + "App Version: " + appVersion + "\n "
            + "Device Brand: " + Build.BRAND + "\n "
            + "Device Model: " + Build.MODEL + "\n "
            + "Device Manufacturer: " + Build.MANUFACTURER
            );
            // The message/rfc822 type steers the chooser toward email clients.
            intent.setType("message/rfc822");
            context.startActivity(Intent.createChooser(intent, "Choose an Email client :"));
        } catch (Exception e) {
            Log.d("OpenFeedback", e.getMessage());
        }
    }

    /**
     * Counts this launch, then shows the dialog only when the count is exactly 3 and the prompt is
     * still enabled. Any count above 3 clears the counter. So launches 1 and 2 show nothing and
     * launch 3 shows the dialog. Launch 4 reads 4 and resets, launch 5 reads 1, and the dialog
     * comes back on launch 7, once every four launches.
     */
    private void checkRateAppPrompt() {
        AppPrefs.getInstance(getApplicationContext()).incrementLaunchCount();
        boolean show = AppPrefs.getInstance(getApplicationContext()).isRateEnabled();
        int count= AppPrefs.getInstance(getApplicationContext()).getLaunchCount();
        System.out.print("COUNT:"+count+"-SHOW:"+show);
        // After the prompt is turned off, launches are still counted and reset, but the dialog
        // never shows.
        if(show && count==3){
                createRateDialog(getString(R.string.rate_app_title),getString(R.string.rate_app_message)).show();
        }
        if(count>3){
            AppPrefs.getInstance(getApplicationContext()).resetLaunchCount();
        }
    }

    /**
     * Copies the source in 1 KB chunks until read returns 0 or -1. Failures are caught and shown
     * in a toast instead of being thrown.
     */
    public void saveUriToFile(Uri sourceuri, File dest) {

        InputStream is = null;
        OutputStream os = null;
        try {

            ContentResolver cr = getContentResolver();

            // content URIs are opened through the ContentResolver; any other scheme is read as a
            // plain file path.
            if ("content".equalsIgnoreCase(sourceuri.getScheme())) {
                is = cr.openInputStream(sourceuri);
            } else {
                String sourcePath = sourceuri.getPath();
                // Refuses file paths that resolve inside this app's own data directory, so a
                // shared file URI cannot make the app copy its private files out to shared
                // storage.
                if (isInAppDataDir(sourcePath)) {
                    throw new SecurityException("Access denied: " + sourcePath);
                }
                is = new FileInputStream(sourcePath);
            }

            // FileOutputStream truncates dest, replacing any earlier content at that path.
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;

            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }

            // This is the success path; on failure the catch block closes whichever streams were
            // opened.
            is.close();
            os.close();

            Toast.makeText(this, getResources().getString(R.string.toast_file_save_success), Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getResources().getString(R.string.toast_file_save_failed) + e.getMessage(), Toast.LENGTH_LONG).show();
            try {
                if (is != null) is.close();
                if (os != null) os.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links before the comparison, so a path is
     * judged by where it really points. Adding the separator to the prefix test keeps a sibling
     * directory such as dataDir plus "2" from matching. An IOException from canonicalizing reaches
     * saveUriToFile's catch and is reported as a failed save.
     */
    private boolean isInAppDataDir(String path) throws IOException {
        String canonical = new File(path).getCanonicalPath();
        String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
        return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
    }

    /**
     * MultiDex.install has to run once the base context is attached and before any class from a
     * secondary dex file is loaded, which is why it sits here and not in onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Reads the activity's launch intent. A VIEW intent for video or audio switches to the third
     * tab, and a VIEW intent with no type but an http or ftp scheme sets sharedUrl. A SEND or
     * SENDTO intent with text sets sharedUrl, and one carrying a video, audio or image stream
     * copies the file into downloadDir and switches to the second tab. Any exception becomes an
     * "Intent Error" toast.
     */
    public void handleIncomingIntent() {

        Intent intent = getIntent();

        try {
            if (intent.getAction() == null) {
                return;
            } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                System.out.println("SHARE INTENT ALINDI");
                if (intent.getType() != null) { // If media file shared to play
                    if (intent.getType().startsWith("video/") || intent.getType().startsWith("audio/")) { // If media file shared to play
                        Uri sharedUri = intent.getData();
                        System.out.println("SHARED URL ALINDI " + sharedUri.toString());
                        Toast.makeText(this, getResources().getString(R.string.toast_play_intent) + sharedUri.toString(), Toast.LENGTH_LONG).show();
                        viewPager.setCurrentItem(2); // 2 is the third tab
                        return;
                    }
                } else { // If URL shared to download

                    // The test uses contains, not equals, so schemes such as "https" and "sftp"
                    // also pass.
                    if (intent.getScheme() != null && (intent.getScheme().contains("http") || intent.getScheme().contains("ftp"))) {
                        System.out.println("SHARED URL ALINDI");
                        Toast.makeText(this, getResources().getString(R.string.toast_download_request_intent) + intent.getData().toString(), Toast.LENGTH_LONG).show();
                        sharedUrl = intent.getData().toString();
                        return;
                    }
                }

            } else if (intent.getAction().equals(Intent.ACTION_SEND) || intent.getAction().equals(Intent.ACTION_SENDTO)) {

                if (intent.getType() == null) {
                    return;
                }

                if (intent.getType().startsWith("text/")) { // Shared text, possibly containing a URL
                    String url = intent.getStringExtra(Intent.EXTRA_TEXT);
                    Pattern URL_PATTERN = Patterns.WEB_URL;
                    // When the text is not a single URL, it is split on spaces and the last token
                    // containing "http" is kept, with a trailing "." removed so a URL that ends a
                    // sentence loses the full stop. If no token matches, the whole text is used.
                    if (!URL_PATTERN.matcher(url).matches()) {
                        String[] splitted = url.split(" ");
                        for (int i = 0; i < splitted.length; i++) {
                            if (splitted[i].contains("http")) {
                                if (splitted[i].endsWith(".")) {
                                    splitted[i] = splitted[i].substring(0, splitted[i].length() - 1);
                                }
                                url = splitted[i];
                            }
                        }
                    }

                    System.out.println("SHARED URL ALINDI " + url);
                    sharedUrl = url;
                    Toast.makeText(this, getResources().getString(R.string.toast_share_intent) + url, Toast.LENGTH_LONG).show();

                    return;
                }

                if (intent.getType().startsWith("video/") || intent.getType().startsWith("audio/")) { // If video or audio file shared
                    // A share with no EXTRA_STREAM, or with a null one, is ignored without a
                    // toast.
                    if (!intent.hasExtra(Intent.EXTRA_STREAM)) {
                        return;
                    }
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri == null) {
                        return;
                    }
                    System.out.println("SHARED URL ALINDI " + uri.toString());
                    Toast.makeText(this, getResources().getString(R.string.toast_download_request_intent) + uri.toString(), Toast.LENGTH_LONG).show();
                    // The copy takes its name from the last segment of the URI path. For a path
                    // ending "/media/clip.mp4" the name is "clip.mp4", and if nothing in
                    // downloadDir matches, buildFileName gives "clip.mp4_0", so the file is
                    // "clip.mp4_0.mp4".
                    String name = uri.getPath();
                    String[] parts = name.split("/");
                    name = parts[parts.length - 1];
                    // Video and audio are both saved with a ".mp4" extension.
                    saveUriToFile(uri, new File(downloadDir + buildFileName(name) + ".mp4"));
                    viewPager.setCurrentItem(1);
                } else if (intent.getType().startsWith("image/")) { // If image file shared
                    if (!intent.hasExtra(Intent.EXTRA_STREAM)) {
                        return;
                    }
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri == null) {
                        return;
                    }
                    System.out.println("SHARED URL ALINDI " + uri.toString());
                    Toast.makeText(this, "Download Request : " + uri.toString(), Toast.LENGTH_LONG).show();
                    String name = uri.getPath();
                    String[] parts = name.split("/");
                    name = parts[parts.length - 1];
                    // Every shared image gets a ".jpeg" extension, whatever its actual format.
                    saveUriToFile(uri, new File(downloadDir + buildFileName(name) + ".jpeg"));
                    viewPager.setCurrentItem(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Intent Error:" + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void hideBottomNavigation() {
        bottomNavigation.setVisibility(View.GONE);
    }

    public void showBottomNavigation() {
        bottomNavigation.setVisibility(View.VISIBLE);
    }

    public void goToHomeTab() {
        viewPager.setCurrentItem(0);
    }

    /**
     * Returns true only when writing to external storage is already allowed. Otherwise it starts a
     * request with code 1 and returns false, and the answer arrives later in
     * onRequestPermissionsResult. Below API 23 the permission is granted at install, so it returns
     * true.
     */
    public boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                Log.e("MAINACTIVITY", "**********You have asked for permission");
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;

            } else {
                Log.e("MAINACTIVITY", "**********You have permission");
                return true;
            }
        } else {
            //You already have the permission, just go ahead.
            Log.e("MAINACTIVITY", "***********You already have the permission");
            return true;
        }
    }

    /**
     * Takes the "list" extra only for request code 1 with result code 100 and ignores every other
     * result; if the extra is absent, fileList becomes null.
     */
    @Override
    protected void onActivityResult(int rc, int res, Intent in) {

        switch (rc) {
            case requestCode:
                if (res == resultCode) {
                    fileList = in.getStringArrayListExtra("list");
                }
        }
    }

    /**
     * A first BACK press sets exitPending, and a runnable posted for 2000 ms later clears it; only
     * a second press before then reaches super and leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
            return;
        } else {
            exitPending = true;
            Toast.makeText(MainActivity.this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Loads a new ad after each close, so a later onResume has an interstitial ready to show.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Shows the ad only if loading has already finished; onResume checks again each time the
        // activity comes to the front.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }

        downloadDir = (Environment.getExternalStorageDirectory() + "/Download/OneClick/");
        File downloadFolder = new File(downloadDir);

        // A missing folder is treated as the first launch.
        if (!downloadFolder.exists()) {
            firstLaunch = true;
            downloadFolder.mkdirs();
        }

        // requestWindowFeature must run before setContentView, which would otherwise throw.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // Hide keyboard at the start of activity if not needed

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // Each drawer entry opens Activity_Briefings with an action naming the page to show, opens
        // the store, starts a feedback email or shares a store link; the drawer closes after any
        // choice, even one that matches no case.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        Intent intent;
                        String action_str = "";

                        switch (menuItem.getItemId()) {
                            case R.id.nav_user_guide:
                                intent = new Intent(MainActivity.this, Activity_Briefings.class);
                                action_str = "show_user_guide";
                                intent.setAction(action_str);
                                startActivity(intent);
                                break;
                            case R.id.nav_privacy_policy:
                                intent = new Intent(MainActivity.this, Activity_Briefings.class);
                                action_str = "show_privacy_policy";
                                intent.setAction(action_str);
                                startActivity(intent);
                                break;
                            case R.id.nav_rateus:
                                openPlayStore(MainActivity.this);
                                // Rating from the drawer also turns off the automatic prompt, just
                                // as the dialog's rate button does.
                                AppPrefs.getInstance(getApplicationContext()).setRateEnabled(false);
                                break;
                            case R.id.nav_feedback:
                                sendFeedbackEmail(MainActivity.this);
                                break;
                            case R.id.nav_share:
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_TEXT, "Hey check out my app at : https://play.google.com/store/apps/details?id=" + getPackageName());
                                intent.setType("text/plain");
                                startActivity(intent);
                                break;
                        }
                        drawerLayout.closeDrawers();
                        return true;
                    }
                });

        Menu menu = navigationView.getMenu();
        MenuItem adblocker = menu.findItem(R.id.nav_adblocker);
        // All three switches share the id drawer_switch, so each one is looked up inside its own
        // menu item's action view.
        Switch adBlocker = MenuItemCompat.getActionView(adblocker).findViewById(R.id.drawer_switch);
        adBlockerSwitch = adBlocker;
        // Checked before the listener is attached, so startup shows no toast or snackbar; false
        // matches adBlockerEnabled's default.
        adBlocker.setChecked(false);

        adBlocker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    adBlockerEnabled = true;
                    // The snackbar is anchored to viewPager, which is assigned further down in
                    // onCreate; the listener runs only on later user toggles, by which time
                    // viewPager is set. LENGTH_INDEFINITE keeps the snackbar up until Close is
                    // tapped.
                    final Snackbar snackbar = Snackbar.make(viewPager, getResources().getString(R.string.toast_adblocker_on), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(getResources().getString(R.string.snackbar_close), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                } else {
                    adBlockerEnabled = false;
                    Toast.makeText(getBaseContext(), R.string.toast_adblocker_off, Toast.LENGTH_LONG).show();
                }
            }
        });

        MenuItem cache = menu.findItem(R.id.nav_cache);
        Switch cachebox = MenuItemCompat.getActionView(cache).findViewById(R.id.drawer_switch);
        cacheSwitch = cachebox;
        // Checked before its listener exists, matching cacheEnabled's default of true without a
        // toast.
        cachebox.setChecked(true);

        cachebox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cacheEnabled = true;
                    Toast.makeText(getBaseContext(), R.string.toast_cache_enabled, Toast.LENGTH_LONG).show();
                } else {
                    cacheEnabled = false;
                    Toast.makeText(getBaseContext(), R.string.toast_cache_disabled, Toast.LENGTH_LONG).show();
                }
            }
        });

        MenuItem acceleration = menu.findItem(R.id.nav_acceleration);
        Switch accele = MenuItemCompat.getActionView(acceleration).findViewById(R.id.drawer_switch);
        accelerationSwitch=accele;
        // Checked before its listener exists, matching accelerationEnabled's default of true
        // without a toast.
        accele.setChecked(true);

        accele.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    accelerationEnabled = true;
                    Toast.makeText(getBaseContext(), R.string.toast_acceleration_on, Toast.LENGTH_LONG).show();
                } else {
                    accelerationEnabled = false;
                    Toast.makeText(getBaseContext(), R.string.toast_acceleration_off, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The answer is not awaited; onCreate carries on whether or not permission is held.
        checkStoragePermission();

        // Gives fileList an empty list when nothing has set it yet.
        if (fileList == null) {
            fileList = new ArrayList<>();
        }

        bottomNavigation = findViewById(R.id.navigation);
        viewPager = findViewById(R.id.view_pager);
        // Keeps up to three pages on each side of the current one instead of the default one, so
        // nearby pages are not destroyed when the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        MainPagerAdapter pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());

        viewPager.setAdapter(pagerAdapter);

        // Moves the pager to the tapped tab and broadcasts "resume_youtube" for the first tab or
        // "stop_youtube" for the other two, for any receiver registered for those actions. An
        // unknown item id is only logged and still returns true.
        BottomNavigationView.OnNavigationItemSelectedListener navListener =
                new BottomNavigationView.OnNavigationItemSelectedListener() {

                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        Intent stopYoutube = new Intent("stop_youtube");
                        Intent resumeYoutube = new Intent("resume_youtube");
                        switch (item.getItemId()) {
                            case R.id.navigation_tab1:

                                viewPager.setCurrentItem(0);
                                sendBroadcast(resumeYoutube);
                                return true;

                            case R.id.navigation_tab2:

                                viewPager.setCurrentItem(1);
                                sendBroadcast(stopYoutube);
                                return true;

                            case R.id.navigation_tab3:

                                viewPager.setCurrentItem(2);
                                sendBroadcast(stopYoutube);
                                return true;
                        }
                        Log.d("MAINACTIVITY", "*************TABA BASILDI :" + item.getItemId());
                        return true;

                    }
                };

        bottomNavigation.setOnNavigationItemSelectedListener(navListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.d("MAINACTIVITY", "*************VIEWPAGER SAYFA DEGISTIRILDI :" + i);
                // Keeps the bottom bar in step when the user swipes pages; the page index is used
                // as the menu position, so menu order must match page order.
                bottomNavigation.getMenu().getItem(i).setChecked(true);
            }
        });

        // Needs downloadDir and viewPager to be set up
        handleIncomingIntent();

        // Runs on every onCreate, so each creation of the activity, recreations included, counts
        // as a launch.
        checkRateAppPrompt();

        // Opens the same user guide page as the drawer's user guide entry.
        if (firstLaunch) {
            Intent intent = new Intent(this, Activity_Briefings.class);
            String action_str = "show_user_guide";
            intent.setAction(action_str);
            startActivity(intent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("MAINACTIVITY", "ONDESTROY");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d("MainActivity : ", "System is running low on memory");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        System.out.println("DRAWER " + item.getTitle());

        return super.onOptionsItemSelected(item);

    }

    /**
     * Checks only grantResults[0] and ignores requestCode; checkStoragePermission asks for a
     * single permission, so its answer is in that slot.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.e("MAINACTIVITY", "***********onRequestPermissonResult WRITE_EXTERNAL_STORAGE izni verildi");
            Toast.makeText(this, "WRITE_EXTERNAL_STORAGE Permission Granted...", Toast.LENGTH_SHORT).show();
            // The folder could not be made before the grant.
            new File(downloadDir).mkdirs();
        }
    }

    /**
     * Runs after onCreate and on every return to the foreground. It clears adShown and shows the
     * interstitial whenever one has finished loading.
     */
    @Override
    public void onResume() {
        super.onResume();
        adShown = false;
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
        Log.i("MAINACTIVITY", "ONRESUME");

    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("MAINACTIVITY", "ONSTOP");
    }
}
