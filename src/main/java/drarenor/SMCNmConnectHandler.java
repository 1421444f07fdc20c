/*
 * Runs the connection handshake for a node as a callback-driven state machine: each IPMI or Node
 * Manager call is given this handler, and handleEvent advances the state field when the reply
 * arrives. The order is connect, read the Node Manager version, read and check the system GUID,
 * disconnect, then build and connect a version-specific implementation stored into the shared
 * DrareNorImpl. Errors after connecting are held in failedException and reported only once the
 * disconnect reply arrives, so the session is closed before the caller hears of failure. The
 * external handler gets true with no error, or false with the exception.
 */
package drarenor;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailureReason;

import ni.ipmilib.utils.IpmiPayloadResponse;
import ni.nmlib.Nm15Commands;

import nm15plugin.Nm15HandlerBase;
import nm15plugin.PluginNm15Impl;

import nm20plugin.PluginNm20Impl;

import nm30plugin.PluginNm30Impl;

public class SMCNmConnectHandler extends Nm15HandlerBase {

	/**
	 * Steps in the order start and handleEvent walk them; index names the reply handleEvent
	 * expects next.
	 */
	enum state {
		IPMI_CONNECT, GET_NM_VERSION, GET_SYSTEM_GUID, IPMI_DISCONNECT, CREATE_NODE_INSTANCE
	};

	/**
	 * Set by a failing step and checked at IPMI_DISCONNECT, where a non-null value stops the node
	 * from being created.
	 */
	private Throwable failedException=null;
	private state index;
	DrareNorImpl smcNode;
	/**
	 * Marker text looked for in the upper-cased GUID string during GET_SYSTEM_GUID.
	 */
	private static String sMCmarkString = "3030314D53";


	public SMCNmConnectHandler(NodeCommEventHandler eventHandler, Nm15Commands commands, DrareNorImpl instance) {
		super(eventHandler, commands);
		this.smcNode = instance;
	}

	@Override
	public int start() {
		// The state is set before connect, because the reply arrives through handleEvent, which
		// reads it.
		index = state.IPMI_CONNECT;
		ipmiInterface.connect(this);
		return 0;
	}

	@Override
	public int handleEvent(Object result, Throwable e) {
		switch (index) {
		case IPMI_CONNECT:
			if (e == null){
				index = state.GET_NM_VERSION;
				// Either request's reply is handled under GET_NM_VERSION, which reads the version
				// byte from the additional data.
				if(nm15Commands.scanNmSdr()){
					nm15Commands.getNodeManagerVersion(this);
					break;
				}else{
					nm15Commands.getNmMEConfig(this);
					break;
				}
			}else{
				// A failed connect has no session to close, so the error goes straight out without
				// a disconnect.
				externalEventHandler.handleEvent(false, e);
				return 0;
			}
		case GET_NM_VERSION:
			if (e != null) { // No NM found
				failedException = new PluginOperationFailedException(e.getMessage());
				index = state.IPMI_DISCONNECT;
				ipmiInterface.disconnect(this);
				break;
			} else {
				IpmiPayloadResponse ipmiPayloadRes = (IpmiPayloadResponse) result;
				byte[] data = ipmiPayloadRes.getAddData();
				// The additional data must be exactly ianaIdBytesLen + 5 bytes long, and the byte
				// right after the IANA bytes is the version code.
				if (ipmiPayloadRes.getAddDataLength() == ianaIdBytesLen + 5) {
					byte nmVersionCode = data[ianaIdBytesLen];
					// The byte is signed, so 0 and any code from 0x80 up compare below 1 and are
					// rejected as not Node Manager.
					if (nmVersionCode < 1) {
						failedException = new PluginOperationFailedException(
								"This is not an Node Manager Platform.", PluginOperationFailureReason.WRONG_VERSION);
						index = state.IPMI_DISCONNECT;
						ipmiInterface.disconnect(this);
						break;
					}
					// Codes 1 to 7 map to versions 1.0 through 5.0, and any higher code, such as
					// 0x09, is treated as 5.0.
					switch (nmVersionCode) {
					case 0x01:
						nm15Commands.setNmVersion("1.0");
						break;
					case 0x02:
						nm15Commands.setNmVersion("1.5");
						break;
					case 0x03:
						nm15Commands.setNmVersion("2.0");
						break;
					case 0x04:
						nm15Commands.setNmVersion("2.5");
						break;
					case 0x05:
						nm15Commands.setNmVersion("3.0");
						break;
					case 0x06:
						nm15Commands.setNmVersion("4.0");
						break;
					case 0x07:
						nm15Commands.setNmVersion("5.0");
						break;
					default:
						nm15Commands.setNmVersion("5.0");
						break;
					}
					index = state.GET_SYSTEM_GUID;
					ipmiInterface.getSystemGuid(this);
					break;
				} else {
					debugPrint(ipmiPayloadRes.toString());
					debugPrint("Additional data result unexpected!");
					failedException = new PluginOperationFailedException("Additional data result unexpected!");
					index = state.IPMI_DISCONNECT;
					ipmiInterface.disconnect(this);//now need to disconnect
					break;
				} 
			}
		case GET_SYSTEM_GUID:
			String systemGuid;
			if (e == null) {
				if (result == null)
				{
					failedException = new PluginOperationFailedException("Fail to found manufacturer name");
					index = state.IPMI_DISCONNECT;
					ipmiInterface.disconnect(this);
					break;
				}
				systemGuid = (String) result;
				// The check passes if the marker starts at character index 2 of the upper-cased
				// GUID, or if the manufacturer ID is 10876 or 47488. Otherwise the mismatch is
				// recorded with both values.
				if (systemGuid.isEmpty())
				{
					failedException = new PluginOperationFailedException("Manufacturer name is empty");
				}else if(systemGuid.toUpperCase().indexOf(sMCmarkString) == 2 || ipmiInterface.getManufacturerId() == 10876 || ipmiInterface.getManufacturerId() == 47488){
					// Recognised as a Supermicro platform, nothing to report.
				}
				else
				{
					failedException = new PluginOperationFailedException("It's not a Supermicro platform. The systemGuid is "+systemGuid+", its manufacturer ID is "+ipmiInterface.getManufacturerId());
				}
			} else {
				failedException = new PluginOperationFailedException(e.getMessage());
			}
			// Every outcome of the GUID step disconnects; success or failure is decided when the
			// disconnect reply arrives.
			index = state.IPMI_DISCONNECT;
			ipmiInterface.disconnect(this);//now need to disconnect
			break;
		case IPMI_DISCONNECT:
			if (e == null && failedException == null) {
				String version = nm15Commands.getNmVersion();
				// Versions 1.0 and 1.5 get the 1.5 implementation, and 2.0 and 2.5 get the 2.0
				// one. Every other version, 3.0 through 5.0, gets the 3.0 one. nmCommands is
				// switched to the chosen implementation's commands.
				if (version.equals("1.0") || version.equals("1.5")) {
					PluginNm15Impl nmNode = new PluginNm15Impl();
					smcNode.nmNode = nmNode;
					smcNode.nmCommands = nmNode.nmCommands;
				} else if(version.equals("2.0") || version.equals("2.5")) {
					PluginNm20Impl nmNode = new PluginNm20Impl();
					smcNode.nmNode = nmNode;
					smcNode.nmCommands = nmNode.nmCommands;
				}else {
					PluginNm30Impl nmNode = new PluginNm30Impl();
					smcNode.nmNode = nmNode;
					smcNode.nmCommands = nmNode.nmCommands;
				}
				try {
					// The state is set before connect so that the versioned node's reply lands in
					// CREATE_NODE_INSTANCE, with this handler as its callback.
					index = state.CREATE_NODE_INSTANCE;
					smcNode.nmNode.setNodeProperties(smcNode.nodeProperties);
					smcNode.nmNode.connect(this);
					break;
				}
				catch (Exception e1) {
					failedException = new PluginOperationFailedException(e1.getMessage());
					externalEventHandler.handleEvent(false, failedException);
					break;
				}
			}
			else{
				// An error recorded in an earlier step takes precedence over one from the
				// disconnect itself.
				if (failedException == null) {
					failedException = new PluginOperationFailedException(e.getMessage());
				}
				externalEventHandler.handleEvent(false, failedException);
				break;

			}

		case CREATE_NODE_INSTANCE:
			if (e == null) {
				// Connection is okay
				externalEventHandler.handleEvent(true, null);
			} else {
				failedException = new PluginOperationFailedException(e.getMessage());
				externalEventHandler.handleEvent(false, failedException);
			}
			break;
		default:
			break;
		}

		return 0;
	}
}
