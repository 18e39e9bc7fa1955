/*
 * Lists the media found for one pager page, showing each item's title and its size in megabytes,
 * and turns a tap on a title into broadcasts. Playlist types (mpegurl first, then pls) send the
 * item's url with the page index. Any other type sends the url, title, referer and file type under
 * "getdownloadlinks". A tap that completes also sends "recyclerview_onclick".
 */
package org.elvilio.oneclickvd;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter for one pager page's list of MediaInfo rows. pagerIndex is sent with the playlist
 * broadcasts so the receiver can tell which page raised them.
 */
class MediaListAdapter extends RecyclerView.Adapter<MediaListAdapter.MediaViewHolder> {

    ArrayList<MediaInfo> items;
    Context context;
    int pagerIndex;
    /**
     * "#.0" always prints one decimal but allows no integer digit, so 2500000 bytes shows as
     * "2.5MB" and 500000 bytes as ".5MB".
     */
    DecimalFormat sizeFormat = new DecimalFormat("#.0");

    MediaListAdapter(Context context, ArrayList<MediaInfo> items, int position) {
        this.context = context;
        this.items = items;
        pagerIndex = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_fragment_item, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {

        holder.titleView.setText(items.get(position).title);

        try {
            // The size is a string of bytes divided by 1,000,000. A value that is not a number, is
            // null, or exceeds Integer's range (over 2147483647) throws, and the catch shows the
            // raw string instead.
            holder.sizeView.setText(sizeFormat.format(Integer.valueOf(items.get(position).size) / 1000000.0) + "MB");
        } catch (Exception e) {
            holder.sizeView.setText(items.get(position).size);
        }

    }

    class MediaViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView sizeView;

        MediaViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            sizeView = view.findViewById(R.id.size);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Substring tests in order, so both "application/vnd.apple.mpegurl" and
                        // "audio/x-mpegurl" take the first branch, and "pls" is tried only when
                        // "mpegurl" is absent.
                        if (items.get(getAdapterPosition()).urlType.contains("mpegurl")) {
                            Intent intent = new Intent("m3u8_onclick");
                            intent.putExtra("viewpager_number", pagerIndex);
                            intent.putExtra("video_src", items.get(getAdapterPosition()).url);
                            context.sendBroadcast(intent);
                        } else if (items.get(getAdapterPosition()).urlType.contains("pls")) {
                            Intent intent = new Intent("pls_onclick");
                            intent.putExtra("viewpager_number", pagerIndex);
                            intent.putExtra("video_src", items.get(getAdapterPosition()).url);
                            context.sendBroadcast(intent);
                        } else {
                            // Non-playlist items carry no page index; the receiver gets only the
                            // item's own url, title, referer and file type.
                            Intent intent = new Intent("getdownloadlinks");
                            intent.putExtra("download_url", items.get(getAdapterPosition()).url);
                            intent.putExtra("download_title", items.get(getAdapterPosition()).title);
                            intent.putExtra("referer_url", items.get(getAdapterPosition()).refererUrl);
                            intent.putExtra("file_type", items.get(getAdapterPosition()).fileType);
                            if (context != null) {
                                context.sendBroadcast(intent);
                            }
                        }
                        // Sent after whichever branch ran, so the receiver hears of every
                        // completed tap, playlist or not.
                        Intent recyclerViewOnClick = new Intent("recyclerview_onclick");
                        context.sendBroadcast(recyclerViewOnClick);
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }
}
