/*
 * Captures 8 kHz mono 16-bit microphone audio on its own thread, encodes each frame with Adpcm and
 * hands it to an AudioRTPPacketSender for sending. run() sets up the AudioRecord and its platform
 * effects, then loops reading one frame at a time until stopThread() clears the flag or the
 * intercom goes inactive, and finally releases everything. Depending on the device model, each
 * frame is either zeroed when quiet or low-pass filtered before encoding. When a system property
 * turns on debug analysis, a rolling three-second window is measured about once per second and
 * appended to a CSV file, and the result can be posted to a test Handler.
 */
package com.bratevo.tcandroid.module.intercom.encode;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;
import android.util.Log;

import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.module.intercom.decode.DummyAudioRenderer;
import com.bratevo.tcandroid.module.intercom.manager.IntercomManager;
import com.bratevo.tcandroid.module.intercom.manager.SessionManager;
import com.bratevo.tcandroid.module.intercom.rtsp.server.AudioRTPPacketSender;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;
import com.bratevo.tcandroid.utils.SystemProperty;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Recording only happens inside run(), so the thread must be started with start(); stopThread()
 * and startThread() only change the loop flag.
 */
public class AudioRecorder extends Thread {
	private boolean DEBUG = false;
    private boolean DEBUG_TEST = false;

	private final String TAG = this.getClass().getSimpleName();
	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_MONO;
	private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;

	private AudioRecord audioRecord = null;
	private boolean isStartRecording = false;
	/**
	 * Volatile so a stopThread() call from another thread is seen by the loop in run() on its next
	 * pass.
	 */
	private volatile boolean isStart = true;
	private DummyAudioRenderer dummyAudioRenderer = null;

	/**
	 * Read once when the object is created, so a later change to the call mode does not affect a
	 * recorder that already exists.
	 */
	private int nMode = IntercomManager.getInstance().getCallActionInfo().getMode();
	/**
	 * Debug-only rolling window of the latest 24000 samples, which is three seconds at 8000 Hz;
	 * run() writes it and the two counters below only while holding mLock.
	 */
	public short[] mReadBuffer = new short[24000];
	public int mBufferInputLength = 0;
	public int mInLength = 0;
	private Lock mLock = new ReentrantLock();

	private int vadCounter = 0;

	private final float _CUTOFF_FREQ = 1500;
	private final float _CUTOFF_FREQ_7600 = 600;

	/** Sampling Frequency */
	private static float fSamplingFrequency = 8000;

	/**
	 * Static, so this low-pass filter history is shared by every AudioRecorder instance and
	 * carries over from one call to the next.
	 */
	private static float PastInput = 0;
	private static float PastOutput = 0;

	/** Sampling Frequency */
	private static final double SAMPLING_FREQ = 8000;
	/** PI */
	private static final double PI = 3.1415926;
	/** 출력 노치 주파수 */
	private static final double CENTER_FREQ = 2500;
	/** Cutoff gain */
	private static final double CUTOFF_GAIN = 0.1;
	/** Q-Value */
	private static final double Q_VALUE = 5;
	/** 노치 필터에 사용되는 Filter 구조체 */
	private static class IirFilter {
		/**
		 * e and p are the gain and cosine terms that NotchFilterInit derives and then folds into
		 * the d coefficients.
		 */
		double e;
		double p;
		// filter coefficients
		double[] d = new double[3];
		// input history
		double[] x = new double[3];
		// output history
		double[] y = new double[3];
	}
	/**
	 * Stays null until NotchFilterInit() is called, and BSF() depends on it.
	 */
	private IirFilter Filter;
	private Adpcm adpcm;
	private AudioRTPPacketSender rtpPacket;
	private Handler mTestHandler;
	private NoiseSuppressor mNoiseSuppressor;
	private int count = 0;
	private int time = 100;
	private int fileNum = 0;

	private String mFilePath;
    /**
     * Output channel for make_pcm_data; it is opened when a file starts and closed once that file
     * has received time frames.
     */
    FileChannel fos = null;

	/**
	 * Constructor
	 */
	public AudioRecorder(SessionManager mSessionMgr) {
		// The CSV path takes its timestamp from when the recorder is built, so all debug rows from
		// one recorder go into a single file.
		rtpPacket = new AudioRTPPacketSender(mSessionMgr);
		adpcm = new Adpcm();
		adpcm.clear();
        Date now = new Date();
        SimpleDateFormat fileNameDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
        mFilePath = StorageHelper.getExternalFilesDir() + "/test/Mic_Test_" + fileNameDate.format(now) + ".csv";
	}

	/**
	 * Audio Recording
	 */
	@Override
	public void run() {
		log.d("[Intercom][AudioRecorder]~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ AudioRecorder() start");
		/* Dummy Audio Render */
		if (nMode == 1005) {
			dummyAudioRenderer = new DummyAudioRenderer();
			dummyAudioRenderer.start();
		}
		/* Audio Recorder Setting */
		short[] buffer;
		byte[] audioPacket;
		int frameSize = IntercomManager.getInstance().getAudioFrameSize();
		log.d("frameSize: " + frameSize);

		// 9600 bytes of internal buffer hold 4800 16-bit mono samples, which is 0.6 s at 8000 Hz.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, 9600);
		boolean aecAvailable = AcousticEchoCanceler.isAvailable();
		AcousticEchoCanceler mAcousticEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
		if (mAcousticEchoCanceler != null) {
			mAcousticEchoCanceler.setEnabled(true);
		}
		log.d("[Intercom][AudioRecorder] AEC isAvailable: " + aecAvailable + ", enabled: " + (mAcousticEchoCanceler != null && mAcousticEchoCanceler.getEnabled()));
		boolean agcAvailable = AutomaticGainControl.isAvailable();
		AutomaticGainControl mAutomaticGainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
		if (mAutomaticGainControl != null) {
			// AGC is turned on only for one model ID; AEC is always requested, and NS follows the
			// IntercomManager setting.
			mAutomaticGainControl.setEnabled(TCCore.MODEL.mID == 36873);
		}
		log.d("[Intercom][AudioRecorder] AGC isAvailable: " + agcAvailable + ", enabled: " + (mAutomaticGainControl != null && mAutomaticGainControl.getEnabled()));
		boolean nsAvailable = NoiseSuppressor.isAvailable();
		mNoiseSuppressor = NoiseSuppressor.create(audioRecord.getAudioSessionId());
		NoiseSuppressor noiseSuppressor = mNoiseSuppressor;
		if (noiseSuppressor != null) {
			// The suppressor is also kept in a field so getNoiseSuppressor() can reach it from
			// outside until teardown sets it to null.
			noiseSuppressor.setEnabled(IntercomManager.getInstance().getIsNoiseSuppressorEnabled());
		}
		log.d("[Intercom][AudioRecorder] NS isAvailable: " + nsAvailable + ", enabled: " + (noiseSuppressor != null && noiseSuppressor.getEnabled()));

		audioRecord.startRecording();
		isStartRecording = true;

		buffer = new short[frameSize];

		// The encoder writes its output from byte offset 12, which leaves room for the RTP header.
		// With frameSize 1600 the packet is 800 + 4 + 12 = 816 bytes.
		audioPacket = new byte[(frameSize / 2) + 4 + 12];

		int count = 0;
		long duration = 0;
		int delayCounter = 0;
        log.d("[Intercom][AudioRecorder]~~~~~~~~~~~~~~~~~~~~~~~~~~~~~ AudioRecorder() start 5");
		int readLen = 0;

		// Both debug flags are read once here with a blocking call, and the listener below keeps
		// them up to date while the loop runs.
		if ("true".equalsIgnoreCase(SystemProperty.getInstance().getBlocking("persist.urc.config.aec.debug").value)) {
			DEBUG = true;
		} else {
			DEBUG = false;
		}
        if ("true".equalsIgnoreCase(SystemProperty.getInstance().getBlocking("persist.urc.config.inter.test").value)) {
            DEBUG_TEST = true;
        } else {
            DEBUG_TEST = false;
        }
		// Registered before the loop and removed after it, so property changes only affect this
		// thread while it is recording.
		SystemProperty.OnChangedListener systemPropListener = new SystemProperty.OnChangedListener() {
			@Override
			public void onChanged(String key, List<String> values) {
				if ("persist.urc.config.aec.debug".equals(key)) {
					if (values != null && !values.isEmpty() && "true".equalsIgnoreCase(values.get(0))) {
						DEBUG = true;
					} else {
						DEBUG = false;
					}
				} else if ("persist.urc.config.inter.test".equals(key)) { //선 앱 2대 테스트를 하기 위해 IntercomManager에 들어오는 데이터 체크 없이 보냄.
                    if (values != null && !values.isEmpty() && "true".equalsIgnoreCase(values.get(0))) {
                        DEBUG_TEST = true;
                    } else {
                        DEBUG_TEST = false;
                    }
                }
			}
		};
		SystemProperty.getInstance().addOnChangedListener(systemPropListener);
		while (isStart == true) {
			// This is also the restart path after a failed read: the read-error branch stops the
			// recorder, and the next pass lands here to start it again.
			if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				log.print("[Intercom][AudioRecorder] AudioRecorder run() audioRecord.startRecording()");
				audioRecord.startRecording();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					log.printStackTrace(e);
				}
				continue;
			}
			// Logs reads per second over roughly 90 reads. If 90 reads take 18000 ms, for example,
			// it logs 5.0.
			if (count % 90 == 0) {
				if (count == 0) {
					duration = System.currentTimeMillis();
				} else {
					duration = System.currentTimeMillis() - duration;
					log.d("[Intercom][AudioRecorder] Audio Recorder duration = " + duration + ",count = " + count + ",sample = " + count * 1000.0 / (double) duration);
					duration = System.currentTimeMillis();
					count = 0;
				}
			}
			count++;

			if (audioRecord != null) {
				readLen = audioRecord.read(buffer, 0, frameSize);

				if (DEBUG) {
					mLock.lock();
					try {
						// After the window fills, each new frame drops the oldest 1600 samples and
						// goes in at 22400, so the window always ends with the latest frame.
						if (mBufferInputLength >= 24000) {
							short[] tempBuffer = new short[22400];
							//기존 버퍼에서 가장 오래된 1600 샘플을 제외하고 복사
							System.arraycopy(mReadBuffer, 1600, tempBuffer, 0, tempBuffer.length);
							//복사된 버퍼를 다시 기존 버퍼로 복사
							System.arraycopy(tempBuffer, 0, mReadBuffer, 0, tempBuffer.length);
							//새로 읽은 버퍼를 끝에 추가
							System.arraycopy(buffer, 0, mReadBuffer, 22400, buffer.length);
						} else {
							System.arraycopy(buffer, 0, mReadBuffer, mBufferInputLength, buffer.length);
							mBufferInputLength += readLen;
						}
						mInLength += buffer.length;

						// mInLength counts samples since the last report. With 1600-sample frames,
						// the first report comes after 15 reads and later reports come every 5
						// reads.
						if (mBufferInputLength >= 24000 && mInLength >= 8000) {
							mInLength = 0;
							double temp = 0;
							double avg = 0;
							double sumOfSquares = 0;
							double absSum = 0;
							double peakAbsAvg  = 0;
							int peakCount = 0;

							for (int i = 0; i < mReadBuffer.length; i++) {
								temp = mReadBuffer[i];
								sumOfSquares += (temp * temp);
								avg += temp;
								absSum += Math.abs(temp);

								// A peak is a sample whose absolute value is strictly greater than
								// both neighbours. The first and last samples are never peaks, and
								// plateaus are not counted.
								if(i > 0 && i < mReadBuffer.length - 1) {
									int prev = Math.abs(mReadBuffer[i - 1]);
									int current = Math.abs(mReadBuffer[i]);
									int next = Math.abs(mReadBuffer[i + 1]);

									if (prev < current && next < current)  {
										peakAbsAvg += current;
										peakCount++;
									}
								}
							}
							//제곱 평균
							double squareMean = sumOfSquares / mReadBuffer.length;
							//제곱 평균의 제곱근(근평균 제곱)
							double rms = Math.sqrt(squareMean);
							//소리의 데시벨
							double db = 20 * Math.log10(rms);
							//소리 측정 평균값(양수와 음수가 섞여서 0에 수렴)
							double average = avg / mReadBuffer.length;
							//0을 기준으로 양쪽을 양수 처리 한 평균 값
							double absAverage = absSum / mReadBuffer.length;
							//피크치 평균값
							if(peakCount > 0) {
								peakAbsAvg = peakAbsAvg / peakCount;
							}

							String currentTime  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());

							// If the whole window is zero, rms is 0 and db becomes negative
							// infinity, which is logged and formatted that way.
							Log.i("Intercom", "20000 rms : " + rms + " | db : " + db + " | avg : " + average + " | absAvg : " + absAverage + " | peakAbsAvg : " + peakAbsAvg);

							FileWriter fw = null;
							BufferedWriter writer = null;

							try {
								fw = new FileWriter(mFilePath, true);
								writer = new BufferedWriter(fw);

								// Each CSV row has a timestamp prefixed by an apostrophe, then
								// rms, dB, mean, mean absolute value and mean peak.
								String content =	"'" + currentTime + "," +
													String.format("%.3f", rms) + "," +
													String.format("%.1f", db) + "," +
													String.format("%.3f", average) + "," +
													String.format("%.3f", absAverage) + "," +
													String.format("%.3f", peakAbsAvg);

								writer.write(content);
								writer.newLine();
							} catch (Exception ignore) {
								log.printStackTrace(ignore);
							} finally {
								if (writer != null) {
									try {
										writer.close();
									} catch (Exception ignore) {
										log.printStackTrace(ignore);
									}
								}

								if (fw != null){
									try {
										fw.close();
									} catch (Exception ignore) {
										log.printStackTrace(ignore);
									}
								}
							}

							// Posting happens while mLock is still held, but the receiving Handler
							// gets a separate AudioAnalysisData object rather than the shared
							// buffer.
							if (mTestHandler != null) {
								mTestHandler.obtainMessage(0, new AudioAnalysisData(currentTime, rms, db, average, absAverage, peakAbsAvg)).sendToTarget();
							}
						}
					} finally {
						mLock.unlock();
					}
				}
			}

			// Ends the loop as soon as the intercom is inactive, unless the test property is set.
			// The frame just read is then dropped.
			if (DEBUG_TEST == false && IntercomManager.getInstance().isIntercomActive() == false) {
				log.d("[Intercom][AudioRecorder] AudioRecorder intercom inactive .... ");
				break;
			}

			// A failed or empty read stops the recorder. The state check at the top of the loop
			// then restarts it after the 100 ms pause.
			if (readLen <= 0) {
				log.d("[Intercom][AudioRecorder]~~~~~~~~~~~~~~~~~~~~~~~~~AdioRecord.read() error : " + readLen);
				audioRecord.stop();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					log.printStackTrace(e1);
				}
				continue;
			} else if (delayCounter == 10) {
				log.d("[Intercom][AudioRecorder] --- finish delay Rcorder ....");
			}
			// In mode 1001, the first two good reads (delayCounter 0 and 1) are dropped. Because
			// delayCounter is reset to 2 at the end of each pass, later frames are not dropped.
			if (nMode == 1001 && delayCounter++ < 2) {
				continue;
			}

			// This model gets gating but no low-pass filter. The other models get the filter but
			// no gating.
			if(TCCore.MODEL.mID == 36873) {
				// 12 = RTP header size
				short2byte(buffer, 12, audioPacket);

				if (readLen > 0) {
					try {
						// sum of absolute sample levels
						int m = 0;
						for (int i = 0; i < buffer.length; i++) {
							m += Math.abs(buffer[i]);
						}
						// The quiet gate runs after encoding. If the sum of absolute levels
						// divided by 1600 is below 350, the whole packet, header area included, is
						// zeroed before sending; an average of 300, for example, gives m = 480000
						// and the packet is zeroed.
						if (m / 1600 < 350) {
							Arrays.fill(audioPacket, (byte) 0);
						}
						int levelCount = (m == 0) ? 1 : 0;
						if (levelCount > 10) {
							// No data, stop the device
							log.d("[Intercom][AudioRecorder]  levelCount > 10 ");
							audioRecord.stop();
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								log.printStackTrace(e1);
							}
						} else {
							rtpPacket.makeRTPPacket(audioPacket);
						}
					} catch (Exception e) {
						log.printStackTrace(e);
					}
				}
			} else {
				if (readLen > 0) {
					try {
						// sum of absolute sample levels
						int m = 0;
						for (short sample : buffer) {
							m += Math.abs(sample);
						}
						int levelCount = (m == 0) ? 1 : 0;
						if (levelCount > 10) {
							// No data, stop the device
							log.d("[Intercom][AudioRecorder] levelCount > 10 ");
							audioRecord.stop();
							try {
								Thread.sleep(100);
							} catch (InterruptedException e1) {
								log.printStackTrace(e1);
							}
						} else {
							// The filter coefficients are positive and sum to exactly 1, so the
							// output never goes beyond the input range and the cast to short
							// cannot wrap.
							for (int i = 0; i < buffer.length; i++) {
								buffer[i] = (short) LPF((float) buffer[i]);
							}

							short2byte(buffer, 12, audioPacket);
							rtpPacket.makeRTPPacket(audioPacket);

						}
					} catch (Throwable e) {
						log.printStackTrace(e);
					}
				}
			}
			// Keeps delayCounter at 2 after any pass that reaches here, so the mode 1001 skip
			// cannot fire again.
			delayCounter = 2;
		}
		// The effects are released before the AudioRecord whose session ID they were created from.
		if (mAcousticEchoCanceler != null) {
			mAcousticEchoCanceler.release();
		}
		if (mAutomaticGainControl != null) {
			mAutomaticGainControl.release();
		}
		if (noiseSuppressor != null) {
			noiseSuppressor.release();
		}
		// stops the recording activity
		if (null != audioRecord && isStartRecording) {
			// Clearing isStartRecording makes a later releaseAudioRecord() call do nothing, and
			// the reverse also holds.
			isStartRecording = false;
			mNoiseSuppressor = null;
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
		// The dummy renderer exists only in mode 1005, and it is interrupted here instead of being
		// joined.
		if (null != dummyAudioRenderer) {
			dummyAudioRenderer.interrupt();
			dummyAudioRenderer = null;
		}
		SystemProperty.getInstance().removeOnChangedListener(systemPropListener);

		log.d("[Intercom][AudioRecorder] interrupt ............................");
	}

	/**
	 * Does the same recorder teardown as the end of run(). The isStartRecording flag lets only the
	 * first caller stop and release it.
	 */
	public void releaseAudioRecord() {
		// stops the recording activity
		if (null != audioRecord && isStartRecording) {
			isStartRecording = false;
			mNoiseSuppressor = null;
			audioRecord.stop();
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * The loop ends only after its current blocking read returns, and run() then does its own
	 * cleanup.
	 */
	public void stopThread() {
		isStart = false;
	}

	public void startThread() {
		isStart = true;
	}

	/**
	 * Method to encode a short buffer into a byte buffer with ADPCM.
	 * 
	 * @param sData
	 *            Original short buffer.
	 * @param offset
	 *            Byte buffer offset.
	 * @param newBuff
	 *            Output byte buffer.
	 */
	private void short2byte(short[] sData, int offset, byte newBuff[]) {

		if (IntercomManager.getInstance() == null) {
			log.d("[Intercom][AudioRecorder] IntercomManager.getIntercomManager() is null");
		}
		// Muting clears the caller's array in place, so the encoder sees silence and the caller's
		// buffer holds zeros afterwards.
		if (IntercomManager.getInstance().micMute == true
				|| IntercomManager.getInstance().monitorMicMute == true) {
			Arrays.fill(sData, (short) 0);
		}
		if (adpcm != null) {
			// Encodes every sample of sData into newBuff starting at offset; newBuff must have
			// room after that offset.
			adpcm.encode(sData, newBuff, offset, sData.length);
		}

	}

	/**
	 * Splits the frame into four equal quarters and keeps the largest absolute-sum quarter.
	 * Leftover samples, when the length is not a multiple of 4, are ignored. With 1600 samples, a
	 * largest quarter sum of 30000 averages 75, which is below 100, so the frame is zeroed.
	 */
	private void vad(short[] sbuffer) {
		int m = 0;
		int sum = 0;
		int index = 0;
		int limit_index = sbuffer.length / 4;
		for (int i = 0; i < 4; i++) {
			sum = 0;
			for (int n = 0; n < limit_index; n++) {
				sum += Math.abs(sbuffer[index++]);
			}
			m = Math.max(m, sum);
		}
		log.print("[Intercom][AudioRecorder]  m = " + (m / limit_index) + "sum = ");
		if ((m / limit_index) < 100) {
			vadCounter++;
			Arrays.fill(sbuffer, (short) 0);
			log.print("[Intercom][AudioRecorder]  mute ... count : " + vadCounter);
			// Caps the silent-frame count at 4 so a long silence cannot overflow it; any loud
			// frame resets it to 0.
			if (vadCounter > 3) {
				vadCounter = 4;
			}
		} else {
			vadCounter = 0;

		}

	}

	/** Low Pass Filter (First order) */
	private float LPF(float SampleBuffer) {
		float FilterOutput;

		// With fSamplingFrequency 8000, fTemp = -6580/25420 ≈ -0.2589 and fInputGain = 9420/25420
		// ≈ 0.3706.
		float fTemp = (9420 - 2 * fSamplingFrequency) / (2 * fSamplingFrequency + 9420);
		float fInputGain = 9420 / (2 * fSamplingFrequency + 9420);

		// A first-order recursion: the output is the gain times the current plus previous input,
		// minus fTemp times the previous output. Because fTemp is negative, that last term adds
		// about 0.26 of the previous output.
		FilterOutput = fInputGain * SampleBuffer + fInputGain * PastInput - fTemp * PastOutput;

		// The history must be saved after the output is computed, so the next sample sees this
		// sample's input and output.
		PastOutput = FilterOutput;
		PastInput = SampleBuffer;

		return FilterOutput;
	}
	
	private void NotchFilterInit() {
		Filter = new IirFilter();
		
		double cosSin = Math.sqrt(1 - Math.pow(CUTOFF_GAIN, 2)) / CUTOFF_GAIN;
		
		// With gain 0.1, cosSin ≈ 9.950 and the bandwidth is 2500/5 = 500 Hz, which gives
		// tan(π/16) ≈ 0.199 and e ≈ 0.336. The cosine of 2π·2500/8000 gives p ≈ -0.383.
		Filter.e = 1 / (1 + cosSin * Math.tan((2 * PI * (CENTER_FREQ / Q_VALUE)) / (2 * SAMPLING_FREQ)));
		Filter.p = Math.cos((2 * PI * CENTER_FREQ) / SAMPLING_FREQ);
	
		Filter.d[0] = Filter.e;
		Filter.d[1] = 2 * Filter.e * Filter.p;
		Filter.d[2] = 2 * Filter.e - 1;
	}
	
	private double BSF(double arg_filter_in)
    {
		// Shifts both histories one step before adding the new input, so index 2 is always the
		// newest value.
		Filter.x[0] = Filter.x[1];
		Filter.x[1] = Filter.x[2];
		Filter.x[2] = arg_filter_in;
        
		Filter.y[0] = Filter.y[1];
		Filter.y[1] = Filter.y[2];
		// The numerator e(1 - 2p·z⁻¹ + z⁻²) is zero where cos ω = p, which is the 2500 Hz centre.
		// NotchFilterInit must run before the first call, or Filter is null.
		Filter.y[2] = Filter.d[0] * Filter.x[2] -
				Filter.d[1] * Filter.x[1] +
				Filter.d[0] * Filter.x[0] +
				Filter.d[1] * Filter.y[1] -
				Filter.d[2] * Filter.y[0];

		return Filter.y[2];
    } 

	/**
	 * Writes frames into numbered WAV files under DoorStation. Each file gets a header and then
	 * time frames of 3200 bytes; the next call closes the file, and the call after that starts a
	 * new file.
	 */
	public void make_pcm_data(short[] buffer) {
		// 44 = header size
		final int RIFF_SIZE = time * 3200 - 8 + 44;
		// With time = 100, the data size is 320000 bytes and the RIFF size is 320000 − 8 + 44 =
		// 320036.
		final int DATA_SIZE = time * 3200;
		byte[] header = new byte[44];
		try {
			// The header is written only at the start of a file. Each field goes in at its
			// standard offset, and the multi-byte sizes are written low byte first.
			if (count == 0) {
				File fp = new File(StorageHelper.getExternalFilesDir() + "/DoorStation/" + "audio[" + fileNum + "]" + ".wav");
				if (!fp.exists()) {
					fp.createNewFile();
				}
				fos = new FileOutputStream(fp).getChannel();
				byte[] RIFF = {
						'R', 'I', 'F', 'F'
				};
				byte[] WAVE = {
						'W', 'A', 'V', 'E'
				};
				byte[] fmt = {
						'f', 'm', 't', ' '
				};
				byte[] data = {
						'd', 'a', 't', 'a'
				};
				byte[] Size = {
						(byte) (RIFF_SIZE & 0xff),
						(byte) ((RIFF_SIZE >> 8) & 0xff),
						(byte) ((RIFF_SIZE >> 16) & 0xff),
						(byte) ((RIFF_SIZE >> 24) & 0xff)
				};
				byte[] fmt_size = {
						(byte) 0x10,
						(byte) 0x00,
						(byte) 0x00,
						(byte) 0x00
				};
				byte[] format_tag = {
						(byte) 0x01,
						(byte) 0x00
				};
				byte[] channel = {
						(byte) 0x01,
						(byte) 0x00
				};
				byte[] samples_per_sec = {
						(byte) 64,
						(byte) 31,
						(byte) 0x00,
						(byte) 0x00
				};
				byte[] avg_bytes_per_sec = {
						(byte) 128,
						(byte) 62,
						(byte) 0x00,
						(byte) 0x00
				};
				byte[] block_align = {
						(byte) 2,
						(byte) 0x00
				};
				byte[] bits_per_sample = {
						(byte) 16,
						(byte) 0x00
				};
				byte[] data_sub_size = new byte[4];
				data_sub_size[0] = (byte) ((DATA_SIZE) & 0xff);
				data_sub_size[1] = (byte) ((DATA_SIZE >> 8) & 0xff);
				data_sub_size[2] = (byte) ((DATA_SIZE >> 16) & 0xff);
				data_sub_size[3] = (byte) ((DATA_SIZE >> 24) & 0xff);
				System.arraycopy(RIFF, 0, header, 0, RIFF.length);
				System.arraycopy(Size, 0, header, 4, Size.length);
				System.arraycopy(WAVE, 0, header, 8, WAVE.length);
				System.arraycopy(fmt, 0, header, 12, fmt.length);
				System.arraycopy(fmt_size, 0, header, 16, fmt_size.length);
				System.arraycopy(format_tag, 0, header, 20, format_tag.length);
				System.arraycopy(channel, 0, header, 22, channel.length);
				System.arraycopy(samples_per_sec, 0, header, 24, samples_per_sec.length);
				System.arraycopy(avg_bytes_per_sec, 0, header, 28, avg_bytes_per_sec.length);
				System.arraycopy(block_align, 0, header, 32, block_align.length);
				System.arraycopy(bits_per_sample, 0, header, 34, bits_per_sample.length);
				System.arraycopy(data, 0, header, 36, data.length);
				System.arraycopy(data_sub_size, 0, header, 40, data_sub_size.length);

				// byte2short packs byte pairs high byte first. The ByteBuffer is big-endian by
				// default, so the 44 header bytes reach the file in their original order.
				short[] wav = new short[22];
				this.byte2short(header, wav);
				ByteBuffer out = ByteBuffer.allocate(header.length);
				out.asShortBuffer().put(wav);
				fos.write(out);
			}
			// The whole 3200-byte buffer is written because putting data through the short view
			// does not move the byte buffer's position. Data samples are stored little-endian.
			if (count < time) {
				this.count++;
				ByteBuffer out = ByteBuffer.allocate(3200);
				out.order(ByteOrder.LITTLE_ENDIAN);
				out.asShortBuffer().put(buffer);
				fos.write(out);
			} else {
				// The call that reaches the limit only closes the file; its frame is not written.
				this.count = 0;
				this.fileNum++;
				this.fos.close();
			}
			log.d("[Intercom][AudioRecorder] Audio Packet " + count);

		} catch (IOException e) {
			log.printStackTrace(e);
		}
	}

	/**
	 * Reads two bytes per short, high byte first; origBuff must hold at least twice newBuff.length
	 * bytes.
	 */
	private void byte2short(byte[] origBuff, short newBuff[]) {
		int byte_count = 0;
		for (int short_count = 0; short_count < newBuff.length; short_count++, byte_count += 2) {
			newBuff[short_count] = (short) ((origBuff[byte_count] << 8) + (origBuff[byte_count + 1] & 0xFF));
		}
	}

	/**
	 * Multiplies each sample by the current mic gain and clamps it to the short range. For
	 * example, a gain of 2.0 turns 20000 into 40000, which is clamped to 32767.
	 */
	private void micVolumeUp(short[] data) {
		int max = 0;
		for (int i = 0; i < data.length; i++) {
			max = (int)(data[i] * IntercomManager.getInstance().getMicGain());
			max = (max > Short.MAX_VALUE) ? Short.MAX_VALUE : (max < Short.MIN_VALUE) ? Short.MIN_VALUE : max;
			data[i] = (short) max;
		}
	}

	/**
	 * Returns null before run() creates the suppressor and again after teardown.
	 */
	public NoiseSuppressor getNoiseSuppressor() {
		return mNoiseSuppressor;
	}

	public String getFilePath() {
		return mFilePath;
	}

	/**
	 * The handler receives what=0 messages carrying an AudioAnalysisData for each debug report.
	 */
	public void setTestHandler(Handler handler) {
		mTestHandler = handler;
	}

	/**
	 * A plain value holder for one debug analysis report, with the same fields as a CSV row.
	 */
	public static class AudioAnalysisData {
		public String timestamp;
		public double rms;
		public double db;
		public double avg;
		public double absAvg;
		public double peakAbsAvg;

		/**
		 * Used when only the level figures are known; timestamp stays null and the other averages
		 * stay 0.
		 */
		public AudioAnalysisData(double rms, double db) {
			this.rms = rms;
			this.db = db;
		}

		public AudioAnalysisData(String timestamp, double rms, double db, double avg, double absAvg, double peakAbsAvg) {
			this.timestamp = timestamp;
			this.rms = rms;
			this.db = db;
			this.avg = avg;
			this.absAvg = absAvg;
			this.peakAbsAvg = peakAbsAvg;
		}
	}
}
