/*
 * Shows a list of downloadable files held as JSON objects in a RecyclerView, and picks either a
 * picture card or an audio card for each row from the object's file_type value. The JSONArray is
 * read live on every bind and count, so an array swapped in through setL1 only appears after the
 * owner calls a RecyclerView notify method. Taps on a row go to an ItemClickListner with the row's
 * current adapter position. That listener is the activity or the fragment, depending on which
 * constructor is used.
 */
package com.jalrinix.video.editor.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrinix.video.editor.R;
import com.jalrinix.video.editor.dto.FileDto;
import com.jalrinix.video.editor.interfaces.ItemClickListner;
import com.jalrinix.video.editor.other.Const;
import com.jalrinix.video.editor.other.ImageCaching;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileAdp extends RecyclerView.Adapter<FileAdp.MyViewHolder> {
    private Activity activity;

    private JSONArray files;
    private ItemClickListner listner;

    public JSONArray getL1() {
        return files;
    }

    public void setL1(JSONArray files) {
        this.files = files;
    }

    public FileAdp(Activity activity, JSONArray jsonArray) {
        this.files = jsonArray;

        this.activity = activity;
        // The cast runs here, so an activity that does not implement ItemClickListner fails with
        // ClassCastException when the adapter is built, not at the first tap.
        listner = (ItemClickListner) activity;
    }

    public FileAdp(Activity activity, Fragment fragment, JSONArray jsonArray) {
        this.files = jsonArray;

        this.activity = activity;
        // In this form the fragment receives taps, and the activity serves only as the context for
        // image loading.
        listner = (ItemClickListner) fragment;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.file_item_lib, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        try {
            // Any JSON failure from here on, such as a missing key or an entry that is not an
            // object, jumps straight to the catch block.
            JSONObject fileDto = files.getJSONObject(holder.getAdapterPosition());
            // If a type equals none of filter, theme or audio, no branch runs, so the row keeps
            // the visibility and text its recycled holder last had.
            if (fileDto.getString(FileDto.file_type).equals(FileDto.filter)) {
                holder.video_card.setVisibility(View.VISIBLE);
                holder.audio_card.setVisibility(View.GONE);

                holder.file_title.setText(fileDto.getString(FileDto.file_name));


                // Filter entries join Const.imgBaseUrl and the entry's relative download path into
                // one string for Glide to load.
                Glide.with(activity).load(Const.imgBaseUrl + fileDto.getString(FileDto.file_download_url)).into(holder.iv_thumbnail);
                holder.iv_thumbnail.setVisibility(View.VISIBLE);
            } else if (fileDto.getString(FileDto.file_type).equals(FileDto.theme)) {
                holder.video_card.setVisibility(View.VISIBLE);
                holder.audio_card.setVisibility(View.GONE);

                holder.file_title.setText(fileDto.getString(FileDto.file_name));
                // Theme entries pass the relative path and the base URL separately to ImageCaching
                // rather than to Glide.
                ImageCaching.loadImageNorm(holder.iv_thumbnail,activity,fileDto.getString(FileDto.file_download_url),Const.imgBaseUrl);
                holder.iv_thumbnail.setVisibility(View.VISIBLE);
            } else if (fileDto.getString(FileDto.file_type).equals(FileDto.audio)) {
                holder.video_card.setVisibility(View.GONE);
                holder.audio_card.setVisibility(View.VISIBLE);

                holder.tv_audio_title.setText(fileDto.getString(FileDto.file_name));
                // Audio rows show the title and the file_size value passed through Const.getSize,
                // and set no thumbnail.
                holder.tv_duration.setText(Const.getSize(fileDto.getString(FileDto.file_size)));

            }

        } catch (Exception e) {
            e.printStackTrace();
            // The fallback is a picture card with an empty title and a hidden thumbnail, so a bad
            // entry still fills its row.
            holder.video_card.setVisibility(View.VISIBLE);
            holder.audio_card.setVisibility(View.GONE);

            holder.file_title.setText("");
            holder.iv_thumbnail.setVisibility(View.GONE);
        }

        // This is set outside the try, so a row whose data failed to parse still reports taps.
        holder.rl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, so it reflects moves made since binding. It is
                // NO_POSITION (-1) for a row being removed.
                listner.onItemClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return files.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView file_title,tv_audio_title,tv_duration;
        public ImageView iv_thumbnail;
        public RelativeLayout video_card,audio_card,rl1;

        public MyViewHolder(View view) {
            super(view);
            file_title = view.findViewById(R.id.file_title);
            audio_card = view.findViewById(R.id.audio_card);
            video_card = view.findViewById(R.id.video_card);
            tv_audio_title = view.findViewById(R.id.tv_audio_title);
            tv_duration = view.findViewById(R.id.tv_duration);
            iv_thumbnail = view.findViewById(R.id.iv_thumbnail);
            rl1 = view.findViewById(R.id.rl1);
        }
    }
}
