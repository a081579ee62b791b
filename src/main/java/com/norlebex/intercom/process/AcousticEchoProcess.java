package com.norlebex.intercom.process;

/**
 * The Class AcousticEchoProcess.
 */
public class AcousticEchoProcess 
{
  /**
   * The Enum AEC.
   */
  //AEC Parameters
  public enum AEC {Disabled,QuietEarpieceOrHeadset,Earpiece,LoudEarpiece,Speakerphone,LoudSpeakerphone}
  
  /**
   * The Enum NS.
   */
  //NS Parameters
  public enum NS {Disabled,Low,Moderate,High,VeryHigh}
  
  /**
   * These defaults reach the native processor on each reset(), including the one in
   * initRecorder().
   */
  private static AEC modeAEC = AEC.LoudSpeakerphone; // AEC default
  private static Boolean useCNG = true; 
  private static NS modeNS = NS.High; // NS mode default
  private static Boolean useAGC = false; // boolean use AGC
  private static int AGCdBFS = 0; // 0 to 31dBFS
  private static Boolean mute = false; // mute processed output
  private Boolean created = false;
  
  /**
   * Passes the current settings to the native processor.
   */
  private static synchronized void reset()
  {
    // Enum ordinals are passed as native mode numbers, so reordering AEC or NS constants changes
    // what the native side receives. Booleans are sent as 1 or 0.
    reset(modeAEC.ordinal(), useCNG ? 1 : 0, modeNS.ordinal(), useAGC ? 1 : 0, AGCdBFS);
  }
  
  /**
   * Sets the aec.
   *
   * @param mode the new aec
   */
  public static void setAEC(AEC mode)
  {
    modeAEC = mode;
    reset();
  }
  
  /**
   * Sets the cng.
   *
   * @param noise the new cng
   */
  public static void setCNG(Boolean noise)
  {
    useCNG = noise;
    reset();
  }
  
  /**
   * Sets the ns.
   *
   * @param mode the new ns
   */
  public static void setNS(NS mode)
  {
    modeNS = mode;    
    reset();
  }

  /**
   * Sets the agc.
   *
   * @param gain the new agc
   */
  public static void setAGC(Boolean gain)
  {
    useAGC = gain;
    reset();
  }
  
  /**
   * Sets the AGCTarget dBFS.
   *
   * @param dBFS the new AGCTarget dBFS
   * @return the boolean
   */
  public static Boolean setAGCTargetdBFS(int dBFS)
  {
    // Values outside 0 to 31 return false and leave both the stored target and the native settings
    // unchanged. For example, 32 is rejected and 31 is accepted.
    if(0 > dBFS || 31 < dBFS) return false;
    AGCdBFS = dBFS;
    reset();
    return true;
  }
  
  public static void setMute(Boolean mBool)
  {
    // Mute only affects processRecorder output and is never sent to the native side, so no reset
    // is needed here.
    mute = mBool;    
  }
  
  /**
   * Gets the aec.
   *
   * @return the aec
   */
  public static AEC getAEC()
  {
    return modeAEC;
  }
  
  /**
   * Gets the cng.
   *
   * @return the cng
   */
  public static Boolean getCNG()
  {
    return useCNG;
  }
  
  /**
   * Gets the ns.
   *
   * @return the ns
   */
  public static NS getNS()
  {
    return modeNS;
  }
  
  /**
   * Gets the agc.
   *
   * @return the agc
   */
  public static Boolean getAGC()
  {
    return useAGC;
  }
  
  /**
   * Gets the AGC target db fs.
   *
   * @return the AGC target db fs
   */
  public static int getAGCTargetdBFS()
  {
    return AGCdBFS;
  }

  /**
   * Instantiates a new acoustic echo process.
   */
  private AcousticEchoProcess() {}
 
  /**
   * Gets the single instance of AcousticEchoProcess.
   *
   * @return single instance of AcousticEchoProcess
   */
  public static AcousticEchoProcess getInstance() {
    return singletone;
  }
  
  /** The singletone. */
  private static AcousticEchoProcess singletone = new AcousticEchoProcess();
  
  static {
    if ("inhouse".equals("mobile")) {
      System.loadLibrary("webrtc_audio_processing");
    }
  }
  
  /**
   * Inits the renderer.
   */
  public synchronized void initRenderer() {
  }
  
  /**
   * Inits the recorder.
   */
  public synchronized void initRecorder() {
	// Native init runs only on the first call for this instance, and mute is cleared only then.
	// Every call reapplies the stored settings.
	if (!created) {
	  init();
	  created = true;
	  mute = false;
	}
    reset(); // applies the current settings
  }
  
  /**
   * Put renderer data.
   *
   * @param farend the farend
   * @param size the size
   */
  public synchronized void putRendererData(short[] farend, int size) {
    bufferFarend(farend,size);
  }
  
  /**
   * Process recorder.
   *
   * @param nearend the nearend
   * @param processed the processed
   * @param size the size
   */
  public synchronized void processRecorder(short[] nearend, short[] processed, int size) {
    // While muted, nearend is ignored and the first size samples of processed are zeroed.
    // processed must hold at least size elements.
    if(mute) {
      for(int x = 0; x < size; x++) {
        processed[x] = 0;
      }
    }
    else {
      process(nearend,processed,size);
    }
  }

  /**
   * Reset.
   *
   * @param aecm the aecm
   * @param cng the cng
   * @param nsModeNum the ns mode num
   * @param agc the agc
   * @param agc_target_dbfs the agc_target_dbfs
   */
  private static native void reset(int aecm, int cng, int nsModeNum, int agc, int agc_target_dbfs);
  
  /**
   * Inits the native processor.
   */
  private static native void init();
  
  /**
   * Buffer farend.
   *
   * @param farend the farend
   * @param size the size
   */
  private static native void bufferFarend(short[] farend, int size);
  
  /**
   * Process.
   *
   * @param nearend the nearend
   * @param processed the processed
   * @param size the size
   */
  private static native void process(short[] nearend, short[] processed, int size);
  
}
