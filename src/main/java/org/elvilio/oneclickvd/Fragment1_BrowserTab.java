/*
 * Runs a browser tab strip of up to ten tabs, each shown as a Fragment1_WebView page in a
 * ViewPager. tabNumbers maps a tab's position to its page number, and tabUrls holds each page
 * number's URL, with the text "null" for a free slot. The URLs are written to tabs.temp in
 * MainActivity.downloadDir on stop and destroy, then read back after the view is created, once
 * InitTabsTask has wired the buttons. A receiver registered only while the fragment is resumed
 * renames tabs on "tabtitle" and, on "go_to_link", opens the link in the last tab by
 * rebroadcasting it as "go_to_link_b".
 */
package org.elvilio.oneclickvd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class Fragment1_BrowserTab extends Fragment {
    ImageButton sideMenuButton;
    ImageButton addTabButton;
    ImageButton removeTabButton;
    /**
     * Static, so it holds the menu layout of whichever instance created its view last.
     */
    public static LinearLayout menuLayout;
    LinearLayout contentLayout;
    TabLayout tabLayout;
    ViewPager viewPager;
    TabPagerAdapter pagerAdapter;
    LayoutInflater layoutInflater;
    LinearLayout inflatedLayout;
    /**
     * Index is the tab position, value is the page number; starts as 0..9 and freed numbers are
     * moved to the end.
     */
    List<Integer> tabNumbers = new ArrayList<>();
    /**
     * Indexed by page number, not by tab position.
     */
    List<String> tabUrls = new ArrayList<>();

    // Broadcast receiver
    BroadcastReceiver tabReceiver;

    /**
     * Each call adds the receiver under one filter; onResume calls it once per action.
     */
    private void registerTabReceiver(IntentFilter filter) {
        registerNotExported(getActivity(), tabReceiver, filter);
    }

    /**
     * From API 33, a receiver registered at runtime must say whether it is exported; the app's
     * receivers hear only its own broadcasts. Older releases use the two-argument form.
     */
    static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private void saveTabs() {
        try {
            String tabUrls_ = "";

            for (int i=0;i<tabUrls.size();i++) {
                tabUrls_ += tabUrls.get(i)+"\n";
            }

            String FILENAME = "tabs.temp";
            String filepath = MainActivity.downloadDir;

            // The leading slash still resolves to a file directly inside downloadDir.
            File file = new File(filepath, "/"+FILENAME);

            FileOutputStream fileOutputStream = new FileOutputStream(file,false);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream);
            outputStreamWriter.write(tabUrls_);
            outputStreamWriter.close();
            Log.d("FRAGMENT2_LISTADAPTER", "*************WRITETOFILE"+tabUrls_);

        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    private void loadTabs() {
        Log.d("FRAGMEN1_BROWSERTAB", "*************FILEREADER***********");

        String filepath = MainActivity.downloadDir;
        String FILENAME = "tabs.temp";

        try {
            File file = new File(filepath, "/"+FILENAME);
            InputStream inputStream = new FileInputStream(file);

            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String receiveString = "";
            Integer stringNumber = 0;

            while ( (receiveString = bufferedReader.readLine()) != null ) {
                Log.d("FRAGMEN1_BROWSERTAB", "*************FILEREADER: "+receiveString);

                if(receiveString.contains("http")) {
                    // When the tenth URL (slot 9) is reached and a shared URL is waiting, the
                    // shared URL takes that slot, because no eleventh tab can be added for it.
                    if (MainActivity.sharedUrl != null && !MainActivity.sharedUrl.equals("") && stringNumber==9) {
                        tabUrls.set(stringNumber, MainActivity.sharedUrl);
                    } else {
                        tabUrls.set(stringNumber, receiveString);
                    }

                    pagerAdapter.addTab();
                    pagerAdapter.notifyDataSetChanged();
                    tabLayout.addTab(tabLayout.newTab().setText("New Tab"));
                    stringNumber++;
                }

            }
            inputStream.close();
        }
        catch (FileNotFoundException e) {
            Log.e("FRAGMENT1_BROWSERTAB", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("FRAGMENT1_BROWSERTAB", "Can not read file: " + e.toString());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment1_wvp, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (tabReceiver.isOrderedBroadcast()) {
            tabReceiver.abortBroadcast();
        }

        // Saves again so tabs.temp matches the tab state at the moment the fragment goes away.
        saveTabs();

        Log.i("---", "Fragment1_BROWSERTAB:STOPPPEEDDDDDDDDDDDDDDDDDDDDDDDDDDD");
    }

    @Override
    public void onPause() {
        super.onPause();

        // Registration happens in onResume and removal here, so broadcasts are handled only while
        // the fragment is resumed.
        if(tabReceiver != null)
        {
            getContext().unregisterReceiver(tabReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(tabReceiver != null)
        {
            registerTabReceiver(new IntentFilter("tabtitle"));
            registerTabReceiver(new IntentFilter("go_to_link"));
            Log.i("---", "Fragment1_BROWSERTAB:*********************Broadcast Registered");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        saveTabs();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        sideMenuButton = view.findViewById(R.id.sidemenu);
        addTabButton = view.findViewById(R.id.addtab);
        removeTabButton = view.findViewById(R.id.removetab);

        tabLayout = view.findViewById(R.id.tablayout_wvp);
        contentLayout = view.findViewById(R.id.fragment1_wvp_content);

        layoutInflater = getActivity().getLayoutInflater();
        inflatedLayout = (LinearLayout) layoutInflater.inflate(R.layout.fragment1_wvp, null);

        menuLayout = view.findViewById(R.id.menu_layout);

        viewPager = view.findViewById(R.id.view_pager_wvp);

        // Ten pages kept on each side covers the whole ten-page limit, so no WebView page is
        // dropped while swiping.
        viewPager.setOffscreenPageLimit(10);
        // Tabs come back from tabs.temp, so pages kept from an earlier view are dropped rather
        // than shown in place of the new adapter's own.
        FragmentTransaction dropPages = getChildFragmentManager().beginTransaction();
        for (Fragment page : getChildFragmentManager().getFragments()) {
            dropPages.remove(page);
        }
        dropPages.commitNow();
        // The child fragment manager keeps the pages nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        // Page numbers start out equal to tab positions, and every URL slot starts free.
        for (int i=0;i<10;i++) {
            tabNumbers.add(i);
            tabUrls.add("null");
        }

        viewPager.setAdapter(pagerAdapter);

        // Listeners are set in doInBackground. Tabs are restored afterwards in onPostExecute on the
        // main thread, which relies on the addTab click listener already being in place.
        InitTabsTask initTabsTask = new InitTabsTask();
        initTabsTask.execute();

        tabReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Maps the page number to its tab position and drops broadcasts for pages with no
                // tab. For example, after closing the tab at position 1, tabNumbers is
                // [0,2,3,...,9,1], so page 2 renames tab 1 and sets tabUrls[2]. A missing extra
                // reads as page 0.
                if(intent.getAction() != null && intent.getAction().equals("tabtitle")) {
                    Integer view_pager_number = intent.getIntExtra("view_pager_number", 0);
                    String tabTitle = intent.getStringExtra("tabtitle");
                    String taburl = intent.getStringExtra("taburl");

                    int tabIndex = tabNumbers.indexOf(view_pager_number);

                    if(tabIndex >= 0 && tabLayout.getTabCount() > tabIndex
                            && view_pager_number >= 0 && view_pager_number < tabUrls.size()) {
                        tabLayout.getTabAt(tabNumbers.indexOf(view_pager_number)).setText(tabTitle);
                        tabUrls.set(view_pager_number, taburl);
                        Log.d("FRAGMENT1_BROWSERTAB", "*************ACTION : TAB_TITLE - TABTITLE:"+tabTitle+"VIEWPAGERNUMBER"+view_pager_number+"FRAMENTNUMBER/ TABNUMBER"+tabNumbers.indexOf(view_pager_number));
                    }
                }

                // A tab is added only while fewer than nine exist; with nine or ten tabs the last
                // tab is reused. For example, with three tabs a fourth is added, position 3 is
                // selected, and its page number tabNumbers.get(3) goes out with the link so that
                // page loads it.
                if("go_to_link".equals(intent.getAction())) {
                    if (tabLayout.getTabCount() < 9) {
                        addTabButton.callOnClick();
                    }

                    String link = intent.getStringExtra("link");

                    Intent intent_ = new Intent("go_to_link_b");
                    intent_.putExtra("link", link);

                    tabLayout.getTabAt(tabLayout.getTabCount()-1).select();

                    intent_.putExtra("view_pager_number", tabNumbers.get(tabLayout.getTabCount() - 1));
                    context.sendBroadcast(intent_);
                    Log.d("FRAGMENT1_BROWSERTAB", "*************BROADCAST - GET ACTION - GO_TO_LINK : " + link);
                }

            }
        };
    }

    /**
     * doInBackground wires the buttons and listeners, with any exception silently dropped, and its
     * empty result is unused. onPostExecute then restores tabs on the main thread, places a shared
     * URL and makes sure at least one tab exists.
     */
    public class InitTabsTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... voids) {
            try {
                sideMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MainActivity.drawerLayout.openDrawer(Gravity.START);
                    }
                });

                // With fewer than ten pages a new page is built (number = fragments.size()); once
                // ten exist, only a tab is added and it shows an existing page. Selecting position
                // tabCount moves the pager to tabNumbers.get(tabCount): from pages 0,1,2 with tab
                // 1 closed, tabNumbers is [0,2,3,...,1], and the new tab at position 2 shows the
                // new page 3.
                addTabButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int tabCount = tabLayout.getTabCount();
                        int fragments_size = pagerAdapter.fragments.size();

                        if(tabCount < 10) {
                            if (fragments_size < 10) {
                                pagerAdapter.addTab();
                                pagerAdapter.notifyDataSetChanged();
                            }

                            tabLayout.addTab(tabLayout.newTab().setText("New Tab"));
                            tabLayout.getTabAt(tabCount).select();
                        }
                    }
                });

                // At least one tab always remains. The page is not removed from the adapter; its
                // URL slot is cleared and its number becomes free.
                removeTabButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (tabLayout.getTabCount() > 1) {
                            int selectedTabPosition = tabLayout.getSelectedTabPosition();
                            pagerAdapter.destroyTab(tabNumbers.get(selectedTabPosition));

                            // The freed page number goes to the end of the list for reuse
                            tabUrls.set(tabNumbers.get(selectedTabPosition), "null");
                            // The value is read and appended before removal; selectedTabPosition
                            // is an int, so remove(int) removes by position, not by the Integer
                            // value.
                            tabNumbers.add(tabNumbers.get(selectedTabPosition));
                            tabNumbers.remove(selectedTabPosition);

                            // The tab is removed only after tabNumbers is updated, because
                            // removing the selected tab selects another, and onTabSelected reads
                            // tabNumbers for the new position.
                            tabLayout.removeTab(tabLayout.getTabAt(selectedTabPosition));
                        }
                    }
                });

                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        // Translates the tab position into the page number shown by the pager.
                        viewPager.setCurrentItem(tabNumbers.get(tab.getPosition()));
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });

                if (getContext() != null) {
                    // The same color is given for normal and selected text, so selection is not
                    // marked by text color.
                    tabLayout.setTabTextColors(ContextCompat.getColor(getContext(), R.color.exo_edit_mode_background_color), ContextCompat.getColor(getContext(), R.color.exo_edit_mode_background_color));
                }

            } catch (Exception e) {
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs after doInBackground, so the addTab listener that the shared-URL step clicks is
            // already set.
            loadTabs();

            // With room left, the shared URL goes into slot tabCount, which equals
            // fragments.size() after loadTabs, so the clicked addTab builds the page with it:
            // three restored tabs give page 3 with the shared URL. With ten tabs, loadTabs already
            // put it in slot 9, so the last tab is just selected.
            if (MainActivity.sharedUrl != null && !MainActivity.sharedUrl.equals("")) {
                if (tabLayout.getTabCount() < 10) {
                    tabUrls.set(tabLayout.getTabCount(), MainActivity.sharedUrl);
                    addTabButton.callOnClick();
                } else {
                    tabLayout.getTabAt(tabLayout.getTabCount()-1).select();
                }

                pagerAdapter.notifyDataSetChanged();
            }

            // When nothing was restored, one free page and tab are created directly, without the
            // addTab button.
            if (tabLayout.getTabCount() == 0) {
                pagerAdapter.addTab();
                pagerAdapter.notifyDataSetChanged();
                tabLayout.addTab(tabLayout.newTab().setText("New Tab"));
            }
        }
    }

    /**
     * Pages sit in a list whose index is the page number; the list only grows, since destroyTab
     * does not remove entries, so getCount is the number of pages created so far, at most ten.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> fragments = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Left empty so the pager never detaches a page when it leaves the offscreen window.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept alive; tabs are destroyed explicitly via destroyTab
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addTab() {
            // The new page's number is the current list size, and its URL is read from that same
            // tabUrls slot, so callers must fill the slot first.
            fragments.add(Fragment1_WebView.newInstance(fragments.size(), tabUrls.get(fragments.size())));
        }

        public void destroyTab(int position) {
            // Only calls the page's onDestroy; the fragment stays in the list and the pager, so a
            // later tab can show that page number again.
            fragments.get(position).onDestroy();
        }
    }
}
