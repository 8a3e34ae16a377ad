/*
 * Binds a list of VideoObject entries to a list view: getCount follows the list's size, and
 * getView inflates item_video for each position and fills in the title, the duration with the file
 * size, the date and the thumbnail. The adapter keeps the caller's list itself, so changes to that
 * list show up after notifyDataSetChanged.
 */
package mplayer.info.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import mplayer.info.R;
import mplayer.info.model.VideoObject;

public class VideoAdapter extends BaseAdapter {
    private List<VideoObject> mListVideo;
    private Context mContext;

    public VideoAdapter(Context context, List<VideoObject> arrVideo){
        mContext = context;
        mListVideo = arrVideo;

    }

    @Override
    public int getCount() {
        return mListVideo.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself; callers read the entry from their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        VideoObject video = mListVideo.get(i);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A new row is inflated on every call, and the recycled view argument is not reused.
        // Passing false attaches nothing yet, so the ListView adds the row while the parent's
        // layout params still apply.
        View row = inflater.inflate(R.layout.item_video, viewGroup, false);

        ViewHolder holder = new ViewHolder();

        holder.txtTitle = (TextView) row.findViewById(R.id.txtTitle);
        holder.txtTime = (TextView) row.findViewById(R.id.txtTime);
        holder.txtDate = (TextView) row.findViewById(R.id.txtDate);
        holder.thumbImage = (ImageView) row.findViewById(R.id.imgIcon);

        File file = new File(video.getPath());
        String sizeText;
        // File.length() is 0 for a missing file, so such a row shows "0 B".
        long size = file.length();
        if (size >= 1024) {
            // Divides by 1024 in long arithmetic, then by 1024.0F: 5,242,880 bytes gives 5120,
            // then 5.0, shown as "5.00 MB".
            float sizeMB = size / 1024 / 1024.0F;
            sizeText = String.format("%.2f", sizeMB) + " MB";
        } else {
            sizeText = size + " B";
        }

        holder.txtTitle.setText(video.getName());
        holder.txtTime.setText(video.getDuration() + " " + sizeText);
        holder.txtDate.setText(video.getDate());
        holder.thumbImage.setImageBitmap(video.getThumb());
        return row;
    }

    /**
     * Holds the row's four views, found in getView.
     */
    class ViewHolder {
        TextView txtTitle, txtTime, txtDate;
        ImageView thumbImage;
    }
}
