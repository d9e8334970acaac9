/*
 * Exercises ServerRepository on a fresh instance per test. Servers are added with an id,
 * getServers filters them by ConnectionType, and removeServer deletes by id. A repeated id is
 * added to check that it does not create a second entry.
 */
package com.bellarex.droidjoy.database;

import static org.junit.Assert.assertEquals;

import com.bellarex.droidjoy.device.RemoteDevice;
import com.bellarex.droidjoy.enumeration.ConnectionType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.bellarex.droidjoy.TestSupport;
import java.util.List;

/**
 * Saved servers: stored by id, listed by connection type, removed by id.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerRepositoryTest {
	private ServerRepository repository;

	@Before
	public void setUp() throws Exception {
		// The singleton keeps the first test's context; each test gets its own.
		TestSupport.resetSingletons();
		repository = ServerRepository.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void addListByTypeAndRemove() {
		repository.addServer(new RemoteDevice("w1", "Desk", "192.168.0.2", ConnectionType.WiFi));
		repository.addServer(new RemoteDevice("w2", "Laptop", "192.168.0.3", ConnectionType.WiFi));
		repository.addServer(new RemoteDevice("b1", "PC", "00:11:22:33:44:55", ConnectionType.BLUETOOTH));
		// A second server with an id already stored is not added.
		repository.addServer(new RemoteDevice("w1", "Other", "192.168.0.9", ConnectionType.WiFi));

		// The WiFi count is two, not three: the repeated w1 was not stored, and the Bluetooth
		// entry is counted separately.
		assertEquals(2, repository.getServers(ConnectionType.WiFi).size());
		List<RemoteDevice> bluetooth = repository.getServers(ConnectionType.BLUETOOTH);
		assertEquals(1, bluetooth.size());
		assertEquals("b1", bluetooth.get(0).getId());
		assertEquals("PC", bluetooth.get(0).getName());
		assertEquals("00:11:22:33:44:55", bluetooth.get(0).getAddress());

		// Removing w1 leaves only Laptop, so neither the first w1 nor the repeated one remains.
		repository.removeServer("w1");
		List<RemoteDevice> wifi = repository.getServers(ConnectionType.WiFi);
		assertEquals(1, wifi.size());
		assertEquals("Laptop", wifi.get(0).getName());
		assertEquals(ConnectionType.WiFi, wifi.get(0).getConnectionType());
	}
}
