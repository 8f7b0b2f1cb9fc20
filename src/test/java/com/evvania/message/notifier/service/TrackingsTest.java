package com.evvania.message.notifier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvania.message.notifier.Fixture;

import java.net.InetSocketAddress;
import java.net.Proxy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.VendorServer;

public class TrackingsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void connectDirectly() {
        System.clearProperty("proxy.option");
    }

    @Test
    public void usageEventCarriesTheStoredEmailAndTheRunningVersion() throws Exception {
        VendorServer server = Fixture.start(tmp.getRoot(), "7.0.0", "me@example.com");
        new Trackings().trackExploreEnterprisePlans();
        // Waits for the event to arrive before the assertion reads the first one.
        Fixture.await(server, "exploreEnterprisePlans", 1);
        assertEquals("{\"userId\":\"me@example.com\",\"event\":\"Katalon Studio Used\",\"properties\":"
                + "{\"action\":\"exploreEnterprisePlans\",\"ks_version\":\"6.3.3\"}}", server.events.get(0));
    }

    @Test
    public void usageEventWithoutEmailIsAnonymous() throws Exception {
        VendorServer server = Fixture.start(tmp.getRoot(), "7.0.0", null);
        new Trackings().trackRetiringDialogOpened();
        Fixture.await(server, "retiringDialogOpened", 1);
        // With no app.properties stored, the user id falls back to anonymous.
        assertTrue(server.events.get(0).startsWith("{\"userId\":\"anonymous\""));
    }

    @Test
    public void proxyFollowsTheHostsProxyPreferences() throws Exception {
        Trackings trackings = new Trackings();
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 3128);
        System.setProperty("proxy.address", "127.0.0.1");
        System.setProperty("proxy.port", "3128");
        // Under USE_SYSTEM the type name is matched exactly: SOCKS gives a SOCKS proxy and HTTPS
        // an HTTP one, while lower-case socks matches nothing and gives NO_PROXY.
        System.setProperty("proxy.option", "USE_SYSTEM");
        System.setProperty("proxy.type", "SOCKS");
        assertEquals(new Proxy(Proxy.Type.SOCKS, address), trackings.getProxy());
        System.setProperty("proxy.type", "HTTPS");
        assertEquals(new Proxy(Proxy.Type.HTTP, address), trackings.getProxy());
        System.setProperty("proxy.type", "socks");
        assertEquals(Proxy.NO_PROXY, trackings.getProxy());
        // Any other option takes the application's own proxy, which reads other types as HTTP.
        System.setProperty("proxy.option", "MANUAL_CONFIG");
        assertEquals(new Proxy(Proxy.Type.HTTP, address), trackings.getProxy());
    }
}
