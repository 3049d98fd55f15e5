package com.caldanix.luca.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixletro.engine.util.Logger;

/**
 * Samples the microphone at 8 kHz, 16-bit, on a background thread and reports a level in dB to the
 * listener about every 100 ms.
 */
public class AudioRecorder {

    public static interface VolumeListener{
        public void onVolumeChanged(double volume);
    }

    static final int SAMPLE_RATE = 8000;
    final static int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE,AudioFormat.CHANNEL_IN_DEFAULT,AudioFormat.ENCODING_PCM_16BIT);

    private VolumeListener listener;
    Object lock;

    boolean recording;
    AudioRecord recorder;

    public AudioRecorder(VolumeListener listener){
        this.listener=listener;
        this.lock = new Object();
    }

    /**
     * 开始录音
     */
    public void start() {
        // Only one recording thread may run. A second start while the flag is set is ignored.
        if (recording) {
            Logger.log("还在录着呢");
            return;
        }
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,SAMPLE_RATE,AudioFormat.CHANNEL_IN_DEFAULT,AudioFormat.ENCODING_PCM_16BIT,BUFFER_SIZE);
        if(recorder.getState() != AudioRecord.STATE_INITIALIZED)
        {
            Logger.log("录音初始化失败");
            return;
        }
        // Each worker keeps its own recorder, so an old worker still leaving its pass after
        // stop() and start() neither reads nor releases the new one.
        final AudioRecord record = recorder;
        // The flag is set before the thread starts so that an immediate stop() still ends the
        // loop.
        recording = true;
        new Thread(new Runnable() {
            @Override
            public void run() {

                record.startRecording();
                short[] buffer = new short[BUFFER_SIZE];
                while(recording && recorder == record) {
                    int bufferReadResult = record.read(buffer, 0, BUFFER_SIZE);
                    // 平方和
                    long sumOfSquares = 0;
                    for (int i = 0; i < buffer.length; i++) {
                        // The product is computed in int. The largest square is 32768 * 32768 =
                        // 1,073,741,824, which fits. The sum is kept in long.
                        sumOfSquares += (buffer[i]*buffer[i]);
                    }
                    // Mean square in dB. For example, a mean square of 1,000,000 gives 10 *
                    // log10(1e6) = 60.
                    double db = 10 * Math.log10((double) sumOfSquares / bufferReadResult);
                    if(listener!=null){
                        listener.onVolumeChanged(db);
                    }
                    Logger.log("分贝值:" + db);
                    // Nothing in this class notifies lock, so each pass pauses the full 100 ms
                    // unless the thread is interrupted.
                    synchronized (lock) {
                        try {
                            lock.wait(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The recorder is stopped and released on the worker thread, only after stop() has
                // cleared the flag (or start() has made a new recorder) and the current pass has
                // finished.
                record.stop();
                record.release();
                if (recorder == record) recorder = null;

            }
        }).start();
    }

    public void stop(){
        recording = false;
    }

}
