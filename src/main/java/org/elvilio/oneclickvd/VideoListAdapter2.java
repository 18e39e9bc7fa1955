/*
 * Backs a RecyclerView of stored media files, with one row per path. Each row has play, pause,
 * rename, open-with, share and delete actions wired to a Fragment3_Player. The path, thumbnail and
 * duration lists are static, so creating an adapter replaces them for every other reader. The
 * constructor sizes the thumbnail, duration and paused lists to match the paths, then starts a
 * VideoDurationTask on the shared thread pool. onBindViewHolder reads all four lists by position,
 * and setItemPaused leaves at most one row unpaused and refreshes the rows whose icons change.
 */
package org.elvilio.oneclickvd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

public class VideoListAdapter2 extends RecyclerView.Adapter<VideoListAdapter2.VideoViewHolder> {

    private static final String debuglogtag = "FRAGMEN3_LISTADAPTER";

    /**
     * videoPaths, thumbnails, durations and paused must stay the same length and aligned by position.
     * Every add or remove has to touch all four at the same index.
     */
    public static ArrayList<String> videoPaths;
    /**
     * Slots hold null until they are filled; a null makes the row fall back to defaultThumbnail.
     */
    public static ArrayList<Bitmap> thumbnails;
    /**
     * The duration text shown in durationText. A null entry shows "Video".
     */
    public static ArrayList<String> durations;

    /**
     * Index of the row whose play button was last pressed. It is static, so code outside this
     * adapter sees the same value.
     */
    public static Integer selectedPosition = 0;

    /**
     * true shows the play button and false shows the pause button; indexed like videoPaths.
     */
    ArrayList<Boolean> paused;

    private Context context;
    /**
     * Assigned in each VideoViewHolder constructor, and a holder is always built before it is
     * bound, so onBindViewHolder finds it set.
     */
    private Drawable defaultThumbnail;
    /**
     * Receives the play, seek, pause and playFile calls made from the row buttons.
     */
    private Fragment3_Player playerFragment;

    VideoListAdapter2(ArrayList<String> videoPaths,
                      Context context,
                      Fragment3_Player playerFragment) {
        // Writes the static field, so the list passed here becomes the one seen through
        // VideoListAdapter2.videoPaths everywhere.
        this.videoPaths = videoPaths;
        this.context = context;
        this.playerFragment = playerFragment;

        // New lists replace any left by an earlier adapter instance.
        thumbnails = new ArrayList<>();
        durations = new ArrayList<>();
        paused = new ArrayList<>();

        // Mark every item paused and reserve its thumbnail and duration slots before loading them
        if (videoPaths != null) {
            for (int i = 0; i < videoPaths.size(); i++) {
                paused.add(true);
                thumbnails.add(null);
                durations.add(null);
            }
            // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting
            // in the default serial queue. It receives the same list the slots were sized from.
            new VideoDurationTask(this, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoPaths);
        }
    }

    @Override
    public int getItemCount() {
        // A null path list shows an empty view instead of throwing.
        return videoPaths != null ? videoPaths.size() : 0;
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment3_list_item, parent, false);
        // defaultThumbnail is set inside this holder's constructor.
        return new VideoViewHolder(itemView);
    }

    /**
     * Marks every item paused, then gives currentPosition the requested state. notifyItemChanged(i) is called only
     * for items that were playing. Any exception, such as currentPosition being out of range, is
     * printed and swallowed after the earlier items were already reset.
     */
    public void setItemPaused(int currentPosition, Boolean status) {
        Log.d(debuglogtag, "*************setVisibilities - PLAY-PAUSE GORUNTULERI DEGISTIRILIYOR");

        try {
            for (int i = 0; i < videoPaths.size(); i++) {
                if (paused != null && !paused.get(i)) {
                    paused.set(i, true);
                    notifyItemChanged(i);
                }
                else {
                    paused.set(i, true);
                }
            }
            // Example: with rows 0 to 2 and row 1 playing, setItemPaused(2, false) pauses and
            // refreshes row 1, then marks row 2 as playing and refreshes it.
            paused.set(currentPosition, status);
            notifyItemChanged(currentPosition);
        }
        catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int currentPosition) {

        // Exactly one of the two buttons is visible per row, chosen from paused.
        holder.pauseButton.setVisibility(paused.get(currentPosition) ? View.GONE : View.VISIBLE);
        holder.playButton.setVisibility(paused.get(currentPosition) ? View.VISIBLE : View.GONE);

        // an empty path only shows the "Next Title" hint in the title area
        if(videoPaths.get(currentPosition).length() > 0) {

            // urlText shows the full path, while titleText shows only the last segment.
            holder.urlText.setText(videoPaths.get(currentPosition));

            String fileName;
            // getLastPathSegment takes the text after the final slash, so
            // "/storage/videos/clip.mp4" gives "clip.mp4".
            fileName = Uri.parse(videoPaths.get(currentPosition)).getLastPathSegment();

            // Write file name as title
            holder.titleText.setText(fileName);

            // jpg or jpeg files are decoded directly from the stored file
            if (videoPaths.get(currentPosition).toString().contains(".jpg") || videoPaths.get(currentPosition).toString().contains(".jpeg")) {
                // Decoded from the file on every bind instead of being taken from thumbnails.
                // decodeFile returns null for a file it cannot decode, which leaves the view
                // empty.
                Bitmap thumb = BitmapFactory.decodeFile(videoPaths.get(currentPosition));
                holder.thumbnailView.setImageBitmap(thumb);
            }

            else {
                // if there is a new thumbnail for that position, then assign to bitmap otherwise default thumb
                if (thumbnails.get(currentPosition) != null) {
                    holder.thumbnailView.setImageBitmap(thumbnails.get(currentPosition));
                }
                else {
                    holder.thumbnailView.setImageDrawable(defaultThumbnail);
                }
            }
            // Set for image and video paths alike, so an image row also shows "Video" unless a
            // duration was stored for it.
            holder.durationText.setText(durations.get(currentPosition) != null ? durations.get(currentPosition) : "Video");

        }

        else {
            // Every field is reset because holders are recycled; without this, text from a row
            // bound earlier would stay visible.
            holder.urlText.setText(null);
            holder.thumbnailView.setImageDrawable(defaultThumbnail);
            holder.durationText.setText(null);
            holder.titleText.setText(null);
            holder.titleText.setHint("Next Title");
            // Focus moves to the title, so the empty row is ready for typing.
            holder.titleText.requestFocus();
        }
    }

    /**
     * Returns the shared static list itself, so changes made by the caller show up in the adapter.
     */
    public ArrayList<String> getPaths() {
        return videoPaths;
    }


    
    /**
     * Holds one row's views and attaches each click handler once per holder. The handlers read
     * getAdapterPosition at click time, so they follow the row after recycling or list changes.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        VideoViewHolder(final View itemView) {

            super(itemView);

            deleteButton = itemView.findViewById(R.id.delete);
            playButton = itemView.findViewById(R.id.play);
            pauseButton = itemView.findViewById(R.id.pause);
            folderButton = itemView.findViewById(R.id.folder);
            playerButton = itemView.findViewById(R.id.player);
            shareButton = itemView.findViewById(R.id.share);

            thumbnailView = itemView.findViewById(R.id.imageView);
            titleText = itemView.findViewById(R.id.video_title);
            urlText = itemView.findViewById(R.id.video_url);

            percentageText = itemView.findViewById(R.id.percentage);
            progressBar = itemView.findViewById(R.id.progressBar);
            nameText = itemView.findViewById(R.id.video_name);
            durationText = itemView.findViewById(R.id.video_duration);

            // Placeholder shown for videos without a loaded thumbnail
            defaultThumbnail = context.getResources().getDrawable(R.mipmap.movie);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Log.d(debuglogtag, "*************DELETE BUTONUNA BASILDI" );

                    // A confirmation dialog comes first, and nothing changes until the positive
                    // button is pressed.
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    alert.setTitle(context.getResources().getString(R.string.dialog_delete_title));

                    alert.setPositiveButton(context.getResources().getString(R.string.dialog_delete_affirm),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    try {
                                        // Read when the delete is confirmed, not when the dialog
                                        // opened. NO_POSITION (-1) makes get throw, and the catch
                                        // shows that as a toast.
                                        int pos = getAdapterPosition();
                                        File videoFile = new File(videoPaths.get(pos));
                                        videoFile.delete();
                                        // All four lists are cut at the same index, one after
                                        // another, to keep them aligned.
                                        videoPaths.remove(pos);
                                        thumbnails.remove(pos);
                                        paused.remove(pos);
                                        durations.remove(pos);
                                        // FileListAdapter.clearCache is called only after the
                                        // lists have shrunk.
                                        FileListAdapter.clearCache(context);
                                        // A full refresh instead of notifyItemRemoved, so every
                                        // row rebinds with the shifted indices.
                                        VideoListAdapter2.this.notifyDataSetChanged();
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }

                                }
                            });
                    alert.setNegativeButton(context.getResources().getString(R.string.dialog_delete_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.cancel();
                                }
                            });
                    alert.show();
                }
            });

            playButton.setOnClickListener(new ImageButton.OnClickListener() {
                public void onClick(View v) {
                    int pos = getAdapterPosition();

                    try {

                        Log.d(debuglogtag, "*************PLAY BUTONUNA BASILDI" );

                        // Stored before the player call, so it names the pressed row even if the
                        // call throws.
                        selectedPosition = pos;
                        // When playerError is set, the player gets the path, otherwise only the
                        // position.
                        if (Fragment3_Player.playerError)
                            playerFragment.playFile(pos, videoPaths.get(pos));
                        else
                            playerFragment.seekTo(pos);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

            pauseButton.setOnClickListener(new  ImageButton.OnClickListener() {
                public void onClick(View v) {

                    try {
                        Log.d(debuglogtag, "*************PAUSE BUTONUNA BASILDI" );
                        // Only ArrayIndexOutOfBoundsException is caught here; any other exception
                        // from the fragment propagates.
                        playerFragment.pausePlayer();
                    }
                    catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });

            folderButton.setOnClickListener(new  ImageButton.OnClickListener() {
                public void onClick(View v) {

                    try {

                        Log.d(debuglogtag, "*************RENAME BUTONUNA BASILDI" );

                        // Pauses playback before the rename dialog opens.
                        playerFragment.pausePlayer();

                        // The file is resolved when the dialog opens, while the list entry is
                        // updated at getAdapterPosition() when confirmed.
                        final File file = new File(videoPaths.get(getAdapterPosition()));

                        AlertDialog.Builder alert = new AlertDialog.Builder(context);
                        alert.setTitle(context.getResources().getString(R.string.dialog_rename_title));

                        final EditText text = new EditText(context);
                        // The edit box starts with the shown file name, which is the last path
                        // segment.
                        text.setText(titleText.getText());
                        alert.setView(text);

                        alert.setPositiveButton(context.getResources().getString(R.string.dialog_rename_affirm),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        String inputfile = text.getText().toString();
                                        // The renamed file goes into Fragment3_Player.videoPath
                                        // whatever directory the old file was in; for example,
                                        // input "trip.mp4" becomes videoPath + "/trip.mp4".
                                        File newpath = new File(Fragment3_Player.videoPath + "/" + inputfile);
                                        if (!file.renameTo(newpath)) {
                                            // A failed rename leaves both the list and the row
                                            // unchanged.
                                            return;
                                        }
                                        // Only the path changes. Thumbnail, duration and paused
                                        // keep the same index, so the lists stay aligned.
                                        videoPaths.set(getAdapterPosition(), newpath.toString());
                                        VideoListAdapter2.this.notifyItemChanged(getAdapterPosition());
                                    }
                                });
                        alert.setNegativeButton(context.getResources().getString(R.string.dialog_rename_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                });
                        alert.show();
                    }
                    catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });

            playerButton.setOnClickListener(new  ImageButton.OnClickListener() {
                public void onClick(View v) {

                    try {

                        Log.d(debuglogtag, "*************PLAYER BUTONUNA BASILDI" );

                        playerFragment.pausePlayer();

                        // ACTION_VIEW wrapped in a chooser lets the user pick an outside app to
                        // open the file.
                        Intent playerIntent = new Intent(android.content.Intent.ACTION_VIEW);
                        File videoFile = new File(videoPaths.get(getAdapterPosition()));
                        playerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_NEW_TASK);
                        // FileProvider maps the file to a content URI under the authority package
                        // name + ".provider". getUriForFile throws if no matching provider covers
                        // the file, and the catch below absorbs that.
                        Uri apkURI = FileProvider.getUriForFile(
                                context,
                                context.getApplicationContext()
                                        .getPackageName() + ".provider", videoFile);
                        // Grants the receiving app read access to this one URI.
                        playerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String type = "*/*";
                        if (videoPaths.get(getAdapterPosition()).contains(".jpg") || videoPaths.get(getAdapterPosition()).contains(".jpeg"))
                            type = "image/*";
                        else if (videoPaths.get(getAdapterPosition()).contains(".mp4")) {
                            type = "video/*";
                        }
                        playerIntent.setDataAndType(apkURI, type);
                        context.startActivity(Intent.createChooser(playerIntent, "Open With.."));
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            shareButton.setOnClickListener(new  ImageButton.OnClickListener() {
                public void onClick(View v) {

                    try {

                        Log.d(debuglogtag, "*************SHARE BUTONUNA BASILDI " + videoPaths.get(getAdapterPosition()) );
                        playerFragment.pausePlayer();

                        // Sends the content URI both as the intent data and as EXTRA_STREAM, with
                        // the subject and text taken from resources.
                        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        File videoFile = new File(videoPaths.get(getAdapterPosition()));
                        Uri apkURI = FileProvider.getUriForFile(
                                context,
                                context.getApplicationContext()
                                        .getPackageName() + ".provider", videoFile);

                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setDataAndType(apkURI, "video/*");

                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_subject));
                        // EXTRA_STREAM carries the same content URI as the intent data.
                        shareIntent.putExtra(Intent.EXTRA_STREAM, apkURI);
                        shareIntent.putExtra(Intent.EXTRA_TEXT,  context.getResources().getString(R.string.share_text));
                        context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.share_title)));
                    }
                    catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });

            thumbnailView.setOnClickListener(new ImageView.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.d(debuglogtag, "*************VIDEO_IMG'E BASILDI ");
                        // Shows the full stored path for this row.
                        Toast.makeText(context, "File Path : "+ videoPaths.get(getAdapterPosition()), Toast.LENGTH_LONG).show();
                    }
                    catch (ArrayIndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            });

            titleText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

        }

        /**
         * Looked up by id in the constructor. onBindViewHolder sets the play and pause buttons,
         * thumbnailView, titleText, urlText and durationText.
         */
        ProgressBar progressBar;
        ImageButton folderButton, playerButton, deleteButton, shareButton, playButton, pauseButton;
        ImageView thumbnailView;
        TextView titleText, nameText, durationText, percentageText, urlText;
    }


}
