/*
 * Factory methods for UnifiedPropertyCommand: get and set commands carry a module and start with
 * an empty device list, while authenticate commands have no module and a null device list.
 */
package com.bratevo.tcandroid.module.unified.protocol;

public class UnifiedPropertyCmdBuildHelper
{
	public static UnifiedPropertyCommand newGetCommand(String module)
	{
		return new UnifiedPropertyCommand(UnifiedPropertyCommand.COMMAND_TYPE_METHOD_GET_PROPPERTY, module);
	}
	public static UnifiedPropertyCommand newSetCommand(String module)
	{
		return new UnifiedPropertyCommand(UnifiedPropertyCommand.COMMAND_TYPE_METHOD_SET_PROPPERTY, module);
	}

	public static UnifiedPropertyCommand newAuthenticateCommand()
	{
		return new UnifiedPropertyCommand(UnifiedPropertyCommand.COMMAND_TYPE_METHOD_AUTHENTICATE);
	}
	
}
