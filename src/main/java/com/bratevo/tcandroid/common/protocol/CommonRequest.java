/*
 * Adds a typed view over the inherited integer command code and a Version tag to a NetworkRequest.
 */
package com.bratevo.tcandroid.common.protocol;

import com.bratevo.tcandroid.network.NetworkRequest;

public class CommonRequest extends NetworkRequest {
    private CommonProtocol.Version version;

    public void setCommand(CommonProtocol.Command command) {
        setCmd(command.getValue());
    }

    /**
     * Scans Command values for one whose code equals getCmd(), e.g. 4041 gives RESPONSE_VERSION;
     * any code other than 4040 or 4041 gives null.
     */
    public CommonProtocol.Command getCommand() {
        try {
            for (CommonProtocol.Command command : CommonProtocol.Command.values()) {
                if (command.getValue() == getCmd()) {
                    return command;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public void setVersion(CommonProtocol.Version version) {
        this.version = version;
    }

    public CommonProtocol.Version getVersion() {
        return version;
    }
}
