/*
 * Shows a RecyclerView list of downloaded files and lets the user delete, rename, open or share
 * each one. The constructor fills three per-row lists with one placeholder per path. Unless
 * filePaths is null, it then starts a VideoDurationLoader with this adapter and the paths.
 * onBindViewHolder reads whatever the thumbnail and duration slots hold at bind time. The row
 * buttons are wired once per view holder and act on filePaths at getAdapterPosition() when
 * clicked. Delete removes the same index from all four lists before notifying, so the lists stay
 * in step.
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

/**
 * Adapter over downloaded file paths. thumbnails, durations and enabled are parallel to filePaths:
 * slot i belongs to path i. All four must keep the same length and order.
 */
public class FileListAdapter extends RecyclerView.Adapter<FileListAdapter.FileViewHolder> {
    /**
     * Held by reference, not copied, so the remove and set calls in the button handlers change the
     * caller's list as well.
     */
    private ArrayList<String> filePaths;
    private Context context;
    private Fragment2_Download fragment;
    /**
     * Assigned in each FileViewHolder constructor rather than here; onCreateViewHolder always runs
     * before onBindViewHolder, so it is set by the time a row is bound.
     */
    private Drawable defaultThumbnail;
    /**
     * Static, so every constructor call replaces them for all instances. A null slot makes
     * onBindViewHolder fall back to the default drawable or the "file" string.
     */
    public static ArrayList<Bitmap> thumbnails;
    public static ArrayList<String> durations;
    /**
     * An instance field, unlike the two static lists. It gets one true per path and loses an entry
     * on each delete, so it keeps the same length as filePaths.
     */
    ArrayList<Boolean> enabled;

    FileListAdapter(ArrayList<String> filePaths, Context context, Fragment2_Download frag) {
        this.filePaths = filePaths;
        this.context = context;
        this.fragment = frag;
        // The lists are replaced before they are filled, so at this point each has exactly
        // filePaths.size() null or true slots and none keeps entries from an earlier adapter.
        thumbnails = new ArrayList<>();
        durations = new ArrayList<>();
        enabled = new ArrayList<>();
        if (filePaths != null) {
            for (int i = 0; i < filePaths.size(); i++) {
                enabled.add(true);
                thumbnails.add(null);
                durations.add(null);
            }
        } else {
            // A null path list leaves all three lists empty and starts no loader; getItemCount
            // then reports 0, so onBindViewHolder is never reached with a null list.
            return;
        }
        VideoDurationLoader videoDurationLoader = new VideoDurationLoader(this, context);
        // THREAD_POOL_EXECUTOR lets this loader run alongside other AsyncTasks instead of waiting
        // on the default serial executor. The loader gets the same list object that the delete and
        // rename handlers change.
        videoDurationLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePaths);
    }

    /**
     * Deletes the whole cache directory, including the directory itself, because deleteRecursive
     * removes the top directory last. Any exception is swallowed, so a failure leaves no trace.
     */
    public static void clearCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteRecursive(dir);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Depth-first: each child is deleted before its parent, and the walk stops at the first child
     * that fails, leaving later children in place. For dir containing a/x and b, it deletes x,
     * then a, then b, then dir, and returns the result of the last delete.
     */
    public static boolean deleteRecursive(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursive(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
    public int getItemCount() {
        return filePaths != null ? filePaths.size() : 0;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment2_file_list_item, parent, false);
        return new FileViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {

        // An empty path string marks a blank entry: the else branch clears every view and shows a
        // "Next Title" hint with focus instead of file data.
        if (filePaths.get(position).length() > 0) {
            holder.urlView.setText(filePaths.get(position));
            // The displayed title is the last path segment, so "/storage/Download/clip.mp4" shows
            // as "clip.mp4".
            String cook_title = Uri.parse(filePaths.get(position)).getLastPathSegment();
            holder.titleView.setText(cook_title);

            // Image files are decoded in full from disk on every bind and never stored in
            // thumbnails. The test is a substring match anywhere in the path, not only at the end.
            if (filePaths.get(position).contains(".jpg") || filePaths.get(position).contains(".jpeg")) {
                Bitmap myBitmap = BitmapFactory.decodeFile(filePaths.get(position));
                holder.thumbnailView.setImageBitmap(myBitmap);
            } else {

                // Reading index position is valid only while thumbnails has the same length as
                // filePaths; a null slot keeps the default drawable until a later bind finds a
                // bitmap there.
                if (thumbnails.get(position) != null) {
                    holder.thumbnailView.setImageBitmap(thumbnails.get(position));
                } else {
                    holder.thumbnailView.setImageDrawable(defaultThumbnail);
                }
            }

            if (durations.get(position) != null) {
                holder.durationView.setText(durations.get(position));
            } else {
                holder.durationView.setText(R.string.file);
            }

        } else {
            holder.urlView.setText(null);
            holder.thumbnailView.setImageDrawable(defaultThumbnail);
            holder.durationView.setText(null);
            holder.titleView.setText(null);
            holder.titleView.setHint("Next Title");
            // Focus goes to the title view of the blank entry each time it is bound.
            holder.titleView.requestFocus();
        }
    }

    /**
     * An inner class, so its listeners reach filePaths, context and the adapter's lists directly.
     * Each listener reads getAdapterPosition() when clicked instead of keeping the bind position,
     * so the handlers follow rows after earlier deletions shift them.
     */
    class FileViewHolder extends RecyclerView.ViewHolder {

        TextView urlView;
        TextView titleView;
        ImageView thumbnailView;
        ImageButton deleteButton;
        ImageButton folderButton;
        ImageButton playButton;
        ImageButton shareButton;
        TextView nameView;
        TextView durationView;
        TextView percentageView;
        ProgressBar progressBar;

        FileViewHolder(View view) {
            super(view);

            deleteButton = view.findViewById(R.id.delete);
            folderButton = view.findViewById(R.id.folder);
            playButton = view.findViewById(R.id.player);
            shareButton = view.findViewById(R.id.share);
            thumbnailView = view.findViewById(R.id.imageView);
            titleView = view.findViewById(R.id.video_title);
            urlView = view.findViewById(R.id.video_url);
            percentageView = view.findViewById(R.id.percentage);
            progressBar = view.findViewById(R.id.progressBar);
            nameView = view.findViewById(R.id.video_name);
            durationView = view.findViewById(R.id.video_duration);
            defaultThumbnail = context.getResources().getDrawable(R.mipmap.movie);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("FRAGMEN3_LISTADAPTER", "*************DELETE BUTONUNA BASILDI");
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getString(R.string.dialog_delete_title));
                    builder.setPositiveButton(context.getResources().getString(R.string.dialog_delete_affirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                // The position is read when the user confirms, not when the dialog
                                // opened. If the row is gone by then, the list access throws and
                                // the catch below shows the error in a Toast.
                                int adapterPosition = getAdapterPosition();
                                File file = new File(filePaths.get(adapterPosition));
                                // A failed file delete is only printed; the row is still removed
                                // from all lists below.
                                if (file.getAbsoluteFile().delete()) {
                                    System.out.println(file.getName() + " is deleted!");
                                } else {
                                    System.out.println("Delete operation is failed.");
                                }
                                // The same index is removed from all four parallel lists before
                                // any notify, so no bind can see lists of different lengths.
                                filePaths.remove(adapterPosition);
                                FileListAdapter.thumbnails.remove(adapterPosition);
                                enabled.remove(adapterPosition);
                                durations.remove(adapterPosition);

                                // The cache directory is cleared on every delete, whatever it
                                // held.
                                clearCache(context);
                                // Rebinds every row, because each row after the removed index has
                                // moved up by one.
                                notifyDataSetChanged();
                            } catch (Exception e1) {
                                Toast.makeText(context, "Error:" + e1, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    builder.setNegativeButton(context.getResources().getString(R.string.dialog_delete_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });

            folderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Log.d("FRAGMEN3_LISTADAPTER", "*************FOLDER BUTONUNA BASILDI");

                        // The File is fixed when the dialog opens, so the rename below acts on
                        // this path even if the list changes while the dialog is shown.
                        final File file = new File(filePaths.get(getAdapterPosition()));
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(context.getResources().getString(R.string.dialog_rename_title));
                        // Set up the input
                        final EditText input = new EditText(context);
                        // Pre-filled with the shown title, which is the last path segment
                        // including its extension.
                        input.setText(FileViewHolder.this.titleView.getText());
                        builder.setView(input);
                        // Set up the buttons
                        builder.setPositiveButton(context.getResources().getString(R.string.dialog_rename_affirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String mStrNewName = input.getText().toString();
                                // Plain string concatenation, so downloadDir must end with a
                                // separator. With "/sdcard/Dl/" and input "clip.mp4", the new path
                                // is "/sdcard/Dl/clip.mp4".
                                File mRenamedFile = new File(MainActivity.downloadDir + mStrNewName);
                                // If renameTo fails, nothing changes and the user gets no message.
                                if (!file.renameTo(mRenamedFile)) {
                                    return;
                                }
                                // Only the path changes. The thumbnail and duration slots keep
                                // their index, so the row's extra data stays with it.
                                filePaths.set(getAdapterPosition(), mRenamedFile.toString());
                                FileListAdapter.this.notifyItemChanged(getAdapterPosition());
                            }
                        });
                        builder.setNegativeButton(context.getResources().getString(R.string.dialog_rename_cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();


                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.d("FRAGMEN3_LISTADAPTER", "*************PLAYER BUTONUNA BASILDI");

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = new File(filePaths.get(getAdapterPosition()));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The authority is the package name plus ".provider", so it must match a
                        // FileProvider declared with that authority, or getUriForFile throws.
                        Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()
                                + ".provider", file);
                        // The receiving app can read the content URI only because of this grant;
                        // the raw file path is never passed.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        String mime = "*/*";
                        if (filePaths.get(getAdapterPosition()).contains(".jpg") || filePaths.get(getAdapterPosition()).contains(".jpeg")) {
                            mime = "image/*";
                        } else if (filePaths.get(getAdapterPosition()).contains(".mp4")) {
                            mime = "video/*";
                        }
                        intent.setDataAndType(contentUri, mime);
                        context.startActivity(Intent.createChooser(intent, "Open With.."));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Log.d("FRAGMEN3_LISTADAPTER", "*************SHARE BUTONUNA BASILDI " + filePaths.get(getAdapterPosition()));
                        Intent share = new Intent(Intent.ACTION_SEND);
                        File file = new File(filePaths.get(getAdapterPosition()));
                        Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()
                                + ".provider", file);
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        share.setDataAndType(contentUri, "video/*");
                        share.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_subject));
                        // The URI goes in both the data field and EXTRA_STREAM, so targets that
                        // read either one get the file.
                        share.putExtra(Intent.EXTRA_STREAM, contentUri);
                        share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_text));
                        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_title)));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                }
            });

            thumbnailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            titleView.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                }
            });

        }
    }

}
