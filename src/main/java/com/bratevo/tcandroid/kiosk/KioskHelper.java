package com.bratevo.tcandroid.kiosk;

import android.graphics.Color;
import android.view.View;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.TC_Model;
import com.bratevo.tcandroid.utils.Logger;

/**
 * Singleton that reads kiosk settings and colors the title bar and core bar; every view change is
 * posted to the UI thread.
 */
public class KioskHelper {

  private String TAG = KioskHelper.class.getSimpleName();
  private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

  private KioskColorAnimator mKioskColorAnimator;

  private KioskHelper() {
  }

  public static KioskHelper getInstance() {
    return Singleton.instance;
  }

  public TC_Model.Kiosk getKiosk() {
    TC_Model.Kiosk mKiosk = TCApp.getInstance().getTCCore().mDBParser.getKiosk();
    return mKiosk;
  }

  public boolean isKiosk() {
    TCCore tcCore = TCApp.getInstance().getTCCore();
    return tcCore.mDBParser.isKiosk();
  }

  /**
   * Any exception from the parser is rethrown wrapped in NoKioskException; the three getters below
   * behave the same.
   */
  public boolean isDisplayRoomName() throws NoKioskException {
    try {
      return TCApp.getInstance().getTCCore().mDBParser.isKioskDisplayRoomName();
    } catch (Exception e) {
      throw new NoKioskException(e);
    }
  }

  public boolean isDisplayStatusInformation() throws NoKioskException {
    try {
      return TCApp.getInstance().getTCCore().mDBParser.isKioskDisplayStatusInformation();
    } catch (Exception e) {
      throw new NoKioskException(e);
    }
  }

  public boolean isDisplayVolumeButton() throws NoKioskException {
    try {
      return TCApp.getInstance().getTCCore().mDBParser.isKioskDisplayVolumeButton();
    } catch (Exception e) {
      throw new NoKioskException(e);
    }
  }

  public boolean isDisplayPowerButton() throws NoKioskException {
    try {
      return TCApp.getInstance().getTCCore().mDBParser.isKioskDisplayPowerButton();
    } catch (Exception e) {
      throw new NoKioskException(e);
    }
  }

  /**
   * Reads the first six characters as RRGGBB hex with full alpha, so "FF8000" gives 0xFFFF8000.
   * Null, fewer than six characters or "TTTTTT" give transparent; non-hex text throws
   * NumberFormatException.
   */
  public int parseColor(String rgb) {

    if (rgb == null || rgb.length() < 6 || rgb.equals("TTTTTT")) {
      log.print("parseColor Transparent");
      return Color.TRANSPARENT;
    }

    String red = rgb.substring(0, 2);
    String green = rgb.substring(2, 4);
    String blue = rgb.substring(4, 6);

    log.print("parseColor() red : " + red + ", green : " + green + ", blue : " + blue);

    return Color.rgb(Integer.parseInt(red, 16), Integer.parseInt(green, 16), Integer.parseInt(blue, 16));
  }

  public void setColor(final int color) {
    log.print("startColorFlash() color : " + color);

    TCApp.getMainActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        TitleBar titleBar = TCApp.getTitleBar();
        // If either bar is missing nothing changes, and a running flash keeps going.
        if (titleBar == null) {
          log.print("startColorFlash() titleBar is null.");
          return;
        }
        View coreBar = TCApp.getMainActivity().getCoreBarContainer();
        if (coreBar == null) {
          log.print("startColorFlash() coreBar is null.");
          return;
        }
        // cancel
        if (mKioskColorAnimator != null) {
          // Stops a running flash first, or its next frame would paint over this color.
          mKioskColorAnimator.cancel();
        }
        titleBar.setBackgroundColor(color);
        coreBar.setBackgroundColor(color);
      }
    });
  }

  public void startColorFlash(final int colorFrom, final int colorTo, final int interval, final int duration) {
    log.print("startColorFlash() colorFrom : " + colorFrom + ", colorTo : " + colorTo + ", interval : " + interval + ", duration : " + duration);

    TCApp.getMainActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        TitleBar titleBar = TCApp.getTitleBar();
        if (titleBar == null) {
          log.print("startColorFlash() titleBar is null.");
          return;
        }
        View coreBar = TCApp.getMainActivity().getCoreBarContainer();
        if (coreBar == null) {
          log.print("startColorFlash() coreBar is null.");
          return;
        }
        // An interval of -1 or equal colors means no flash: show colorFrom steadily.
        if (interval == -1 || colorFrom == colorTo) {
          // cancel
          if (mKioskColorAnimator != null) {
            mKioskColorAnimator.cancel();
          }
          titleBar.setBackgroundColor(colorFrom);
          coreBar.setBackgroundColor(colorFrom);
        } else {
          // Created on the UI thread here, so its handler and all listener callbacks run there
          // too.
          if (mKioskColorAnimator == null) {
            mKioskColorAnimator = new KioskColorAnimator(colorFrom, colorTo, interval, duration);
          } else {
            // Cancel before setValues, since start() returns false while a flash is still running.
            mKioskColorAnimator.cancel();
            mKioskColorAnimator.setValues(colorFrom, colorTo, interval, duration);
          }
          // Replaced on every call, so the callbacks always use this call's colorFrom.
          mKioskColorAnimator.setListener(new KioskColorAnimator.AnimatorListener() {
            @Override
            public void onStart() {
              log.print("startColorFlash.onStart()");
            }

            @Override
            public void onEnd() {
              log.print("startColorFlash.onEnd()");
              TitleBar titleBar = TCApp.getTitleBar();
              if (titleBar == null) {
                log.print("startColorFlash.onUpdate() titleBar is null.");
                return;
              }
              View coreBar = TCApp.getMainActivity().getCoreBarContainer();
              if (coreBar == null) {
                log.print("startColorFlash.onUpdate() coreBar is null.");
                return;
              }
              // When the duration ends, the bars go back to colorFrom rather than the last blended
              // frame.
              titleBar.setBackgroundColor(colorFrom);
              coreBar.setBackgroundColor(colorFrom);
            }

            @Override
            public void onCancel() {
              log.print("startColorFlash.onCancel()");
            }

            @Override
            public void onUpdate(int color, float fraction) {
              TitleBar titleBar = TCApp.getTitleBar();
              if (titleBar == null) {
                log.print("startColorFlash.onUpdate() titleBar is null.");
                return;
              }
              View coreBar = TCApp.getMainActivity().getCoreBarContainer();
              if (coreBar == null) {
                log.print("startColorFlash.onUpdate() coreBar is null.");
                return;
              }
              titleBar.setBackgroundColor(color);
              coreBar.setBackgroundColor(color);
            }
          });
          mKioskColorAnimator.start();
        }
      }
    });
  }

  /**
   * Holder class: the instance is created once, on first getInstance(), by class initialization.
   */
  private static class Singleton {
    private static final KioskHelper instance = new KioskHelper();
  }

  public class NoKioskException extends Exception {
    public NoKioskException(Exception e) {
      super(e);
    }
  }
}
