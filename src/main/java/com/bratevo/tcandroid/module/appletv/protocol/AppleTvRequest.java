/*
 * Network request carrying an Apple TV command plus an optional control key, info type and target
 * device. The command is stored as the base class's numeric cmd, and setCommand and getCommand
 * convert between Command constants and that number. The other fields are plain holders.
 */
package com.bratevo.tcandroid.module.appletv.protocol;

import com.bratevo.tcandroid.module.appletv.dto.AppleTvInfoDTO;
import com.bratevo.tcandroid.module.appletv.protocol.AppleTvProtocol.Command;
import com.bratevo.tcandroid.module.appletv.protocol.AppleTvProtocol.Control;
import com.bratevo.tcandroid.module.appletv.protocol.AppleTvProtocol.InfoType;
import com.bratevo.tcandroid.network.NetworkRequest;

public class AppleTvRequest extends NetworkRequest {
    private Control control;
    private InfoType infoType;
    private AppleTvInfoDTO info;

    public void setCommand(Command command) {
        setCmd(command.getValue());
    }

    /**
     * Finds the constant by comparing each Command value with getCmd(). Returns null when none
     * matches. It also returns null when getCmd throws, since the exception is printed and
     * swallowed.
     */
    public Command getCommand() {
        try {
            // Command 식별번호 찾기
            for (Command type : Command.values())
                if (type.getValue() == getCmd())
                    return type;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setControl(Control control) {
        this.control = control;
    }

    public Control getControl() {
        return control;
    }

    public void setInfo(AppleTvInfoDTO info) {
        this.info = info;
    }

    public AppleTvInfoDTO getInfo() {
        return info;
    }

    public void setInfoType(InfoType infoType) {
        this.infoType = infoType;
    }

    public InfoType getInfoType() {
        return infoType;
    }
}
