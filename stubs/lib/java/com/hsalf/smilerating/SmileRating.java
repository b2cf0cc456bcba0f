// Stand-in for com.hsalf.smilerating (not served by any registry here): only the members this app calls, on plain android.* classes.
package com.hsalf.smilerating;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Five tappable faces in a row; the chosen one is highlighted. */
public class SmileRating extends LinearLayout {
    public static final int TERRIBLE = 0;
    public static final int BAD = 1;
    public static final int OKAY = 2;
    public static final int GOOD = 3;
    public static final int GREAT = 4;

    private static final String[] NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private static final int NONE = -1;

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    private final TextView[] faces = new TextView[NAMES.length];
    private int selected = NONE;
    private OnSmileySelectionListener listener;

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Each face is its name in a text cell, where the real SmileRating draws smiley faces.
        for (int i = 0; i < NAMES.length; i++) {
            final int smiley = i;
            TextView face = new TextView(context);
            face.setText(NAMES[i]);
            face.setGravity(Gravity.CENTER);
            face.setPadding(0, 24, 0, 24);
            face.setClickable(true);
            face.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(smiley);
                }
            });
            faces[i] = face;
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void select(int smiley) {
        boolean reselected = smiley == selected;
        selected = smiley;
        for (int i = 0; i < faces.length; i++) {
            faces[i].setBackgroundColor(i == selected ? Color.parseColor("#FFC107") : Color.TRANSPARENT);
        }
        if (listener != null) {
            listener.onSmileySelected(smiley, reselected);
        }
    }

    /** 0 when no face is chosen, else 1 (TERRIBLE) to 5 (GREAT). */
    public int getRating() {
        return selected + 1;
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.listener = listener;
    }
}
