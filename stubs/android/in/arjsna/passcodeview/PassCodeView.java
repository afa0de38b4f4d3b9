// Replacement for the passcodeview library: a row of dots above a 0-9 keypad of Buttons (tags "0".."9" and "DEL").
package in.arjsna.passcodeview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class PassCodeView extends LinearLayout {

    public interface TextChangeListener {
        void onTextChanged(String text);
    }

    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "DEL"};

    private final LinearLayout dots;
    private final List<Button> keys = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private int digitLength = 4;
    private int emptyDrawable;
    private int filledDrawable;
    private boolean error;
    private TextChangeListener listener;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, AttributeSet attrs) {
        // Only LinearLayout reads attrs here, so the library's own XML attributes (digit count,
        // empty and filled drawables, key text size) take no effect and must be set through the
        // setters.
        super(context, attrs);
        setOrientation(VERTICAL);
        dots = new LinearLayout(context);
        dots.setGravity(Gravity.CENTER);
        addView(dots, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final String key = KEYS[i];
            Button button = new Button(context);
            button.setText(key);
            button.setTag(key);
            button.setBackgroundColor(Color.TRANSPARENT);
            button.setVisibility(key.isEmpty() ? INVISIBLE : VISIBLE);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
            row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            keys.add(button);
        }
        showDots();
    }

    /** A digit after an error starts a new code; DEL removes the last digit. */
    private void press(String key) {
        if (error) {
            text.setLength(0);
            error = false;
        }
        if (key.equals("DEL")) {
            if (text.length() == 0) {
                return;
            }
            text.setLength(text.length() - 1);
        } else if (text.length() < digitLength) {
            text.append(key);
        } else {
            return;
        }
        showDots();
        if (listener != null) {
            listener.onTextChanged(text.toString());
        }
    }

    private void showDots() {
        dots.removeAllViews();
        // The dot size is fixed at 20 dp here; the library sizes its digits from an XML attribute
        // instead.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < digitLength; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i < text.length() ? filledDrawable : emptyDrawable);
            if (error) {
                dot.setColorFilter(Color.RED);
            }
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            dots.addView(dot, params);
        }
    }

    public void setDigitLength(int digitLength) {
        this.digitLength = digitLength;
        showDots();
    }

    public void setEmptyDrawable(int resId) {
        emptyDrawable = resId;
        showDots();
    }

    public void setFilledDrawable(int resId) {
        filledDrawable = resId;
        showDots();
    }

    public void setKeyTextColor(int color) {
        for (Button key : keys) {
            key.setTextColor(color);
        }
    }

    public void setTypeFace(Typeface typeface) {
        for (Button key : keys) {
            key.setTypeface(typeface);
        }
    }

    /** Error state: the dots turn red until the next key press, which starts a new code. */
    public void setError(boolean error) {
        this.error = error;
        showDots();
    }

    public void setOnTextChangeListener(TextChangeListener listener) {
        this.listener = listener;
    }
}
