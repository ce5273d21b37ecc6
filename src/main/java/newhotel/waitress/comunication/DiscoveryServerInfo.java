package newhotel.waitress.comunication;

/**
 * One discovery reply: the sender's address and the text it sent.
 */
public class DiscoveryServerInfo {
	public String ip;
	public String data;

	public DiscoveryServerInfo(String ip, String data) {
		this.ip = ip;
		this.data = data;
	}
}
