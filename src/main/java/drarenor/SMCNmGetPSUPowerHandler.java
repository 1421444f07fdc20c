/*
 * Reads power-supply input power through the IPMI instance and reports it as
 * InstantaneousPowerData to the external handler, or reports null with an exception on failure.
 * start issues the request with this object as callback, and handleEvent receives the reply.
 */
package drarenor;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ipmilib.utils.ByteArrayUtil;
import ni.nmlib.Nm15Commands;

import nm15plugin.Nm15HandlerBase;

public class SMCNmGetPSUPowerHandler extends Nm15HandlerBase  {
	private Nm15Commands nmCommands;
	
	public SMCNmGetPSUPowerHandler(NodeCommEventHandler eventHandler, Nm15Commands commands) {
		super(eventHandler, commands);
		nmCommands = commands;
	}

	@Override
	public int start() {
		nmCommands.getIpmiInstance().getPSUPower(this);
		return 0;
	}
	
	@Override
	public int handleEvent(Object result, Throwable e) {	
		if (e != null) {
			PluginLogger.error("Fail to get PSU Power", e);
			externalEventHandler.handleEvent(null, e);
			return 0;
		}
		
		byte[] data = (byte[])result;
		// A valid reply has at least three bytes with a zero first byte, and bytes 1 and 2 hold
		// the value low byte first. For example, {0, 0x2C, 0x01} gives 0x012C = 300.
		if ((data.length >= 3) && (data[0] == 0)) {
			
			InstantaneousPowerData instantPower = new InstantaneousPowerData();
	
			instantPower.data = ByteArrayUtil.int2FromByteArrayLsbFirst(data, 1);
			externalEventHandler.handleEvent(instantPower, null);
			return 0;
		}
		
		// Any other reply is logged as text and reported as a failure with a null result.
		PluginLogger.error("Return data error:"+new String(data));
		externalEventHandler.handleEvent(null, new PluginOperationFailedException("return data error for PSU power reading"));
		
		return 0;
	}

}
