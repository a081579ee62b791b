/*
 * Takes incoming remote-UI command payloads, each tagged with an Rui.RUI_CMD value, and sends each
 * one to a handler that decodes the bytes with a TCLCommMap command class and passes the result to
 * the current TCLMainModule. Most handlers first get the module from the TCLManager singleton and
 * drop the command when there is no module or it is quitting. The handshake handler instead
 * answers through the manager, using the random pool that TCLProtocol keeps. parseSetValue also
 * maps background image names to local files and drives the kiosk blur, now-playing text and
 * colour effects. parseOffsiteHeader separately decodes the fixed header found at the start of
 * off-site packets.
 */
package com.bratevo.tcandroid.module.tcl.data;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.COffSite;
import com.bratevo.tcandroid.custom.topbar.TitleBar;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.data.ITCData;
import com.bratevo.tcandroid.kiosk.KioskHelper;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.utils.BackgroundManager;
import com.bratevo.tcandroid.utils.Logger;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.io.File;
import java.io.IOException;

public class TCLParser {

    private final String TAG = TCLParser.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    TCLParser() {
        log.setModule(TAG);
    }

    /**
     * Commands that match none of these branches are logged and then ignored, and their buffer is
     * never decoded.
     */
    public void parse(Rui.RUI_CMD ruiCmd, byte[] buffer) {
        log.D("parse() ruiCmd : " + ruiCmd);
        if (ruiCmd == Rui.RUI_CMD.CMD_Notification) {
            parseNotification(buffer);
        } else if (ruiCmd == Rui.RUI_CMD.CMD_Handshake) {
            parseHandShake(buffer);
        } else if (ruiCmd == Rui.RUI_CMD.CMD_SetPage) {
            parseSetPage(buffer);
        } else if (ruiCmd == Rui.RUI_CMD.CMD_SetValue) {
            parseSetValue(buffer);
        } else if (ruiCmd == Rui.RUI_CMD.CMD_SetContent) {
            parseSetContent(buffer);
        } else if (ruiCmd == Rui.RUI_CMD.CMD_SetHKey) {
            parseSetHKey(buffer);
        } else if (ruiCmd == Rui.RUI_CMD.CMD_ActivateHKey) {
            parseActivateHKey(buffer);
        } else if (ruiCmd == Rui.RUI_CMD.CMD_OpenKeyboard) {
            parseOpenKeyboard(buffer);
        } else if (ruiCmd == Rui.RUI_CMD.CMD_CloseModule) {
            parseCloseModule();
        }
    }

    private void parseNotification(byte[] buffer) {
        TCLMainModule module = TCLManager.getInstance().getTclMainModule();
        if (module == null) {
            log.D("parseNotification() module is null.");
            return;
        }
        if (module.isQuit) {
            log.D("parseNotification() isQuit");
            return;
        }

        TCLCommMap.CmdNotification worker = new TCLCommMap.CmdNotification(buffer);
        module.ShowNoti1Page(worker.strNote, worker.strHead, worker.strBtnName, false);
    }

    /**
     * The handshake takes two steps. A state-0 message gets an ack packet back, and building that
     * packet creates the random pool from the server's seed. A state-1 message is checked against
     * that pool and is always answered with a launch packet, even when the check fails. Any other
     * state sends nothing.
     */
    private void parseHandShake(byte[] buffer) {
        TCLManager manager = TCLManager.getInstance();

        TCLCommMap.CmdHandShake worker = new TCLCommMap.CmdHandShake(buffer);

        byte[] sendingBuf = null;
        if (worker.state == 0) {
            log.D("send handshake ack");
            sendingBuf = manager.generateHandShakeAckPacket(worker);
        } else if (worker.state == 1) {
            byte[] pool = manager.getProtocol().getPool();
            // The pool stays null until an ack packet has been built, so a state-1 message that
            // arrives first skips authorization but still triggers the launch.
            if (pool != null && pool.length > 1) {
                long ackNumber = worker.ackNumber;
                // Turns the signed byte into the range 0..255 so it can be compared with the
                // unsigned ackNumber, e.g. byte -3 gives (-3 + 256) % 256 = 253.
                int sndPkt = (pool[1] + 256) % 256;
                if (ackNumber == sndPkt) {
                    log.D("The ackNumber from the server should match the second number in our pool.");
                    manager.setIsAuthorized(true);
                }
            }

            log.D("send launch");
            sendingBuf = manager.generateLaunchPacket(new TCLCommMap.CmdLaunch());
        }
        if (sendingBuf != null) {
            manager.send(sendingBuf);
        }
    }

    private void parseSetPage(byte[] buffer) {
        TCLMainModule module = TCLManager.getInstance().getTclMainModule();
        if (module == null) {
            log.D("parseSetPage() module is null.");
            return;
        }
        if (module.isQuit) {
            log.D("parseSetPage() isQuit");
            return;
        }

        TCLCommMap.CmdSetPage worker = new TCLCommMap.CmdSetPage(buffer);
        log.D(String.format("PageName = [%s]", worker.strPageName));
        module.ShowPage(worker.strPageName);
    }

    /**
     * Property values 100..103 are background image paths, and convert1 tells the four image
     * properties apart. Other values go through the kiosk blur, now-playing and colour checks, and
     * anything else goes to the module as a widget value.
     */
    private void parseSetValue(byte[] buffer) {
        TCLManager manager = TCLManager.getInstance();
        TCLMainModule module = TCLManager.getInstance().getTclMainModule();
        if (module == null) {
            log.D("parseSetValue() module is null.");
            return;
        }
        if (module.isQuit) {
            log.D("parseSetValue() isQuit");
            return;
        }

        BackgroundManager bgManager = module.getBackgroundManager();
        TCLCommMap.CmdSetValue worker = new TCLCommMap.CmdSetValue(buffer);
        if (worker.nProperty >= 100 && worker.nProperty <= 103) {
            String imgPath = worker.strValue;

            String multiDir = StorageHelper.getInternalDataDir().getPath();
            // The suffixes below, such as ".TCLImages" and ".data/TwoWay/", are added straight
            // onto this string with no separator.
            multiDir += "/" + TCApp.getInstance().getTCCore().m_szMultiPath;

            log.D("CMD_SetValue MainBG Prop =" + worker.nProperty + ", org url=" + imgPath);
            String baseDir = null;
            // URLs keep baseDir null, so the containment check below is skipped for them.
            if (imgPath.contains("http://") || imgPath.contains("https://")) {
                // URLs are used as they are.
            } else if (imgPath.contains("C:")) {
                // Drops the first two characters, e.g. "C:/img/a.png" becomes "/img/a.png", which
                // is then placed under the TwoWay customImg folder.
                imgPath = imgPath.substring(2);

                try {
                    // The first segment of tway_data_file names the media root, e.g.
                    // "venue/data.xml" gives "venue/customImg". Any exception here sets imgPath to
                    // null, which also skips the containment check.
                    String[] fileToken = module.tway_data_file.split("\\/");
                    String mediaRoot = fileToken[0];
                    mediaRoot += "/";
                    mediaRoot += "customImg";

                    baseDir = multiDir + ".data/TwoWay/" + mediaRoot;
                    imgPath = baseDir + "/" + imgPath;
                } catch (Exception e) {
                    e.printStackTrace();
                    imgPath = null;
                }
            } else {
                // Plain relative names are resolved under the .TCLImages folder.
                baseDir = multiDir + ".TCLImages";
                imgPath = multiDir + ".TCLImages/" + imgPath;
            }
            // Drops the command when the canonical path lands outside baseDir, e.g. "../x.png"
            // under .TCLImages, so the background path is never updated to it.
            if (baseDir != null && imgPath != null && !isInsideDir(baseDir, imgPath)) {
                log.D("CMD_SetValue MainBG Prop =" + worker.nProperty + ", path outside image folder : " + imgPath);
                return;
            }
            log.D("CMD_SetValue MainBG Prop =" + worker.nProperty + ", new url=" + imgPath);

            if (Rui.RUI_SET_PROPERTIES.convert1(worker.nProperty) == Rui.RUI_SET_PROPERTIES.PIMAGE_MAIN_BGIMG_CURRENT) {
                log.D("CMD_SetValue PIMAGE_MAIN_BGIMG_CURRENT");

                // Only a changed path is stored and loaded; sending the same path again is just
                // logged.
                String curImagePath = manager.getBackgroundImagePath();
                if (curImagePath != null && curImagePath.equals(imgPath)) {
                    log.D("CMD_SetValue PIMAGE_MAIN_BGIMG_CURRENT imgPath is equals. : " + imgPath);
                } else {
                    manager.setBackgroundImagePath(imgPath);

                    int topRunningID = TCApp.getInstance().getModuleManager().getTopRunning();
                    log.D("CMD_SetValue PIMAGE_MAIN_BGIMG_CURRENT topModule : " + ITCData.ModuleID.toString(topRunningID));

                    // The image is loaded right away only when the top running module id is 13.
                    // Otherwise the path is only stored in the manager.
                    if (topRunningID == 13) {
                        bgManager.loadBackground(imgPath, true, false, true, 6000, false);
                    }
                }
            } else if (Rui.RUI_SET_PROPERTIES.convert1(worker.nProperty) == Rui.RUI_SET_PROPERTIES.PIMAGE_MAIN_BGIMG_DISPLAYED) {
                // The DISPLAYED, DEFAULT and QUEUED properties are only logged and change no
                // state.
                log.D("CMD_SetValue PIMAGE_MAIN_BGIMG_DISPLAYED");
            } else if (Rui.RUI_SET_PROPERTIES.convert1(worker.nProperty) == Rui.RUI_SET_PROPERTIES.PIMAGE_MAIN_BGIMG_DEFAULT) {
                log.D("CMD_SetValue PIMAGE_MAIN_BGIMG_DEFAULT");
            } else if (Rui.RUI_SET_PROPERTIES.convert1(worker.nProperty) == Rui.RUI_SET_PROPERTIES.PIMAGE_MAIN_BGIMG_QUEUED) {
                log.D("CMD_SetValue PIMAGE_MAIN_BGIMG_QUEUED");
            }
        } else if (Rui.RUI_SET_PROPERTIES.convert1(worker.nProperty) == Rui.RUI_SET_PROPERTIES.KIOSK_BGIMG_BLUR) {
            log.D("CMD_SetValue KIOSK_BGIMG_BLUR status : " + worker.nValue);
            // Any nonzero value turns the blur on.
            if (worker.nValue == 0) {
                // blur off.
                bgManager.loadBlur(false, false, 0, false);
            } else {
                // blur on.
                bgManager.loadBlur(true, false, 0, false);
            }
        } else if (Rui.RUI_SET_PROPERTIES.convert1(worker.nProperty) == Rui.RUI_SET_PROPERTIES.KIOSK_NOWPLAY_TEXT) {
            log.D("CMD_SetValue KIOSK_NOWPLAY_TEXT text : " + worker.strValue);

            // Outside kiosk mode the now-playing text is ignored.
            if (!KioskHelper.getInstance().isKiosk()) {
                return;
            }

            TitleBar titleBar = TCApp.getTitleBar();
            if (titleBar != null) {
                titleBar.setNowPlaying(worker.strValue, true);
            }
        } else if (Rui.RUI_SET_PROPERTIES.convert1(worker.nProperty) == Rui.RUI_SET_PROPERTIES.KIOSK_CORE_AREA_COLOR) {
            log.D("CMD_SetValue KIOSK_CORE_AREA_COLOR value : " + worker.strValue);

            if (!KioskHelper.getInstance().isKiosk()) {
                return;
            }

            // The value holds at least four space-separated tokens: from colour, to colour or
            // "-1", blink time and repeat count, and any extra tokens are ignored. For example "A
            // B 500 3" flashes between A and B with 500 and 3 passed as blink time and repeat,
            // while "A -1 0 0" just sets colour A.
            String[] strToken = worker.strValue.split(" ");
            if (strToken.length < 4) {
                log.D("CMD_SetValue KIOSK_CORE_AREA_COLOR split error. length : " + strToken.length);
                return;
            }

            try {
                int fromColor = KioskHelper.getInstance().parseColor(strToken[0]);
                if (strToken[1].equals("-1")) {
                    KioskHelper.getInstance().setColor(fromColor);
                } else {
                    int toColor = KioskHelper.getInstance().parseColor(strToken[1]);
                    int blinkTime = Integer.parseInt(strToken[2]);
                    int repeat = Integer.parseInt(strToken[3]);

                    KioskHelper.getInstance().startColorFlash(fromColor, toColor, blinkTime, repeat);
                }
            } catch (NumberFormatException e) {
                log.D("CMD_SetValue KIOSK_CORE_AREA_COLOR number format error.");
                e.printStackTrace();
            }
        } else {
            module.SetWidgetValue(worker);
        }
    }

    /**
     * Canonical paths resolve "." and ".." before the comparison. Adding the separator stops a
     * sibling such as "/a/imgs2" from counting as inside "/a/imgs". An IOException counts as
     * outside.
     */
    private boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(base) || target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private void parseSetContent(byte[] buffer) {
        TCLMainModule module = TCLManager.getInstance().getTclMainModule();
        if (module == null) {
            log.D("parseSetContent() module is null.");
            return;
        }
        if (module.isQuit) {
            log.D("parseSetContent() isQuit");
            return;
        }

        TCLCommMap.CmdSetContent cmd = new TCLCommMap.CmdSetContent(buffer);
        module.AddListData(cmd);
    }

    private void parseSetHKey(byte[] buffer) {
        TCLMainModule module = TCLManager.getInstance().getTclMainModule();
        if (module == null) {
            log.D("parseSetHKey() module is null.");
            return;
        }
        if (module.isQuit) {
            log.D("parseSetHKey() isQuit");
            return;
        }

        module.SetHardKey(new TCLCommMap.CmdSetHKey(buffer));
    }

    private void parseActivateHKey(byte[] buffer) {
        TCLMainModule module = TCLManager.getInstance().getTclMainModule();
        if (module == null) {
            log.D("parseActivateHKey() module is null.");
            return;
        }
        if (module.isQuit) {
            log.D("parseActivateHKey() isQuit");
            return;
        }

        TCLCommMap.CmdActivateHKey worker = new TCLCommMap.CmdActivateHKey(buffer);
        // The flag is set before onTouchHardKey, so it is already 1 when the key handler runs.
        module.m_bHBtnSimul = 1;
        module.onTouchHardKey(worker.nKeyValue, worker.nKeyEvent);
    }

    private void parseOpenKeyboard(byte[] buffer) {
        TCLMainModule module = TCLManager.getInstance().getTclMainModule();
        if (module == null) {
            log.D("parseOpenKeyboard() module is null.");
            return;
        }
        if (module.isQuit) {
            log.D("parseOpenKeyboard() isQuit");
            return;
        }

        TCLCommMap.CmdOpenKeyboard worker = new TCLCommMap.CmdOpenKeyboard(buffer);

        int keyboardMode;

        // Maps the wire flag to a keyboard mode: 0 and any unknown value give 1, 1 gives 0, and 2
        // stays 2.
        switch (worker.nFlag) {
            case 0:
            default:
                keyboardMode = 1;
                break;
            case 1:
                keyboardMode = 0;
                break;
            case 2:
                keyboardMode = 2;
                break;
        }

        module.ShowKeyboardPage(worker.strHeaderText, worker.strDefaultText, keyboardMode);
    }

    private void parseCloseModule() {
        TCLMainModule module = TCLManager.getInstance().getTclMainModule();
        if (module == null) {
            log.D("parseCloseModule() module is null.");
            return;
        }
        if (module.isQuit) {
            log.D("parseCloseModule() isQuit");
            return;
        }

        // As with the hard-key path, the flag is set before quit() runs.
        module.m_bHBtnSimul = 1;
        module.quit();
    }

    /**
     * Returns null when the buffer is null, shorter than OFF_SITE_HEADER_LEN, or missing the two
     * magic bytes. Otherwise it reads bytes 0-1 as magic, 2-5 as IP, 6-9 as port, 10 as spec, 11
     * as reserved and 12-13 as length.
     */
    public TCLOffsiteHeader parseOffsiteHeader(byte[] readBuffer) {

        if (readBuffer == null) {
            log.D("parseOffsiteHeader() buffer is null.");
            return null;
        }
        if (readBuffer.length < COffSite.OFF_SITE_HEADER_LEN) {
            log.D("parseOffsiteHeader() buffer length < HEADER_LENGTH : " + readBuffer.length);
            return null;
        }

        if (readBuffer[0] != -45 || readBuffer[1] != -30) {
            // no offsite header
            log.D("parseOffsiteHeader() No offsite header.");
            return null;
        }

        TCLOffsiteHeader header = new TCLOffsiteHeader();
        header.magic = new byte[]{readBuffer[0], readBuffer[1]};
        // The IP bytes are passed to ByteToInt in reverse order (5, 4, 3, 2), while the port bytes
        // below go in wire order (6 to 9).
        header.ip = DBParser.getIPAddress(DBParser.ByteToInt(new byte[]{readBuffer[5], readBuffer[4], readBuffer[3], readBuffer[2]}));
        header.port = DBParser.ByteToInt(new byte[]{readBuffer[6], readBuffer[7], readBuffer[8], readBuffer[9]});
        header.spec = readBuffer[10];
        header.reserved = readBuffer[11];
        // The value from ByteToShort is cast down to short before it is stored.
        header.length = (short) DBParser.ByteToShort(new byte[]{readBuffer[12], readBuffer[13]});

        return header;
    }
}
