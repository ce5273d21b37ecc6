package newhotel.waitress.main;

import static org.junit.Assert.*;

import org.junit.Test;

public class SmokeTest extends WaiterTestCase {
	@Test
	public void login() {
		SaloonsActivity s = loginToBar();
		assertNotNull(s);
		System.out.println("cashiers " + app.manager.GetAllCashiers().size());
	}
}
