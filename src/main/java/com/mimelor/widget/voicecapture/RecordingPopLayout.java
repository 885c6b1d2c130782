/*
 * Inflates the recording popup's view and exposes its hint text and a level image, which setVolumn
 * switches among five drawables according to a volume value from the recorder.
 */
package com.mimelor.widget.voicecapture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimelor.widget.R;

public class RecordingPopLayout {
    private static final int[] VOLUMN_RES = new int[] {
            R.drawable.exb_amp_land_1,
            R.drawable.exb_amp_land_2,
            R.drawable.exb_amp_land_3,
            R.drawable.exb_amp_land_4,
            R.drawable.exb_amp_land_5
    };

    public View mRoot;
    public TextView mPopTextView;
    public ImageView mVolumnImageView;

    public RecordingPopLayout(Context ctx) {
        mRoot = LayoutInflater.from(ctx).inflate(R.layout.exb_view_voice_recorder_pop_window, null);
        mVolumnImageView = (ImageView) mRoot.findViewById(R.id.volumn);
        mPopTextView = (TextView) mRoot.findViewById(R.id.move_to_cancel);
    }

    public View getRoot() {
        return mRoot;
    }

    public void setText(String text) {
        mPopTextView.setText(text);
    }

    public void setVolumn(int volumn) {
        // map the volume onto one of the level images, clamped to the available range
        int level = (int) ((volumn - 10) / (25.0F / VOLUMN_RES.length));
        if (level >= VOLUMN_RES.length)
            level = VOLUMN_RES.length - 1;
        if (level < 0)
            level = 0;
        mVolumnImageView.setBackgroundResource(VOLUMN_RES[level]);
    }
}
