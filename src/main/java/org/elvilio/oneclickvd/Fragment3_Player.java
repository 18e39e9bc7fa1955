/*
 * Shows a list of playable media next to an ExoPlayer view and keeps the two in step.
 * getPlayableFiles scans a folder for entries that Fragment1_WebView.classifyUrl labels video,
 * audio or direct_stream. refreshList gives that same list to a new VideoListAdapter2 and, through
 * preparePlaylist, to a freshly built player, so a row position equals a playlist window index.
 * The player sits in a static field shared with pausePlayer, and its listener writes
 * VideoListAdapter2.selectedPosition and the title from the current window. Broadcasts, the swipe
 * gesture and an ACTION_VIEW intent all end in refreshList; setupControls wires the buttons and
 * needs the view fields found in onViewCreated.
 */
package org.elvilio.oneclickvd;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Fragment3_Player extends Fragment {
    LinearLayout exoPlayerLayout, controlsLayout, progressLayout;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeRefresh;
    LinearLayoutManager layoutManager;

    /**
     * Folder read by every rescan; onViewCreated and refreshList both reload it from
     * MainActivity.downloadDir.
     */
    public static String videoPath;

    TextView videoName;
    ImageButton fullscreenOnButton, fullscreenOffButton;
    ImageButton shuffleOnButton, shuffleOffButton;
    ImageButton repeatOnButton, repeatOffButton;
    ImageButton lockButton, unlockButton;
    SeekBar volumeSeekBar;

    AudioManager audioManager;
    /**
     * Both are read from STREAM_MUSIC in setupControls and become the volume bar's range and
     * starting point.
     */
    int maxVolume, currentVolume;

    BroadcastReceiver refreshReceiver;

    /**
     * refreshList resets this to 0, but preparePlaylist and seekTo take a parameter of the same
     * name that shadows it, so neither of them reads this field.
     */
    public static Integer currentIndex = 0;
    VideoListAdapter2 adapter;

    /**
     * Set by onPlayerError and cleared only by refreshList; while it is true, onTracksChanged
     * keeps the old selectedPosition instead of taking the player's window index.
     */
    static Boolean playerError = false;
    /**
     * Static so pausePlayer works without an instance; each initPlayer call replaces it, so static
     * callers always reach the most recently built player, which exists only once initPlayer has
     * run.
     */
    static SimpleExoPlayer player;
    /**
     * Kept so preparePlaylist can detach the listener it added last time before adding a new one;
     * it is null before the first call.
     */
    Player.EventListener playerListener;

    /**
     * Builds a progressive, non-adaptive source for one URI; DefaultDataSourceFactory picks the
     * reader from the URI scheme, so both local paths and content or http URIs go through here.
     */
    private MediaSource createMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(getContext(), "ua"), new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
    }

    /**
     * Pausing by clearing playWhenReady keeps the position and playlist; the listener's
     * onPlayerStateChanged then clears keep-screen-on and marks the current row paused.
     */
    public static void pausePlayer() {
        player.setPlayWhenReady(false);
    }

    /**
     * Returns full path strings of matching entries in sorted order. Any exception is caught, so a
     * folder that cannot be listed gives null, while a failure inside the loop gives the entries
     * collected so far.
     */
    public ArrayList getPlayableFiles(String path) {
        ArrayList fileList = null;

        try {
            File dir = new File(path);

            File[] files = dir.listFiles();
            // File compares by pathname, so entries come out in path order; listFiles returns null
            // for a missing or non-directory path, which makes this line throw and leaves fileList
            // null.
            Arrays.sort(files);

            // The capacity is only an upper bound, since entries with other labels are skipped
            // below.
            fileList = new ArrayList(files.length);

            String fileExtension;
            for (int i = 0; i < files.length; i++) {
                // The label comes from the path string alone; only the three labels tested next
                // keep an entry.
                fileExtension = Fragment1_WebView.classifyUrl(Uri.parse(files[i].getPath()));
                if (fileExtension.equals("video") || fileExtension.equals("audio") || fileExtension.equals("direct_stream")) {
                    fileList.add(files[i].getPath());
                }
                // Logged for every entry, kept or not.
                Log.d("FRAGMENT3_PLAYER", "*************GETFILES : " + files[i].getPath());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileList;
    }


    /**
     * The index is a playlist window, which equals an adapter row because refreshList builds both
     * from one list; playback starts at that item's beginning, and a seek that throws is logged
     * instead of propagated.
     */
    public void seekTo(int currentIndex) {
        try {

            player.seekTo(currentIndex, 0L);
            player.setPlayWhenReady(true);
        } catch (Exception exception) {
            Log.e("FRAGMENT3_PLAYER-HATA", "*************seekToExoPlayer : ", exception);
        }
    }

    /**
     * Re-prepares the existing player with a one-item, non-looping playlist at window 0 and starts
     * it; unlike refreshList it neither releases the player nor rebuilds the adapter.
     */
    public void playFile(int index, String path) {

        ArrayList PlayFile=new ArrayList<String>(1);
        PlayFile.add(path);
        try {
            preparePlaylist(PlayFile,false,0);
            player.setPlayWhenReady(true);
        } catch (Exception exception) {
            Log.e("FRAGMENT3_PLAYER-HATA", "*************seekToExoPlayer : ", exception);
        }
    }

    /**
     * Builds a new player and binds it to the view without releasing the previous one, so callers
     * release first, as refreshList does.
     */
    public void initPlayer(View view) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl loadControl = new DefaultLoadControl();
        // create player
        player = new SimpleExoPlayer.Builder(getContext()).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();


        PlayerView playerView = view.findViewById(R.id.fragment3_exoplayer);
        // Setting the player moves the view's binding from any earlier player to this one.
        playerView.setPlayer(player);
    }

    /**
     * Rebuilds both the adapter and the playlist from the same list. The player's item indices
     * then line up with adapter positions, and the listener callbacks rely on that match.
     * Exceptions, including a null list from getPlayableFiles, end in a toast instead of propagating.
     */
    public void refreshList(View view, ArrayList files) {

        // Cleared first so the listener of the new playlist follows the player's window index
        // again.
        playerError = false;
        try {

            // The playlist itself also starts at window 0, because preparePlaylist below is given
            // 0.
            currentIndex = 0;

            // Released before initPlayer overwrites the static field; the old listener goes away
            // with the old player.
            if (player != null)
                player.release();


            // Reloaded so later rescans use the current download folder.
            videoPath = MainActivity.downloadDir;

            recyclerView = view.findViewById(R.id.fragment3_recyclerview);
            // The adapter holds the very list passed to preparePlaylist below, which is what keeps
            // rows and windows aligned; it also receives this fragment.
            adapter = new VideoListAdapter2(files, getContext(), this);
            layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);




            // Must come after the release above and before preparePlaylist, which works on the
            // static player.
            initPlayer(view);


            // add files as media sources to playlist
            preparePlaylist(files, false,0);


            Log.d("FRAGMENT3_PLAYER", "*************refresh_list VIDEO L\u0130STES\u0130 G\u00dcNCELLEND\u0130");

            // Stops the spinner when the refresh came from the swipe gesture; for other callers it
            // is not refreshing and nothing changes.
            swipeRefresh = view.findViewById(R.id.swiperefresh);
            if (swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(false);
            }

        } catch (Exception ex) {
            Log.e("FRAGMENT3_PLAYER-HATA", "*************onViewCreated_if(getFiles(video_path).size()>0)", ex);
            Toast.makeText(getContext(), "refresh_list Error:" + ex.toString(), Toast.LENGTH_LONG).show();
        }
    }





    /**
     * Turns each entry into a source, joins them into one timeline and prepares it. For three
     * paths the timeline has windows 0, 1 and 2; one path is used directly; an empty list reaches
     * the concatenating branch with no children. The shuffle flag only chooses looping, since
     * shuffle order is set separately by setShuffleModeEnabled in the shuffle buttons.
     */
    public void preparePlaylist(ArrayList files,Boolean shuffle,int currentIndex){

        // Entries are turned into text with toString, so the list may hold file paths or URI
        // strings such as the one from an ACTION_VIEW intent.
        MediaSource[] mediaSourceList = new MediaSource[files.size()];
        for (int i = 0; i < files.size(); i++) {
            mediaSourceList[i] = createMediaSource(Uri.parse(files.get(i).toString()));
            Log.d("FRAGMENT3_PLAYER", "*************putListToExoPlayer : EXOPLAYERA Y\u00dcKLENEN DOSYA : " + i + "1 / " + files.size() + " / " + files.get(i));
        }
        MediaSource finalSource;
        // A single source is not wrapped, so its window index is 0 either way.
        if (mediaSourceList.length == 1) {
            finalSource = mediaSourceList[0];

        } else {
            finalSource = new ConcatenatingMediaSource(mediaSourceList);
        }
        // Built on every call but prepared only when the flag is true; then playback returns to
        // window 0 after the last window.
        LoopingMediaSource source = new LoopingMediaSource(finalSource);
        if (shuffle) {
            player.prepare(source);
        } else {
            player.prepare(finalSource);
        }
        // The repeat buttons pass the current window, so after re-preparing the same item plays
        // again from 0 ms; for example, while window 2 of 5 plays, pressing repeat seeks back to
        // window 2 at its start.
        player.seekTo(currentIndex, 0L);

        // The listener replaces the one an earlier call attached. Each callback reads the adapter
        // field, so that field must be set by then.
        player.removeListener(playerListener);
        player.addListener(playerListener = new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                System.out.println("EXOPLAYER ERROR");
                playerError = true;
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                System.out.println("EXOPLAYER-ONTRACKSCHANGED");
                // With an error recorded, the previous position is kept and that row is marked
                // instead.
                if(!playerError)
                    VideoListAdapter2.selectedPosition = player.getCurrentWindowIndex();
                adapter.setItemPaused(VideoListAdapter2.selectedPosition, false);
                // The catch covers a position outside the adapter's list, so the title simply
                // stays as it was.
                try {
                    String selectedFile = Uri.parse(adapter.getPaths().get(VideoListAdapter2.selectedPosition)).getLastPathSegment();
                    String videoTitle = "Video : " + selectedFile;
                    videoName.setText(videoTitle);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters error) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                System.out.println("EXOPLAYER-ONPOSITIONDISCONTINUITY");
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (adapter.getPaths().size() > 0) {
                    System.out.println("EXOPLAYER-ONPLAYERSTATECHANGED");
                    // keep the screen on while playing
                    if (playWhenReady) {
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    adapter.setItemPaused(VideoListAdapter2.selectedPosition, !playWhenReady);
                    try {
                        String selectedFile = Uri.parse(adapter.getPaths().get(VideoListAdapter2.selectedPosition)).getLastPathSegment();
                        String videoTitle = "Video : " + selectedFile;
                        videoName.setText(videoTitle);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    /**
     * Weight 0 gives the list's share of the parent LinearLayout to its siblings, so the player
     * fills it, and the activity's bottom navigation is hidden.
     */
    public void enterFullscreen() {
        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        Params.weight = 0.0f;
        ((MainActivity) getActivity()).hideBottomNavigation();
    }

    /**
     * Puts the list's weight back to 6; the other children's weights come from the layout, so 6
     * sets the list's share against them.
     */
    public void exitFullscreen() {
        LinearLayout.LayoutParams Params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        Params.weight = 6f;
        ((MainActivity) getActivity()).showBottomNavigation();
    }

    /**
     * Attaches handlers to fields that onViewCreated must have found first; the handlers read the
     * player only when clicked, so it need not exist yet.
     */
    public void setupControls() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        // Progress is set before the listener is attached, so this starting value does not trigger
        // setStreamVolume.
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Flag 0 asks for no system volume panel; the bar's 0..maxVolume range maps one
                // step to one volume step.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,i,0);
                Log.d("FRAGMENT3_PLAYER", "*************seekbar.setOnSeekBarChangeListener : Ses De\u011fi\u015ftirildi");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });



        // Each button of a pair hides itself and shows its partner, so one of the pair is visible
        // at a time after the starting visibility set in onViewCreated.
        fullscreenOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterFullscreen();
                fullscreenOnButton.setVisibility(View.GONE);
                fullscreenOffButton.setVisibility(View.VISIBLE);
                Log.d("FRAGMENT3_PLAYER", "*************full_on.setOnClickListener : Fullscreen Butonuna T\u0131kland\u0131");
            }
        });
        fullscreenOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitFullscreen();
                fullscreenOnButton.setVisibility(View.VISIBLE);
                fullscreenOffButton.setVisibility(View.GONE);
                Log.d("FRAGMENT3_PLAYER", "*************full_off.setOnClickListener : Fullscreen Off Butonuna T\u0131kland\u0131");
            }
        });
        shuffleOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes playback order without re-preparing; window indices, and so row
                // positions, stay the same.
                player.setShuffleModeEnabled(true);
                shuffleOnButton.setVisibility(View.GONE);
                shuffleOffButton.setVisibility(View.VISIBLE);
                Log.d("FRAGMENT3_PLAYER", "*************shuffle_on.setOnClickListener: Shuffle Butonuna T\u0131kland\u0131");
            }
        });
        shuffleOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setShuffleModeEnabled(false);
                shuffleOnButton.setVisibility(View.VISIBLE);
                shuffleOffButton.setVisibility(View.GONE);
                Log.d("FRAGMENT3_PLAYER", "*************shuffle_off.setOnClickListener: Shuffle Off Butonuna T\u0131kland\u0131");
            }
        });
        repeatOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the list the adapter shows and keeps the current player index, so player
                // items keep matching the rows. The list is null when the folder could not be read.
                if (adapter.getPaths() != null)
                    preparePlaylist(adapter.getPaths(), true,player.getCurrentWindowIndex());
                repeatOnButton.setVisibility(View.GONE);
                repeatOffButton.setVisibility(View.VISIBLE);
                Log.d("FRAGMENT3_PLAYER", "*************repeat_on.setOnClickListener: Repeat On Butonuna T\u0131kland\u0131");
            }
        });
        repeatOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same reload as the repeat-on button, but with the plain source, so playback ends
                // after the last item.
                if (adapter.getPaths() != null)
                    preparePlaylist(adapter.getPaths(), false,player.getCurrentWindowIndex());
                repeatOnButton.setVisibility(View.VISIBLE);
                repeatOffButton.setVisibility(View.GONE);
                Log.d("FRAGMENT3_PLAYER", "*************repeat_off.setOnClickListener: Repeat Off Butonuna T\u0131kland\u0131");
            }
        });
        // From API 21 on, lock task mode starts only when not already active; the title, volume
        // bar, control row and progress row are then hidden and the lock button swaps for unlock.
        lockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (am != null && !am.isInLockTaskMode()) {
                        getActivity().startLockTask();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (am.getLockTaskModeState() == am.LOCK_TASK_MODE_NONE) {
                            getActivity().startLockTask();
                        }
                    }
                }

                videoName.setVisibility(View.GONE);
                volumeSeekBar.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);

                lockButton.setVisibility(View.GONE);
                unlockButton.setVisibility(View.VISIBLE);
                Log.d("FRAGMENT3_PLAYER", "*************lock.setOnClickListener: Lock Butonuna T\u0131kland\u0131");
            }
        });
        // Reverses the lock button: lock task mode stops only when active, and the four hidden
        // views and the lock button come back.
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (am != null && am.isInLockTaskMode()) {
                        getActivity().stopLockTask();
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (am.getLockTaskModeState() != am.LOCK_TASK_MODE_NONE) {
                            getActivity().stopLockTask();
                        }
                    }
                }

                videoName.setVisibility(View.VISIBLE);
                volumeSeekBar.setVisibility(View.VISIBLE);
                controlsLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);

                lockButton.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.GONE);
                Log.d("FRAGMENT3_PLAYER", "*************unlock.setOnClickListener: UnLock Butonuna T\u0131kland\u0131");
            }
        });

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Instance fields are rebuilt whenever the fragment is recreated, while static fields such
        // as player and videoPath keep their values.
        setRetainInstance(false);

        return inflater.inflate(R.layout.fragment3, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
         // The receiver captures view so refreshList can find its views later. A "refresh"
         // broadcast rescans the folder; a "play_file" broadcast rebuilds both adapter and player
         // from one path, so the list then shows only that file.
         refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null &&
                        intent.getAction().equals("refresh")) {
                    Log.d("FRAGMENT3_PLAYER", "*************REFRESH KOMUTU ALINDI..");
                    refreshList(view, getPlayableFiles(videoPath));
                }
                if (intent.getAction() != null &&
                        intent.getAction().equals("play_file")) {
                    Log.d("FRAGMENT3_PLAYER", "*************PLAY KOMUTU ALINDI..");
                    ArrayList<String> PlayFile=new ArrayList<String>(1);
                    // The path comes from the "file_path" string extra of the broadcast.
                    PlayFile.add(intent.getExtras().getString("file_path"));

                    refreshList(view, PlayFile);
                }
            }
        };

        // Set before the getPlayableFiles calls below read it.
        videoPath = MainActivity.downloadDir;

        exoPlayerLayout = view.findViewById(R.id.fragment3_exoplayer_layout);
        controlsLayout = view.findViewById(R.id.fragment3_exoplayer_controls);
        progressLayout = view.findViewById(R.id.fragment3_exoplayer_progess);

        videoName = view.findViewById(R.id.video_name);
        fullscreenOnButton = view.findViewById(R.id.exo_fullscreen_on);
        fullscreenOffButton = view.findViewById(R.id.exo_fullscreen_off);

        shuffleOnButton = view.findViewById(R.id.exo_shuffle_on);
        shuffleOffButton = view.findViewById(R.id.exo_shuffle_off);

        repeatOnButton = view.findViewById(R.id.exo_repeat_on);
        repeatOffButton = view.findViewById(R.id.exo_repeat_off);

        lockButton = view.findViewById(R.id.lock);
        unlockButton = view.findViewById(R.id.unlock);

        videoName = view.findViewById(R.id.video_name);
        volumeSeekBar = view.findViewById(R.id.seekBar);



        // Start with the off-state buttons hidden so each toggle shows its "on" action.
        fullscreenOffButton.setVisibility(View.GONE);
        shuffleOffButton.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);

        setupControls();
        initPlayer(view);

        swipeRefresh = view.findViewById(R.id.swiperefresh);
        // A swipe rescans the folder; refreshList stops the spinner afterwards.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList(view, getPlayableFiles(videoPath));
            }
        });

        // This calls initPlayer again, so the player created just above gets release() and is replaced.
        refreshList(view, getPlayableFiles(videoPath));




        //PLAY VIDEO FROM INTENT

        Intent intent = getActivity().getIntent();

        // Runs after the folder list is built, so a shared item replaces that list. refreshList
        // catches its own exceptions, so this catch covers reading the intent itself.
        if (intent.getAction() != null) {
            try {
                if (intent.getAction().equals(Intent.ACTION_VIEW)) {
                    System.out.println("SHARE INTENT ALINDI");

                    // Both a type and data are needed, and only video/ or audio/ types are taken;
                    // anything else leaves the folder list in place.
                    if(intent.getType()!=null && intent.getData()!=null && (intent.getType().startsWith("video/")||intent.getType().startsWith("audio/"))) {
                        Uri sharedVideoUri = intent.getData();
                        System.out.println("SHARED URL ALINDI " + sharedVideoUri.toString());
                        ArrayList videoSingleList = new ArrayList();
                        videoSingleList.add(sharedVideoUri.toString());

                        refreshList(view, videoSingleList);
                    }
                }

            } catch (Exception exception) {
                exception.printStackTrace();
                Toast.makeText(getContext(), "Intent Error:" + exception.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getActivity()!=null) {
            // Registration is paired with the unregister in onPause, which removes the receiver
            // with both of its filters.
            Fragment1_BrowserTab.registerNotExported(getActivity(), refreshReceiver, new IntentFilter("refresh"));
            Fragment1_BrowserTab.registerNotExported(getActivity(), refreshReceiver, new IntentFilter("play_file"));
            Log.i("---", "Fragment3_Player:*********************BROADCAST REGISTERED");
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Removes the receiver from both actions, so broadcasts sent while the fragment is paused
        // are not delivered to it.
        if(refreshReceiver!=null) {
            getContext().unregisterReceiver(refreshReceiver);
            Log.i("---", "Fragment3_Player:ONPAUSE");
        }
    }
    @Override
    public void onStop() {
        super.onStop();
        Log.i("---", "Fragment3_Player:ONSTOP");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Frees the player's decoders and resources; a new player is built only by initPlayer when
        // a view is created again.
        if(player!=null)
            player.release();
        Log.i("---", "Fragment3_Player:ONDESTROY");

    }
}
