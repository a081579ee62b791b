/*
 * Singleton that runs an RTP audio session as a pipeline: RtpAudioRecorder hands PCM buffers to
 * RtpAudioOpusEncoder, RtpAudioPacket wraps the encoder's output into packets, and RtpSender
 * queues them for UDP. Each stage reports onFinish to a listener here, which clears that stage and
 * stops the next, so stopRtp tears down the recorder, then the encoder, then the sender. startRtp
 * builds a new pipeline only when every stage is gone, and the finish callbacks retry a start
 * requested during teardown. On three models an RtpAudioPlayer runs alongside. Capture settings
 * are public fields, and each stage is constructed with this manager.
 */
package com.bratevo.tcandroid.rtp.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.SystemSettings;
import com.bratevo.tcandroid.rtp.RtpSendListener;
import com.bratevo.tcandroid.rtp.RtpSender;
import com.bratevo.tcandroid.utils.Logger;

import java.net.DatagramPacket;
import java.net.InetAddress;

public class RtpAudioManager {

	private static final String TAG = RtpAudioManager.class.getSimpleName();

	private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

	public static final String CODEC_DISABLE = "DISABLE";
	public static final String CODEC_OPUS = "OPUS";

	private RtpAudioOpusEncoder mRtpAudioOpusEncoder;
	private RtpSender mRtpSender;
	private RtpAudioRecorder mRtpAudioRecorder;
    private RtpAudioPlayer mRtpAudioPlayer;
	private RtpAudioPacket mRtpRtpPacket;

	/**
	 * Whether a session is wanted: startRtp sets it, stopRtp clears it, and every finish callback
	 * reads it to decide whether to restart.
	 */
	private boolean mIsStart = false;
	private boolean mIsStartRecord = false;
	private boolean mIsStartEncode = false;
	/**
	 * Gates RtpSender: queued packets go out only while this is true, and after a stop the sender
	 * drains its queue only while it stays true.
	 */
	private boolean mIsSend = false;
	private boolean mIsSave = false;

	// AudioRecord
	private final int DEFAULT_SAMPLE_RATE_IN_HZ = 16000;
	public int NUM_OF_CHANNEL = 1;

	public int mAudioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
	public int mSampleRateInHz = DEFAULT_SAMPLE_RATE_IN_HZ; // 8000, 11025, 16000(default), 22050, 44100
	public int mChannelConfig = NUM_OF_CHANNEL == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
	public int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

	/**
	 * Samples per 20 ms frame: 16000 / 50 = 320 by default. setSampleRate leaves it unchanged;
	 * only setFrameSize sets it.
	 */
	public int mFrameSize = mSampleRateInHz / 50;
	/**
	 * Three times the platform minimum for the current rate, channel config and format;
	 * initBufferSize recomputes it the same way.
	 */
	public int mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat) * 3;

	private RtpAudioManager() {
		this.mRtpSendListener = new RtpSendListener() {

			@Override
			public void onReady() {
				log.print("mRtpSendListener.onReady()");
			}

			@Override
			public void onSend(DatagramPacket dp) {
				log.print("mRtpSendListener.onSend()");
			}

			@Override
			public void onFinish() {
				log.print("mRtpSendListener.onFinish()");
				mRtpSender = null;
                
                // A start requested during teardown is retried here. startRtp builds a new
                // pipeline only once all stages are null, so retries from earlier stages just log.
                if (mIsStart) {
                    startRtp();
				} else if (TCCore.MODEL.mID == 49672 && isFinish()) {
					// For model 49672, stopRtp took WAKELOCK_STOP_RTP; it is released only when no
					// stage, the player included, remains.
					TCApp.getInstance().getTCCore().mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_STOP_RTP);
				}
			}

		};

		this.mRtpEncodeListener = new RtpAudioEncodeListener() {

			@Override
			public void onReady() {
				log.print("mRtpEncodeListener.onReady()");
			}

			@Override
			public void onEncode(String codec, byte[] buffer, double rms) {
				log.print("mRtpEncodeListener.onEncode() rms : " + rms);
				// Only Opus output is packetised; frames under any other codec name are dropped.
				if (codec.equals(CODEC_OPUS)) {
					byte[] opusByteBuffer = mRtpRtpPacket.makePacketOpus(buffer, (float)rms);
					mRtpSender.addQueue(opusByteBuffer);
				}

			}

			@Override
			public void onNoEncode(short[] buffer) {
				log.print("mRtpEncodeListener.onNoEncode()");
				// Unencoded PCM goes out as raw packets through the same sender queue.
				byte[] pcmByteBuffer = mRtpRtpPacket.makePacket(buffer);
				mRtpSender.addQueue(pcmByteBuffer);
			}

			@Override
			public void onFinish() {
				log.print("mRtpEncodeListener.onFinish()");
				// Encoder done: drop it and stop the sender, which still sends what is queued
				// (while sending is on) before its own onFinish.
				mRtpAudioOpusEncoder = null;
				stopSender();
                
                if (mIsStart) {
                    startRtp();
				} else if (TCCore.MODEL.mID == 49672 && isFinish()) {
					TCApp.getInstance().getTCCore().mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_STOP_RTP);
				}
			}
		};

		mRtpRecordListener = new RtpAudioListener() {

			@Override
			public void onReady() {
				log.print("RtpAudioListener.onReady()");
			}

			@Override
			public void onRead(short[] buffer) {
				log.print("RtpAudioListener.onRead()");
				if (mRtpAudioOpusEncoder != null) {
					mRtpAudioOpusEncoder.addQueue(buffer);
				}
			}

			@Override
			public void onFinish() {
				log.print("RtpAudioListener.onFinish()");
				// Recorder done: drop it and stop the encoder, the next stage of the chain.
				mRtpAudioRecorder = null;
				stopEncoder();
                
                if (mIsStart) {
                    startRtp();
				} else if (TCCore.MODEL.mID == 49672 && isFinish()) {
					TCApp.getInstance().getTCCore().mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_STOP_RTP);
				}
			}
			
		};

		mRtpPlayListener = new RtpAudioListener() {

			@Override
			public void onReady() {

			}

			@Override
			public void onRead(short[] buffer) {

			}

			@Override
			public void onFinish() {
				log.print("RtpPlayListener.onFinish()");
				mRtpAudioPlayer = null;
                
                if (mIsStart) {
                    startRtp();
				} else if (TCCore.MODEL.mID == 49672 && isFinish()) {
					TCApp.getInstance().getTCCore().mSystemSettings.sendToReleaseWakeLock(SystemSettings.ModuleNum.WAKELOCK_STOP_RTP);
				}
			}
		};

		mRtpRtpPacket = new RtpAudioPacket();
	}

	private static class Singleton {
		private static final RtpAudioManager instance = new RtpAudioManager();
	}

	public static RtpAudioManager getInstance() {
		return Singleton.instance;
	}

	private RtpSendListener mRtpSendListener;

	private RtpAudioEncodeListener mRtpEncodeListener;

	private RtpAudioListener mRtpRecordListener;

    private RtpAudioListener mRtpPlayListener;

	/**
	 * Synchronized because finish callbacks, such as RtpSender's from its own thread, call it
	 * alongside outside callers.
	 */
	public synchronized void startRtp() {


		// Returns early only when a session is wanted and stages are still alive. mIsStart set
		// with everything finished means a restart is pending, so the call falls through.
		if (mIsStart && !isFinish()) {
			log.print("startRtp() already started.");
			return;
		}

		mIsStart = true;

		if (mRtpAudioRecorder == null &&
			mRtpAudioOpusEncoder == null &&
			mRtpSender == null) {

            // && binds tighter than ||, so models other than 36875, 36873 and 49672 always pass,
            // while those three also need the previous player to be finished. For example, model
            // 36873 with a player still set only logs.
            if (TCCore.MODEL.mID != 36875 &&
                TCCore.MODEL.mID != 36873 &&
                TCCore.MODEL.mID != 49672 ||
                mRtpAudioPlayer == null) {

                mRtpAudioRecorder = new RtpAudioRecorder(this);
                mRtpAudioRecorder.setListener(mRtpRecordListener);

                mRtpAudioOpusEncoder = new RtpAudioOpusEncoder(this);
                mRtpAudioOpusEncoder.setListener(mRtpEncodeListener);

                mRtpSender = new RtpSender(this);
                mRtpSender.setListener(mRtpSendListener);

                // Only recording starts here; the encoder starts in setIsEncode and the sender in
                // setIpPort, so callers need both calls to complete the session.
                startRecorder();

                if (TCCore.MODEL.mID == 36875 ||
				    TCCore.MODEL.mID == 36873 ||
					TCCore.MODEL.mID == 49672) {
                    mRtpAudioPlayer = new RtpAudioPlayer(this);
                    mRtpAudioPlayer.setListener(mRtpPlayListener);
                    startPlayer();
                }

            } else {
                log.print("startRtp() mRtpAudioPlayer is not finished.");
            }
		} else {
			if(mRtpAudioRecorder != null) {
				log.print("startRtp() RtpAudioRecorder is not finished.");
			}

			if(mRtpAudioOpusEncoder != null) {
				log.print("startRtp() RtpOpusEncoder is not finished.");
			}

			if(mRtpSender != null) {
				log.print("startRtp() RtpRtpSender is not finished.");
			}

		}
	}

	public void stopRtp() {
		// Taken before teardown so the device stays awake until a finish callback releases it once
		// isFinish() holds.
		if (TCCore.MODEL.mID == 49672) {
			TCApp.getInstance().getTCCore().mSystemSettings.sendToWakeLock(SystemSettings.ModuleNum.WAKELOCK_STOP_RTP);
		}

		// Cleared before stopping so the finish callbacks triggered below do not restart the
		// session.
		mIsStart = false;
		// The recorder's onFinish stops the encoder, whose onFinish stops the sender, so this one
		// call tears down the whole chain.
		stopRecorder();

        if (TCCore.MODEL.mID == 36875 ||
			TCCore.MODEL.mID == 36873 ||
			TCCore.MODEL.mID == 49672) {
            stopPlayer();
        }
	}

	public void startRecorder() {
		if(mRtpAudioRecorder != null) {
			mRtpAudioRecorder.startRecording();
		}
	}

	private void stopRecorder() {
		if(mRtpAudioRecorder != null) {
			mRtpAudioRecorder.stopRecording();
		} else {
			// With no recorder the handler is called directly, so the encoder and sender still get
			// stopped.
			mRtpRecordListener.onFinish();
		}
	}

	private void startPlayer() {
		if(mRtpAudioPlayer != null) {
            mRtpAudioPlayer.startPlaying();
		}
	}

    private void stopPlayer() {
        if(mRtpAudioPlayer != null) {
            mRtpAudioPlayer.stopPlaying();
        } else {
            mRtpPlayListener.onFinish();
        }
    }

	public void setIpPort(InetAddress address, int port) {
		// Without a sender the address is not stored and startSender does nothing, so call this
		// after startRtp.
		if (mRtpSender != null) {
			mRtpSender.setIpPort(address, port);
		}

		startSender();
	}

	public void setIsEncode(boolean isEncode) {
		
		// The requested state is not kept when no encoder exists, so call this after startRtp.
		if (this.mRtpAudioOpusEncoder == null) {
			log.print("setIsEncode() no RtpEncoder.");
			return;
		}

		if (isEncode) {
			this.mRtpAudioOpusEncoder.setEncodeState(RtpAudioOpusEncoder.EncodeState.ENABLE);
		} else {
			this.mRtpAudioOpusEncoder.setEncodeState(RtpAudioOpusEncoder.EncodeState.DISABLE);
		}

		startEncoder();
	}

	public void setChannel(int nChannel) {
		if (nChannel < 1) {
			nChannel = 1; // 최저는 1채널로
		}

		// Any value above 1 selects stereo input; for example, 4 still maps to CHANNEL_IN_STEREO
		// while NUM_OF_CHANNEL stores 4.
		NUM_OF_CHANNEL = nChannel;

		int curChannelConfig = NUM_OF_CHANNEL == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;

		if (this.mChannelConfig != curChannelConfig) {
			this.mChannelConfig = curChannelConfig;
			initBufferSize();
		}
	}

	public int getChannel() {
		return NUM_OF_CHANNEL;
	}

	public void setBitRate(int bitRate) {
		int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		// Maps a bit depth of 8, 16 or 32 to a PCM encoding. Any other value falls back to 16-bit,
		// and so does 32 below API 21, where float PCM is unavailable.
		if (bitRate == 16) {
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		} else if (bitRate == 8) {
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		} else if (bitRate == 32) {
			if (Build.VERSION.SDK_INT >= 21) {
				audioFormat = AudioFormat.ENCODING_PCM_FLOAT;
			} else {
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
				log.print("setBitrate() SDK Version is low. (" + Build.VERSION.SDK_INT + ")");
			}
		}

		if (this.mAudioFormat != audioFormat) {
			this.mAudioFormat = audioFormat;
			initBufferSize();
		}
	}

	public int getBitRate() {
		int bitRate = 0;

		if (mAudioFormat == AudioFormat.ENCODING_PCM_8BIT) {
			bitRate = 8;
		} else if (mAudioFormat == AudioFormat.ENCODING_PCM_16BIT) {
			bitRate = 16;
		} else if (mAudioFormat == AudioFormat.ENCODING_PCM_FLOAT) {
			bitRate = 32;
		}

		return bitRate;
	}

	public void setSampleRate(int sampleRate) {

		// 0 means the 16000 Hz default and always recomputes the buffer size. Other values,
		// negatives included, are stored unchecked and trigger a recompute only when the rate
		// changes.
		if (sampleRate == 0) {
			// 최저 16000으로 불러오게..
			this.mSampleRateInHz = DEFAULT_SAMPLE_RATE_IN_HZ;
			initBufferSize();
		} else {

			if (this.mSampleRateInHz != sampleRate) {
				this.mSampleRateInHz = sampleRate;
				initBufferSize();
			}
		}
	}

	public int getSampleRate() {
		return mSampleRateInHz;
	}

	public void setFrameSize(int frameSize) {
		this.mFrameSize = frameSize;
	}

	public int getFrameSize() {
		return this.mFrameSize;
	}

	private void initBufferSize() {
		mBufferSizeInBytes = AudioRecord.getMinBufferSize(mSampleRateInHz, mChannelConfig, mAudioFormat) * 3;
	}

	public void startEncoder() {
		if (mRtpAudioOpusEncoder != null) {
			mRtpAudioOpusEncoder.startEncoding();
		}
	}

	public void stopEncoder() {
		if (mRtpAudioOpusEncoder != null) {
			mRtpAudioOpusEncoder.stopEncoding();
		} else {
			// Called directly when no encoder exists, so the sender still gets stopped.
			mRtpEncodeListener.onFinish();
		}
	}

	private void startSender() {
		if (mRtpSender != null) {
			mRtpSender.startSending();
		}
	}

	public void stopSender() {

		if (mRtpSender != null) {
			mRtpSender.stopSending();
		} else {
			mRtpSendListener.onFinish();
		}
	}

	public boolean isStart() {
		return this.mIsStart;
	}

	public void setSave(boolean save) {
		this.mIsSave = save;
	}

	public boolean isSave() {
		return this.mIsSave;
	}

	public void setRecordStarted(boolean isStart) {
		this.mIsStartRecord = isStart;
	}

	public boolean isStartRecord() {
		return this.mIsStartRecord;
	}

	public void setEncodeStarted(boolean isStart) {
		this.mIsStartEncode = isStart;
	}

	public boolean isStartEncode() {
		return this.mIsStartEncode;
	}

	public void setSend(boolean send) {
		this.mIsSend = send;
	}

	public boolean isSend() {
		return this.mIsSend;
	}

    /**
     * True only when recorder, encoder and sender are all null and, on the three player models,
     * the player too; it logs the first stage still alive.
     */
    private boolean isFinish() {
        if(mRtpAudioRecorder != null) {
            log.print("isFinish() mRtpAudioRecorder != null");
            return false;
        }

        if(mRtpAudioOpusEncoder != null) {
            log.print("isFinish() mRtpOpusEncoder != null");
            return false;
        }

        if(mRtpSender != null) {
            log.print("isFinish() mRtpRtpSender != null");
            return false;
        }

        if (TCCore.MODEL.mID == 36875 ||
			TCCore.MODEL.mID == 36873 ||
			TCCore.MODEL.mID == 49672) {
            if(mRtpAudioPlayer != null) {
                log.print("isFinish() mRtpAudioPlayer != null");
                return false;
            }
        }

        return true;
    }
}
