/*
 * Collects a node's capabilities in two asynchronous phases. Phase 0 adds a NodeCapabilities
 * result and then requests a PSU power reading; phase 1 adds PSU_POWER if that reading succeeds.
 * In-band capabilities from the node's inbandCommand are added in phase 1 only when in-band
 * address, user, password and OS type are all non-empty. The final set goes to the wrapped
 * handler.
 */
package drarenor;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

import ni.nmlib.Nm15Commands;

public class SMCNmGetNodeCapabilitiesHandler implements NodeCommEventHandler {

	NodeCommEventHandler handler;
	NodeCapabilities retCaps = new NodeCapabilities();
	/**
	 * 0 while awaiting the capability set, 1 while awaiting the PSU reading.
	 */
	int phase = 0;
	Nm15Commands nm15Commands;
	DrareNorImpl node;
	
	public SMCNmGetNodeCapabilitiesHandler(DrareNorImpl node, NodeCommEventHandler eventHandler, Nm15Commands commands) {
		handler = eventHandler;
		nm15Commands = commands;
		this.node = node;
	}
	
	@Override
	public int handleEvent(Object result, Throwable e) {
		
		// A failure in phase 0 is passed on unchanged. A failing PSU reading in phase 1 still
		// reports what was gathered, only without PSU_POWER.
		if ((e != null) || (result == null)){
			if (phase == 0) {
				//exception was thrown when running at first
				handler.handleEvent(result, e);
			} else {
				//The PSU exception thrown are treated differently from ME
				if((node.inbandAddress.length() > 0) && (node.inbandUser.length() > 0) && (node.inbandPassword.length() > 0)  && (node.inbandOsType.length() > 0)){
					retCaps.addCapabilities(node.inbandCommand.getNodeCapabilities());
				}
				handler.handleEvent(retCaps, null);
			}

			return 0;
		}
		
		switch (phase) {
		case 0:
			retCaps.addCapabilities((NodeCapabilities)result);
			
			phase++;
			nm15Commands.getIpmiInstance().getPSUPower(this);
			break;
		case 1:
			byte[] data = (byte[])result;
			// In-band capabilities only when all in-band settings are given
			if((node.inbandAddress.length() > 0) && (node.inbandUser.length() > 0) && (node.inbandPassword.length() > 0)  && (node.inbandOsType.length() > 0)){
				retCaps.addCapabilities(node.inbandCommand.getNodeCapabilities());
			}
			// The reading counts as valid only when at least three bytes come back and the first
			// is zero.
			if ((data.length >= 3) && (data[0] == 0)) {
				retCaps.addCapability(NodeCapabilityType.PSU_POWER);
				handler.handleEvent(retCaps, null);
				break;
			}

			handler.handleEvent(retCaps, null);
		}
		
		return 0;
	}

}
