// Replacement for the simplearcloader library: a plain progress dialog (spinner + title text).
package com.leo.simplearcloader;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {

    private final ProgressBar progress;
    private final TextView title;

    public SimpleArcDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout box = new LinearLayout(context);
        box.setPadding(pad, pad, pad, pad);
        box.setGravity(android.view.Gravity.CENTER_VERTICAL);
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        title = new TextView(context);
        title.setPadding(pad, 0, 0, 0);
        box.addView(progress);
        box.addView(title);
        setContentView(box);
    }

    @Override
    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    /** The spinner takes the configuration's first colour. */
    public void setConfiguration(ArcConfiguration configuration) {
        int[] colors = configuration.getColors();
        if (colors.length == 0) {
            return;
        }
        // The library's arc loader draws with every colour in the array; this spinner is tinted
        // with the first colour alone.
        progress.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
    }
}
