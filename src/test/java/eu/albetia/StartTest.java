package eu.albetia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import eu.albetia.activities.logon.LoginActivity;

public class StartTest extends AppTest {

	@Test
	public void withNothingStoredHomeOpensLogin() {
		AlbetiaHome home = start(AlbetiaHome.class);
		assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
	}
}
