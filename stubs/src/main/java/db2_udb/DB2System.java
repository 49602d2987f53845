/* Stand-in for the Control Center navigator API that loads the plug-in (the host cannot be had here). */
package db2_udb;

/** The catalog data of a UWO instance node. */
public class DB2System {
	private final String protocolParms;
	private final String userid;
	private final String password;

	public DB2System(String protocolParms, String userid, String password) {
		this.protocolParms = protocolParms;
		this.userid = userid;
		this.password = password;
	}

	public String getProtocolParms() {
		return protocolParms;
	}

	public String getUserid() {
		return userid;
	}

	public String getPassword() {
		return password;
	}
}
