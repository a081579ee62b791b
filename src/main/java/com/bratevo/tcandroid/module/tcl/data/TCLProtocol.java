/*
 * Builds the outgoing handshake, handshake-ack, launch and heartbeat packets as byte arrays made
 * from TCLCommMap command objects. In the handshake, the client first sends state 0 with its MAC.
 * When the server answers, generateHandShakeAckPacket creates mPool from the server's seed and
 * sends the first pool value as ackNumber. TCLParser later reads the pool through getPool and
 * checks the server's ack against its second value, so that check only works after an ack packet
 * has been built.
 */
package com.bratevo.tcandroid.module.tcl.data;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.tcl.RandomPool;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.utils.Logger;

public class TCLProtocol {

    private final String TAG = TCLProtocol.class.getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    public RandomPool mRandomPool = new RandomPool();
    /**
     * Stays null until the first ack packet is built, and is replaced by each later ack.
     */
    private byte[] mPool;

    TCLProtocol() {
        log.setModule(TAG);
    }

    public byte[] getPool() {
        return mPool;
    }

    public byte[] generateHandShakePacket() {
        log.D("generateHandShakePacket()");

        TCLCommMap.CmdHandShake worker = new TCLCommMap.CmdHandShake();
        // The MAC comes from the core's own address, with colons removed.
        worker.strMac = DBParser.getMACID(TCApp.getInstance().getTCCore().m_bMyAddress).replace(":", "");
        worker.state = 0;

        DBParser.memset(worker.seed, worker.seed.length);

        byte[] buf = worker.getBytes();

        return buf;
    }

    public byte[] generateHandShakeAckPacket(TCLCommMap.CmdHandShake worker) {
        log.D("generateHandShakeAckPacket()");

        // The pool must be built from the seed before memset below runs over it.
        mPool = mRandomPool.getRandomPool(worker.seed);
        // Logs each of the first ten pool bytes as hex, as a signed value and as an unsigned
        // value.
        for (int a = 0; a < 10; a++) {
            log.print(String.format("randomPool[%d] : 0x%02X, %d, %d", a, mPool[a], mPool[a], (mPool[a] + 256) % 256));
        }
        // Sends the first pool byte as unsigned, e.g. 0x9C (-100) becomes 156.
        worker.ackNumber = (mPool[0] + 256) % 256;
        worker.state = 1;

        DBParser.memset(worker.seed, worker.seed.length);

        byte[] buf = worker.getBytes();

        return buf;
    }

    public byte[] generateLaunchPacket(TCLCommMap.CmdLaunch worker) {
        log.D("generateLaunchPacket()");

        System.arraycopy(TCApp.getInstance().getTCCore().m_bMyAddress, 0, worker.byMac, 0, 6);

        TCLMainModule module = TCLManager.getInstance().getTclMainModule();

        worker.strDeviceIp = module.tway_device_ip;
        // Non-numeric port, zone or length strings make Integer.parseInt throw
        // NumberFormatException, which reaches the caller.
        worker.nDevicePort = Integer.parseInt(module.tway_device_port);
        worker.nZoneNum = Integer.parseInt(module.tway_zone_num);
        worker.strDeviceName = module.tway_device_name;
        // Parses the decimal text, writes it in hex and parses it back in base 16, which gives the
        // same number, e.g. "20" becomes "14" and then 20. Negative inputs become eight hex digits
        // that overflow base-16 parseInt and throw.
        worker.nUserDataLen = Integer.parseInt(Integer.toHexString(Integer.valueOf(module.tway_param_len)), 16);
        worker.strUserData = module.tway_param;
        worker.strTCLfileName = module.tway_module_tcl;
        worker.strReserved = module.tway_device;
        worker.strRoomName = module.tway_room_name;
        worker.strDataFile = module.tway_data_file;

        byte[] buf = worker.getBytes();

        return buf;
    }

    public byte[] generateHeartbeatPacket() {
        log.D("generateHeartbeatPacket()");

        TCLCommMap.CmdHeader worker = new TCLCommMap.CmdHeader();
        // The command id on the wire is the enum ordinal, so reordering the RUI_CMD constants
        // changes the value sent.
        worker.Cmd = (short) Rui.RUI_CMD.CMD_Heartbeat.ordinal();

        return worker.getBytes();
    }
}
