// Replacement for the multipleimageselect library: lists the camera's pictures (the public DCIM folder
// and its subfolders), as a phone's album does;
// tapping a row picks it (at most the int extra "limit"), "Done" returns RESULT_OK with the
// Parcelable ArrayList extra "images" of Image(path, name).
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AlbumSelectActivity extends Activity {

    private final ArrayList<Image> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final int limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        Button done = new Button(this);
        done.setText("Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
                finish();
            }
        });
        page.addView(done);
        LinearLayout list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(list);
        page.addView(scroll);
        setContentView(page);

        ArrayList<File> files = new ArrayList<>();
        // Pictures are found by walking the DCIM folder on disk, not through the MediaStore query
        // the library uses. They are listed one row per file instead of being grouped into albums
        // first.
        listPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files);
        Collections.sort(files);
        for (final File file : files) {
            final TextView row = new TextView(this);
            row.setText(file.getName());
            row.setTextColor(Color.BLACK);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (Image image : picked) {
                        if (image.path.equals(file.getPath())) {
                            picked.remove(image);
                            row.setBackgroundColor(Color.TRANSPARENT);
                            return;
                        }
                    }
                    if (picked.size() >= limit) {
                        Toast.makeText(AlbumSelectActivity.this, "You can pick " + limit, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    picked.add(new Image(file.getPath(), file.getName()));
                    row.setBackgroundColor(Color.rgb(187, 222, 251));
                }
            });
            list.addView(row);
        }
        if (list.getChildCount() == 0) {
            TextView empty = new TextView(this);
            empty.setText("No pictures");
            empty.setPadding(pad, pad, pad, pad);
            list.addView(empty);
        }
    }

    /** Adds the .jpg/.jpeg/.png files of the folder and its subfolders (such as DCIM/Camera). */
    private static void listPictures(File folder, ArrayList<File> into) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                listPictures(file, into);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
                into.add(file);
            }
        }
    }
}
