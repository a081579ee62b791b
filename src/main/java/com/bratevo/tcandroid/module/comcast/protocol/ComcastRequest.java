/*
 * Extends NetworkRequest with a typed Command view of its numeric cmd and a separate Control key
 * field.
 */
package com.bratevo.tcandroid.module.comcast.protocol;

import com.bratevo.tcandroid.network.NetworkRequest;

public class ComcastRequest extends NetworkRequest {

    /**
     * Held only on this object, apart from the cmd that setCommand stores through setCmd.
     */
    private ComcastProtocol.Control control;

    public void setCommand(ComcastProtocol.Command command)
    {
        setCmd(command.getValue());
    }

    /**
     * Scans every Command for one whose value equals the stored cmd, and returns null when none
     * matches.
     */
    public ComcastProtocol.Command getCommand()
    {
        try
        {
            for (ComcastProtocol.Command command : ComcastProtocol.Command.values())
            {
                if (command.getValue() == getCmd())
                {
                    return command;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public ComcastProtocol.Control getControl() {
        return control;
    }

    public void setControl(ComcastProtocol.Control control) {
        this.control = control;
    }
}
