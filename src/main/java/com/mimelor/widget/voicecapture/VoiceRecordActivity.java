/*
 * Records microphone audio while a button is held and returns the path of an mp3 made from it as
 * the activity result. Touches reach mVoiceRecordListener: starting shows the popup, starts the
 * AudioRecord and submits a pool task that writes 16-bit samples to a temporary raw file and posts
 * volume levels to the popup, while cancelling or finishing clears mIsRecording, which ends that
 * task's loop. On finish, a recording longer than one second is encoded by a second pool task that
 * first waits for the recording task, then deletes the raw file and hands the mp3 path to a
 * Feedback that sets RESULT_OK and finishes. The recording loop itself triggers finish once the 60
 * second limit passes.
 */
package com.mimelor.widget.voicecapture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mimelor.exbase.threadhelper.ExRunable;
import com.mimelor.exbase.threadhelper.Feedback;
import com.mimelor.exbase.threadhelper.ThreadPool;
import com.mimelor.widget.R;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Future;

public class VoiceRecordActivity extends Activity {
    private static final String BTN_TEXT_NORMAL = "按住开始录音";
    private static final String BTN_TEXT_PRESSED = "松开完成录音";
    private static final String BTN_TEXT_CANCLE = "手指上滑，取消录音";

    /**
     * In seconds; isOverLong multiplies by 1000, so the limit is 60,000 ms.
     */
    private static final int MAX_RECORD_TIME = 60;

    /**
     * encodeMp3 tells LAME this same rate, so the raw samples are read back at the rate they were
     * captured.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int BITRATE = 16;

    private static final String TAG = "VoiceRecorder";

    public static final String EXTRA_VOICE_RECORD_FILEDIR = "EXTRA_VOICE_RECORD_FILEDIR";
    public static final String VOICE_FILE_PATH = "VOICE_FILE_PATH";

    private boolean           mIsRecording = false; // 是否正在录音

    private String            mVoiceFileDir; // 录音文件存放路径
    private String            mTempRawFile; // 录音临时文件

    private AudioRecord       mRecorder;

    private PopupWindow       mPopupWindow;

    private Button            mBtnVoice; // 录音按钮

    /**
     * Sized from getMinBufferSize and reused by every read in the recording loop; calculateVolume
     * scans the whole array on each pass.
     */
    private short[]           mBuffer;

    private long              mStartTime;
    /**
     * Set on finish and also refreshed by isOverLong on every loop pass; it feeds isRecordValid
     * and the mp3 file name.
     */
    private long              mEndTime;
    private RecordingPopLayout mRecordingPopLayout;
    /**
     * Awaited before encoding, so the raw file is complete and closed before it is read.
     */
    private Future<?>         mRecordTask; // 录音线程

    private VoiceRecordListener mVoiceRecordListener = new VoiceRecordListener() {
        @Override
        public void onStartRecord() {
            mBtnVoice.setText(BTN_TEXT_PRESSED);
            mRecordingPopLayout.setText(BTN_TEXT_CANCLE);
            mPopupWindow.showAtLocation(mBtnVoice, Gravity.CENTER, 0, 0);
            try {
                mStartTime = System.currentTimeMillis();
                // Must be true before the task is submitted, or the recording loop sees false and
                // exits at once.
                mIsRecording = true;
                mRecorder.startRecording(); // 开始录制音频数据，之后可以读取音频数据了
                startRecordVoice(new File(mTempRawFile));
            } catch (Exception e) {
                Log.e(TAG, "开始录音失败：" + e.getMessage());
            }
        }

        @Override
        public void onCancelRecord() {
            mBtnVoice.setText(BTN_TEXT_NORMAL);
            dismissPopWindow();
            // The loop ends and closes the raw file, which is left in place; the next start
            // reopens it with FileOutputStream, which truncates it.
            stopRecording();
        }

        @Override
        public void onFinishRecord() {
            mBtnVoice.setText(BTN_TEXT_NORMAL);
            // Taken before isRecordValid so the length check uses the release time.
            mEndTime = System.currentTimeMillis();
            stopRecording();
            dismissPopWindow();
            final ProgressDialog progressDialog = new ProgressDialog(VoiceRecordActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle("处理中...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            // A press held for 800 ms gives 800 > 1000 false, so only the too-short toast is shown
            // and nothing is encoded.
            if (isRecordValid()) {
                Feedback feedback = new Feedback() {
                    @Override
                    public void feedback(Object obj) {
                        progressDialog.dismiss();
                        String targetPath = obj.toString();
                        Intent intent = new Intent();
                        intent.putExtra(VOICE_FILE_PATH, targetPath);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                };
                ThreadPool.GENERAL_THREAD_POOL.execute(new ExRunable(feedback) {
                    @Override
                    public Object execute() {
                        // Named by the release time in milliseconds, so each finished recording
                        // gets its own file.
                        String targetPath = mVoiceFileDir + "/" + mEndTime + ".mp3";
                        try {
                            // the recording thread closes the raw file when it ends
                            mRecordTask.get();
                            encodeMp3(new File(mTempRawFile), new File(targetPath));
                        } catch (Exception e) {
                            Log.e(TAG, "录音转换失败：" + e.getMessage());
                        }
                        // Runs whether or not encoding threw, and the target path is returned in
                        // both cases.
                        new File(mTempRawFile).delete();
                        return targetPath;
                    }
                });
                Toast.makeText(VoiceRecordActivity.this, "录音完毕", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(VoiceRecordActivity.this, "录音时间过短", Toast.LENGTH_SHORT).show();
            }
        }

    };

    private boolean isRecordValid() {
        // Strictly greater, so a recording of exactly 1000 ms counts as too short.
        return mEndTime - mStartTime > 1000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exb_activity_voice_record);
        mVoiceFileDir = getIntent().getStringExtra(EXTRA_VOICE_RECORD_FILEDIR);
        mBtnVoice = (Button) this.findViewById(R.id.btn_voice);
        // The file name is appended to the directory string as given, with no separator added.
        mTempRawFile = mVoiceFileDir + "temp.raw";

        initPopWindow();

        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, AudioFormat.ENCODING_PCM_16BIT);
        mBuffer = new short[bufferSize];
        // Created once per activity and reused across presses through startRecording and stop;
        // onDestroy releases it.
        mRecorder = new AudioRecord(AudioSource.MIC, SAMPLE_RATE, CHANNEL, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        mBtnVoice.setOnTouchListener(new VoiceRecordOnTouchListener(mVoiceRecordListener));

    }

    /**
     * Clearing the flag first is what ends the recording loop; any exception from stop is only
     * logged.
     */
    public void stopRecording() {
        try {
            mIsRecording = false;
            mRecorder.stop();
        } catch (Exception e) {
            Log.e(TAG, "停止录音失败：" + e.getMessage());
        }
    }

    private void dismissPopWindow() {
        if (mPopupWindow != null && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    private void startRecordVoice(final File file) {
        mRecordTask = ThreadPool.TIME_COST_THREAD_POOL.submit(new Runnable() {
            @Override
            public void run() {
                DataOutputStream dos = null;
                try {
                    dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(
                            file)));
                    while (mIsRecording) {
                        // The finish is posted to the UI thread because it touches views;
                        // returning still runs the finally block, which closes the file that the
                        // finish path waits for through mRecordTask.
                        if (isOverLong()) {
                            mBtnVoice.post(new Runnable() {
                                @Override
                                public void run() {
                                    mVoiceRecordListener.onFinishRecord();
                                }
                            });
                            mIsRecording = false;
                            return;
                        }
                        // read returns the count of shorts filled, or a negative error code, in
                        // which case the write loop below writes nothing.
                        int read = mRecorder.read(mBuffer, 0, mBuffer.length);
                        final int volumn = (int) calculateVolume(mBuffer);
                        // Views may only be changed on the UI thread, so the level is posted
                        // through the button.
                        mBtnVoice.post(new Runnable() {
                            @Override
                            public void run() {
                                mRecordingPopLayout.setVolumn(volumn);
                            }
                        });
                        for (int i = 0; i < read; i++) {
                            // writeShort writes big-endian, matching the readShort calls in
                            // encodeMp3.
                            dos.writeShort(mBuffer[i]);
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "录音失败：" + e.getMessage());
                } finally {
                    // Flush and close are attempted even if flush fails, so the raw file is
                    // released on every exit path.
                    mIsRecording = false;
                    if (dos != null) {
                        try {
                            dos.flush();
                        } catch (IOException e) {
                            Log.e(TAG, "录音失败：" + e.getMessage());
                        } finally {
                            try {
                                dos.close();
                            } catch (IOException e) {
                                Log.e(TAG, "录音失败：" + e.getMessage());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Encodes the raw recording into an mp3 file with jump3r (LAME in Java). Its LameEncoder needs
     * javax.sound, which Android lacks, so its modules are joined here as LameEncoder joins them.
     */
    private static void encodeMp3(File raw, File mp3) throws IOException {
        Lame lame = new Lame();
        GainAnalysis ga = new GainAnalysis();
        BitStream bs = new BitStream();
        Presets presets = new Presets();
        QuantizePVT qupvt = new QuantizePVT();
        Quantize qu = new Quantize();
        VBRTag vbr = new VBRTag();
        Version ver = new Version();
        ID3Tag id3 = new ID3Tag();
        Reservoir rv = new Reservoir();
        Takehiro tak = new Takehiro();
        MPGLib mpg = new MPGLib();
        Interface intf = new Interface();
        Common common = new Common();
        lame.setModules(ga, bs, presets, qupvt, qu, vbr, ver, id3, mpg);
        bs.setModules(ga, mpg, ver, vbr);
        id3.setModules(bs, ver);
        presets.setModules(lame);
        qu.setModules(bs, rv, qupvt, tak);
        qupvt.setModules(tak, rv, lame.enc.psy);
        rv.setModules(bs);
        tak.setModules(qupvt);
        vbr.setModules(lame, bs, ver);
        mpg.setModules(intf, common);
        intf.setModules(vbr, common);

        LameGlobalFlags flags = lame.lame_init();
        flags.num_channels = 1;
        flags.in_samplerate = SAMPLE_RATE;
        flags.mode = MPEGMode.MONO;
        id3.id3tag_init(flags);
        flags.write_id3tag_automatic = false;
        // lame_init_params derives the encoder settings from the flags set above, so they must all
        // be set before this call.
        lame.lame_init_params(flags);

        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(raw)));
        FileOutputStream out = new FileOutputStream(mp3);
        try {
            // 16-bit samples go into the high half of LAME's int samples; mono reads the left channel
            int[] pcm = new int[1152];
            byte[] buffer = new byte[Lame.LAME_MAXMP3BUFFER];
            // left counts 16-bit samples, two bytes each: a 48,000 byte file holds 24,000 samples,
            // encoded as 20 blocks of 1152 and a last block of 960.
            for (long left = raw.length() / 2; left > 0; left -= pcm.length) {
                int n = (int) Math.min(pcm.length, left);
                for (int i = 0; i < n; i++) {
                    pcm[i] = in.readShort() << 16;
                }
                // The same array is passed for both channels; the call returns how many mp3 bytes
                // it put in buffer, and only those are written.
                out.write(buffer, 0, lame.lame_encode_buffer_int(flags, pcm, pcm, n, buffer, 0, buffer.length));
            }
            // Writes the frames still held by the encoder after the last block; lame_close follows
            // once no more output is needed.
            out.write(buffer, 0, lame.lame_encode_flush(flags, buffer, 0, buffer.length));
            lame.lame_close(flags);
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Returns ten times log10 of the mean absolute sample plus one, where the +1 keeps silence at
     * 0 instead of log10(0): a mean of 99 gives 20, which setVolumn turns into image index 2.
     */
    private double calculateVolume(short[] buffer) {
        double sum = 0;
        for (short aBuffer : buffer) {
            sum += Math.abs(aBuffer);
        }
        return 10 * Math.log10((sum / buffer.length) + 1);
    }

    /**
     * Has the side effect of storing the current time in mEndTime.
     */
    private boolean isOverLong() {
        mEndTime = System.currentTimeMillis();
        return mEndTime - mStartTime > MAX_RECORD_TIME * 1000; // 超过录音时长
    }

    private void initPopWindow() {
        mRecordingPopLayout = new RecordingPopLayout(this);
        // A 400 by 400 pixel popup that does not take focus, shown centred on the button while
        // recording.
        mPopupWindow = new PopupWindow(mRecordingPopLayout.getRoot(), 400, 400, false);
    }

    @Override
    protected void onDestroy() {
        if (mRecorder != null)
            mRecorder.release();
        super.onDestroy();
    }
}
