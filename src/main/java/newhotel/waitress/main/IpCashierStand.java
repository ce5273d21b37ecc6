/*
 * Holds one list row: a cashier server's address and port plus one cashier and stand pair.
 */
package newhotel.waitress.main;

class IpCashierStand {
	public String ip;
	public NameIdPair cashier;
	public NameIdPair stand;
	public int port;
	
	public IpCashierStand(String ipP, int portP, NameIdPair cashierP, NameIdPair standP){
		ip = ipP;
		cashier = cashierP;
		stand = standP;
		port = portP;
	}
	
	@Override
	public String toString() {
		return cashier.name + " : " + stand.name;
	}
}
