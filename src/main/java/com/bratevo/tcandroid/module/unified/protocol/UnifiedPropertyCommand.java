/*
 * Holds one property command, made of a type, an optional module, a list of UnifiedPropertyDevice
 * entries and free-form parameters, and turns it into JSON. toJSONString installs a Gson
 * serializer for the command and picks the device serializer by type. The command serializer
 * flattens the parameters into the top-level object and uses the device controls to decide whether
 * type and module appear. The predicates scan the device list for control names, telling callers
 * whether a reply is expected or a failure should be reported.
 */
package com.bratevo.tcandroid.module.unified.protocol;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UnifiedPropertyCommand
{
	private static final String TAG = UnifiedPropertyCommand.class.getSimpleName();
	public static final String COMMAND_TYPE_METHOD_GET_PROPPERTY = "get_property";
	public static final String COMMAND_TYPE_METHOD_SET_PROPPERTY = "set_property";
	public static final String COMMAND_TYPE_METHOD_AUTHENTICATE = "authenticate";
	String type;
	String module;
	ArrayList<UnifiedPropertyDevice> device;
	private HashMap<String, Object> mParams;

	public void setModule(String module)
	{
		this.module = module;
	}

	public UnifiedPropertyCommand(String type)
	{
		this.type = type;
		this.module = null;
		this.device = null;
	}

	public UnifiedPropertyCommand(String type, String module)
	{
		this.type = type;
		this.module = module;
		this.device = new ArrayList<UnifiedPropertyDevice>();
	}

	public String getModule()
	{
		return module;
	}

	public String getType() {	return type;}

	public boolean needReceiveData()
	{
		// && binds tighter than ||, so this is true for get or authenticate, for set with a
		// "visible" control, and for any type with a "discover" control.
		return COMMAND_TYPE_METHOD_GET_PROPPERTY.equals(type) ||
				COMMAND_TYPE_METHOD_AUTHENTICATE.equals(type)||
				(COMMAND_TYPE_METHOD_SET_PROPPERTY.equals(type) && hasControl("visible")||
						hasControl("discover"));
	}

	public ArrayList<UnifiedPropertyDevice> getDevice()
	{
		return device;
	}

	/**
	 * True if any device's control is one of the four listed names; a null list gives false.
	 */
	public boolean isAuthenticationControl()
	{
		boolean result = false;
		if(device != null)
		{
			for (UnifiedPropertyDevice d : device) {
				String control = d.getControl();
				if("discover".equals(control) || "disclist".equals(control) || "constatus".equals(control) ||"authdata1".equals(control)) {
					result = true;
					break;
				}
			}
		}

		Log.d(TAG, "isAuthenticationControl: " + result);
		return result;
	}

	public boolean isGetDeviceList()
	{
		boolean result = false;
		if(device != null)
		{
			for (UnifiedPropertyDevice d : device) {
				String control = d.getControl();
				if("devicelist".equals(control) || "roomlist".equals(control) || "roomdevicelist".equals(control) ||
						"visibleinfolist".equals(control) || "visible".equals(control)) {
									result = true;
									break;
								}
							}
		}

		return result;
	}

	public String toJSONString()
	{
		GsonBuilder builder = new GsonBuilder();
		builder.registerTypeAdapter(UnifiedPropertyCommand.class, new AuthenticateCommandJSONSerializer());
		// A type other than these three constants leaves devices to Gson's default reflective
		// serialization.
		if (COMMAND_TYPE_METHOD_GET_PROPPERTY.equals(type)) 
		{
			builder.registerTypeAdapter(UnifiedPropertyDevice.class, new UnifiedPropertyDevice.GetUnifiedPropertyDeviceJSONSerializer());
		} else if (COMMAND_TYPE_METHOD_SET_PROPPERTY.equals(type)) 
		{
			builder.registerTypeAdapter(UnifiedPropertyDevice.class, new UnifiedPropertyDevice.SetUnifiedPropertyDeviceJSONSerializer());
		} else if (COMMAND_TYPE_METHOD_AUTHENTICATE.equals(type))
		{
			builder.registerTypeAdapter(UnifiedPropertyDevice.class, new UnifiedPropertyDevice.AuthenticateDeviceJSONSerializer());
		}

		Gson gson = builder.setPrettyPrinting().create();
		return gson.toJson(this);
	}

	public void addDevice(UnifiedPropertyDevice device)
	{
		// The one-argument constructor leaves the list null, so it is created on the first add.
		if(this.device == null)
		{
			this.device = new ArrayList<UnifiedPropertyDevice>();
		}
		this.device.add(device);
	}

	public void addDevice(ArrayList<UnifiedPropertyDevice> lists) {
		// Replaces rather than appends: an existing list is cleared before the contents of lists
		// are copied in.
		if(device == null) {
			device = new ArrayList<UnifiedPropertyDevice>();
		}else{
			device.clear();
		}
		device.addAll(lists);
	}

	public boolean hasControl(String control)
	{
		// control must be non-null because equals is called on it; a device whose control is null
		// simply does not match.
		if(device != null) {
			Iterator<UnifiedPropertyDevice> iterator = device.iterator();
			while (iterator.hasNext()) {
				UnifiedPropertyDevice next = iterator.next();
				if (control.equals(next.getControl()))
					return true;
			}
		}
		return false;
	}
	
	public void setParams(HashMap<String, Object> params)
	{
		mParams = params;
	}
	
	public HashMap<String, Object> getParams()
	{
		return  mParams;
	}

	public static class AuthenticateCommandJSONSerializer implements JsonSerializer<UnifiedPropertyCommand>
	{
		@Override
		public JsonElement serialize(UnifiedPropertyCommand src, Type typeOfSrc, JsonSerializationContext context) 
		{
			JsonObject jsonObject = new JsonObject();
			
			// Only Integer, String and Boolean values become top-level properties; other values
			// are logged and dropped. The type, module and device fields are added later and
			// replace any parameter with the same key.
			HashMap<String, Object> dataMap = src.getParams();
			if(dataMap != null)
			{
				for(Map.Entry<String, Object> entry : dataMap.entrySet())
				{
					Object v = entry.getValue();
					if(v instanceof Integer)
					{
						int i = (Integer)v;
						jsonObject.addProperty(entry.getKey(), i);
					}else if(v instanceof String)
					{
						jsonObject.addProperty(entry.getKey(), (String) v);
					}else if(v instanceof Boolean)
					{
						jsonObject.addProperty(entry.getKey(), (Boolean) v);
					}else
					{
						Log.w(TAG, "serialize, wrong data type, v : " + v);
					}
				}
			}
			
			String type = src.type;
			// type is left out for authenticate commands and for commands carrying a discover,
			// logout or selectdiscovereditem control.
			if(type == null || !COMMAND_TYPE_METHOD_AUTHENTICATE.equals(type))
			{
				if(!src.hasControl("discover") && !src.hasControl("logout") &&
						!src.hasControl("selectdiscovereditem")) {
					jsonObject.addProperty("type", type);
				}
			}
			
			String mModule = src.module;
			if (mModule != null && !src.hasControl("selectdiscovereditem"))
				jsonObject.addProperty("module", mModule);
			
			ArrayList<UnifiedPropertyDevice> mDevice = src.device;
			// Serialized through the context, so the device serializer registered in toJSONString
			// applies to each element.
			if (mDevice != null)
				jsonObject.add("device", context.serialize(mDevice));
			
			return jsonObject;
		}
	
}

	@Override
	public String toString() {
		return "UnifiedPropertyCommand{" +
				"type='" + type + ", "+
				"module='" + module + ", "+
				"device=" + (device==null?null:Arrays.toString(device.toArray())) +
				'}';
	}

	public boolean needFailNoti()
	{
		// True for set and authenticate commands, and for any command with a devicelist or
		// requestscenelevels control.
		return "set_property".equals(type) || hasControl("devicelist") ||
				"authenticate".equals(type) || hasControl("requestscenelevels");
	}
}
