/*
 * Stand-in for Matisse's picker screen (com.zhihu.matisse, not served): a grid of the media
 * store's pictures and videos of the chosen types, drawn with the caller's ImageEngine. Tapping
 * picks or drops an item (filters may refuse it, up to maxSelectable); the button hands the picks
 * back as the result Matisse.obtainResult / obtainPathResult read.
 */
package com.zhihu.matisse.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends Activity {

    private SelectionCreator spec;
    private final List<Item> items = new ArrayList<>();
    private final List<String> paths = new ArrayList<>();
    private final List<Integer> picked = new ArrayList<>();
    private Button done;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        spec = SelectionCreator.current;
        if (spec != null && spec.themeId != 0) {
            setTheme(spec.themeId);
        }
        super.onCreate(savedInstanceState);
        if (spec == null) {
            finish();
            return;
        }
        if (spec.orientation != -1) {
            setRequestedOrientation(spec.orientation);
        }
        // spec.capture is never read, so no camera cell appears, whereas Matisse adds one when
        // capture is on.
        loadItems();
        final int column = spec.gridExpectedSize > 0 ? spec.gridExpectedSize
                : (int) (120 * getResources().getDisplayMetrics().density);
        GridView grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(column);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public Item getItem(int position) {
                return items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return items.get(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(MatisseActivity.this);
                    ImageView image = new ImageView(MatisseActivity.this);
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(image, new FrameLayout.LayoutParams(-1, column));
                    TextView mark = new TextView(MatisseActivity.this);
                    mark.setTextColor(Color.WHITE);
                    mark.setBackgroundColor(0xFF1E8AE8);
                    mark.setPadding(12, 4, 12, 4);
                    cell.addView(mark, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
                }
                Item item = items.get(position);
                ImageView image = (ImageView) cell.getChildAt(0);
                int size = (int) (column * spec.thumbnailScale);
                ColorDrawable placeholder = new ColorDrawable(Color.GRAY);
                if (spec.imageEngine != null && MimeType.GIF.checkType(getContentResolver(), item.uri)) {
                    spec.imageEngine.loadGifThumbnail(MatisseActivity.this, size, placeholder, image, item.uri);
                } else if (spec.imageEngine != null) {
                    spec.imageEngine.loadThumbnail(MatisseActivity.this, size, placeholder, image, item.uri);
                }
                int order = picked.indexOf(position);
                TextView mark = (TextView) cell.getChildAt(1);
                mark.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
                mark.setText(spec.countable ? String.valueOf(order + 1) : "\u2713");
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(position));
        done = new Button(this);
        done.setOnClickListener(v -> finishWithResult());
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(grid, new LinearLayout.LayoutParams(-1, 0, 1));
        root.addView(done, new LinearLayout.LayoutParams(-1, -2));
        setContentView(root);
        updateDone();
    }

    private void loadItems() {
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        for (MimeType type : spec.mimeTypes) {
            selection.append(selection.length() == 0 ? "" : " OR ").append(MediaStore.MediaColumns.MIME_TYPE).append("=?");
            args.add(type.toString());
        }
        Uri files = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, "duration", MediaStore.MediaColumns.DATA};
        try (Cursor c = getContentResolver().query(files, projection, selection.toString(),
                args.toArray(new String[0]), MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            while (c != null && c.moveToNext()) {
                long id = c.getLong(0);
                String mime = c.getString(1);
                Uri base = mime != null && mime.startsWith("video") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                items.add(new Item(id, mime, Uri.withAppendedPath(base, String.valueOf(id)), c.getLong(2), c.getLong(3)));
                paths.add(c.getString(4));
            }
        }
    }

    private void toggle(int position) {
        Integer boxed = position;
        if (picked.remove(boxed)) {
            adapter.notifyDataSetChanged();
            updateDone();
            return;
        }
        // At the limit this stub toasts only the count and limit, whereas Matisse shows a message
        // naming the limit.
        if (picked.size() >= spec.maxSelectable) {
            Toast.makeText(this, picked.size() + "/" + spec.maxSelectable, Toast.LENGTH_SHORT).show();
            return;
        }
        for (Filter filter : spec.filters) {
            IncapableCause cause = filter.filter(this, items.get(position));
            if (cause != null) {
                Toast.makeText(this, cause.message, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        picked.add(boxed);
        adapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        done.setText(getString(android.R.string.ok) + " (" + picked.size() + "/" + spec.maxSelectable + ")");
        done.setEnabled(!picked.isEmpty());
    }

    private void finishWithResult() {
        ArrayList<Uri> uris = new ArrayList<>();
        ArrayList<String> pickedPaths = new ArrayList<>();
        for (int position : picked) {
            uris.add(items.get(position).uri);
            pickedPaths.add(paths.get(position));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, uris);
        data.putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, pickedPaths);
        setResult(RESULT_OK, data);
        finish();
    }
}
