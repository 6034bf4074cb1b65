package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The short-video panel. Recording needs a camera, so the panel lists the videos the device
 * holds (newest first); a tap hands the chosen video to the listener with a cover picture (its
 * first frame, saved in the cache folder), whether it is upright (taller than wide, rotation
 * counted) and its length in milliseconds, then closes the activity.
 */
public class ShortVideoPresenter extends LinearLayout {
    private final Activity activity;
    private final VideoPickListener listener;
    private final List<String> paths = new ArrayList<>();

    public ShortVideoPresenter(Activity activity, VideoPickListener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.BLACK);

        TextView title = new TextView(activity);
        title.setText("选择视频");
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, dp(32), 0, dp(12));
        addView(title, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        List<String> names = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION},
                    null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null) {
                    paths.add(cursor.getString(0));
                    names.add(cursor.getString(1) + "  " + VideoUtils.formatTime(cursor.getLong(2)));
                }
            }
        } catch (SecurityException e) {
            names.clear();
            paths.clear();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (paths.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setText("没有视频");
            empty.setTextColor(Color.GRAY);
            empty.setGravity(Gravity.CENTER);
            addView(empty, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
            return;
        }
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(Color.WHITE);
                }
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(paths.get(position));
            }
        });
        addView(list, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    private void pick(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        boolean vertical = false;
        try {
            retriever.setDataSource(path);
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            long width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            long height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            long rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            vertical = rotation == 90 || rotation == 270 ? width > height : height > width;
        } catch (RuntimeException e) {
            android.widget.Toast.makeText(activity, "无法读取这个视频", android.widget.Toast.LENGTH_SHORT).show();
            return;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
                // Nothing more to free.
            }
        }
        String thumbPath = saveCover(path);
        if (listener != null) {
            listener.onVideoPicked(path, thumbPath, vertical, duration);
        }
        activity.finish();
    }

    private String saveCover(String path) {
        Bitmap cover = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        if (cover == null) {
            return null;
        }
        File file = new File(activity.getCacheDir(), "video_cover_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            cover.compress(Bitmap.CompressFormat.JPEG, 85, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
