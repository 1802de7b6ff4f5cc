/*
 * Stand-in for Boxing's picker screen (com.bilibili.boxing_impl, not served): lists the media
 * store's videos (video mode) or pictures, each with its thumbnail drawn by the app's
 * BoxingMediaLoader; tapping picks it (up to the config's count) and the button hands the picks
 * back as the result Boxing.getResult reads.
 */
package com.bilibili.boxing_impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.BoxingMediaLoader;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.boxing.model.entity.impl.VideoMedia;

import java.util.ArrayList;

public class BoxingActivity extends Activity {

    private final ArrayList<BaseMedia> media = new ArrayList<>();
    private final ArrayList<BaseMedia> picked = new ArrayList<>();
    private BoxingConfig config;
    private BaseAdapter adapter;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (BoxingConfig) getIntent().getSerializableExtra(Boxing.EXTRA_CONFIG);
        if (config == null) {
            config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG);
        }
        // cameraRes, albumPlaceHolderRes and videoDurationRes go unread: this screen has no camera
        // entry and no album list, both of which the Boxing picker offers.
        load();
        final int thumb = (int) (72 * getResources().getDisplayMetrics().density);
        ListView list = new ListView(this);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return media.size();
            }

            @Override
            public BaseMedia getItem(int position) {
                return media.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LinearLayout row = (LinearLayout) convertView;
                if (row == null) {
                    row = new LinearLayout(BoxingActivity.this);
                    row.addView(new ImageView(BoxingActivity.this), new LinearLayout.LayoutParams(thumb, thumb));
                    TextView text = new TextView(BoxingActivity.this);
                    text.setPadding(thumb / 4, 0, 0, 0);
                    row.addView(text);
                }
                BaseMedia item = media.get(position);
                ImageView image = (ImageView) row.getChildAt(0);
                if (config.mediaPlaceHolderRes != 0) {
                    image.setImageResource(config.mediaPlaceHolderRes);
                }
                BoxingMediaLoader.getInstance().displayThumbnail(image, item.getPath(), thumb, thumb);
                TextView text = (TextView) row.getChildAt(1);
                text.setText(item instanceof VideoMedia
                        ? ((VideoMedia) item).getTitle() + "  " + ((VideoMedia) item).getDuration() : item.getPath());
                row.setBackgroundColor(picked.contains(item) ? 0xFFBBDEFB : Color.TRANSPARENT);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> toggle(media.get(position)));
        done = new Button(this);
        done.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra(Boxing.EXTRA_RESULT, picked));
            finish();
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(list, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        updateDone();
    }

    private int maxCount() {
        return config.mode == BoxingConfig.Mode.MULTI_IMG ? config.maxCount : 1;
    }

    private void toggle(BaseMedia item) {
        if (!picked.remove(item)) {
            if (maxCount() == 1) {
                picked.clear();
            }
            if (picked.size() < maxCount()) {
                picked.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        done.setText(getString(android.R.string.ok) + " (" + picked.size() + "/" + maxCount() + ")");
        done.setEnabled(!picked.isEmpty());
    }

    private void load() {
        boolean video = config.mode == BoxingConfig.Mode.VIDEO;
        Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = video
                ? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION}
                : new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String selection = video || config.needGif ? null : MediaStore.Images.Media.MIME_TYPE + "!='image/gif'";
        try (Cursor c = getContentResolver().query(uri, projection, selection, null,
                MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                media.add(video ? new VideoMedia(c.getString(0), c.getString(1), c.getString(2), c.getLong(3))
                        : new ImageMedia(c.getString(0), c.getString(1)));
            }
        }
    }
}
