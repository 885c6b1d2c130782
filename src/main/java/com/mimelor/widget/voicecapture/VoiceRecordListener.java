/*
 * Callbacks for a hold-to-record gesture: its start, cancel and finish.
 */
package com.mimelor.widget.voicecapture;

public interface VoiceRecordListener {
    // 开始录音
    void onStartRecord();

    // 取消录音
    void onCancelRecord();

    // 录音完成
    void onFinishRecord();
}
