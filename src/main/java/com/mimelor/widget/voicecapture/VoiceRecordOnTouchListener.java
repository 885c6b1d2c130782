/*
 * Turns touch events on a view into VoiceRecordListener calls: a press starts recording unless it
 * comes within 300 ms of the previous press, lifting the finger finishes, and dragging left of or
 * above the view cancels. mPressDown keeps finish and cancel from firing without a started press
 * or more than once per press.
 */
package com.mimelor.widget.voicecapture;

import android.view.MotionEvent;
import android.view.View;

public class VoiceRecordOnTouchListener implements View.OnTouchListener {
    private long curClickTime;
    private long lastClickTime;
    private boolean mPressDown = false;
    private VoiceRecordListener mVoiceRecordListener;

    public VoiceRecordOnTouchListener(VoiceRecordListener voiceRecordListener) {
        mVoiceRecordListener = voiceRecordListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 按下
                if (responseFirstClickEvent(300)) {
                    mVoiceRecordListener.onStartRecord();
                    mPressDown = true;
                }
                break;
            case MotionEvent.ACTION_UP:// 松开
                if (mPressDown) {
                    mVoiceRecordListener.onFinishRecord();
                    mPressDown = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:// 移动
                // Coordinates are relative to the view, so only leaving it to the left or top
                // cancels; moving past its right or bottom edge does not.
                if (mPressDown && (event.getX() < 0 || event.getY() < 0)) {
                    mVoiceRecordListener.onCancelRecord();
                    mPressDown = false;
                }
                break;
        }
        // The event is never consumed, so the view's own touch handling still runs.
        return false;
    }

    /**
     * 判断相邻两次点击的间隔，防止快速连续点击 return true 相邻两次点击时间不少于默认duration
     * curDuration = curClickTime - lastClickTime
     */
    public boolean responseFirstClickEvent(long duration) {
        curClickTime = System.currentTimeMillis();
        // Presses at 1000 and 1250 ms give 250 > 300 false, so the second is ignored;
        // lastClickTime is updated even for rejected presses, so each press in a rapid series is
        // measured from the one just before it.
        boolean flag = (curClickTime - lastClickTime) > duration;
        lastClickTime = curClickTime;
        return flag;
    }
}
