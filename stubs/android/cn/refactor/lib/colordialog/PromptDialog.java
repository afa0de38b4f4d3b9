// Replacement for the colordialog library: a dialog with a type-coloured title, content text and one positive button.
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog extends Dialog {

    public static final int DIALOG_TYPE_SUCCESS = 3;
    public static final int DIALOG_TYPE_WARNING = 4;

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    private final TextView title;
    private final TextView content;
    private final Button positive;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        // The view is built in code here as a coloured title strip, the content text and one
        // button; the library's own dialog also draws an icon for the type in its coloured header,
        // which this stub never shows.
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        title.setPadding(pad, pad, pad, pad);
        content = new TextView(context);
        content.setTextColor(Color.DKGRAY);
        content.setPadding(pad, pad, pad, pad);
        positive = new Button(context);
        box.addView(title);
        box.addView(content);
        box.addView(positive);
        setContentView(box);
        setDialogType(DIALOG_TYPE_SUCCESS);
    }

    /** The title strip is green for DIALOG_TYPE_SUCCESS and orange for any other type (DIALOG_TYPE_WARNING). */
    public PromptDialog setDialogType(int type) {
        title.setBackgroundColor(type == DIALOG_TYPE_SUCCESS ? Color.rgb(46, 125, 50) : Color.rgb(230, 81, 0));
        return this;
    }

    /** No animation here. */
    public PromptDialog setAnimationEnable(boolean enable) {
        return this;
    }

    public PromptDialog setTitleText(CharSequence text) {
        title.setText(text);
        return this;
    }

    public PromptDialog setContentText(CharSequence text) {
        content.setText(text);
        return this;
    }

    public PromptDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        positive.setText(text);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PromptDialog.this);
            }
        });
        return this;
    }

    public TextView getTitleTextView() {
        return title;
    }

    public TextView getContentTextView() {
        return content;
    }

    public Button getPositiveButton() {
        return positive;
    }
}
