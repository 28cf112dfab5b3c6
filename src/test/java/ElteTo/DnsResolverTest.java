/*
 * Runs `DnsResolver` against a `DnsZoneServer` started once for the class. The tests cover A,
 * AAAA, MX and TXT lookups over UDP, a TCP retry after a truncated UDP answer, reverse lookups,
 * DNS over HTTPS in each method, and properties read and set through `config`. `Results` records
 * every reported result or error as a line of text, so tests can check codes by the order of
 * calls. A separate test checks how `HandlerResolver` picks a handler by type, path and id.
 */
package ElteTo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DnsResolverTest {

	/**
	 * Shared by every test, started in `start` and closed in `stop`.
	 */
	static DnsZoneServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new DnsZoneServer("test. SOA ns.test. admin.test. 7 3600 600 86400 300", "t.test. A 127.0.0.5",
				"t.test. AAAA ::5", "t.test. MX 10 mail.test.", "t.test. TXT \"hello world\"",
				"5.0.0.127.in-addr.arpa. PTR t.test.",
				"1.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.0.ip6.arpa. PTR localhost.test.");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	/** Collects the results the resolver reports. */
	static class Results implements DnsEventListener {
		final List<String> results = new ArrayList<>();

		/**
		 * Each result is recorded as "domain code description", in call order.
		 */
		public void onResult(int requestId, String domain, int errorCode, String description, boolean authoritative) {
			results.add(domain + " " + errorCode + " " + description);
		}
		public void onError(int errorCode, String description) {
			results.add("error " + errorCode);
		}
		public void onEvent(int level, String message, String eventType) {
		}
		public void onHeader(String host, int port, String header) {
		}
		public void onBody(String host, int port, byte[] body, String description, String encoding, String charset, boolean[] flags) {
		}
	}

	static DnsResolver resolver(Results results, int port) {
		DnsResolver dns = new DnsResolver(results, new Object());
		dns.setServer("127.0.0.1:" + port);
		dns.setTimeout(5);
		return dns;
	}

	/**
	 * Formats the first record as its name and TTL followed by key=value for each field, selecting
	 * each field by index before reading it.
	 */
	static String first(DnsResolver dns) {
		DnsRecord r = (DnsRecord) dns.getRecords().get(0);
		StringBuilder sb = new StringBuilder(r.getName() + " " + r.getTtl());
		for (int i = 0; i < r.getCount(); i++) {
			r.select(i);
			sb.append(" ").append(r.getKey()).append("=").append(r.getValue());
		}
		return sb.toString();
	}

	@Test
	void looksUpRecordsOverUdp() {
		Results results = new Results();
		DnsResolver dns = resolver(results, server.udpPort());
		long t0 = System.currentTimeMillis();
		dns.resolve("t.test");
		assertTrue(System.currentTimeMillis() - t0 < 4000, "a good answer ends the wait");
		assertEquals("t.test 300 IP=127.0.0.5", first(dns));
		assertTrue(java.lang.reflect.Modifier.isPublic(dns.getRecords().get(0).getClass().getModifiers()), "a caller outside the package reads the records");
		// Standard DNS type codes: 28 is AAAA, 15 is MX, 16 is TXT and 1 is A.
		dns.setQueryType(28);
		dns.resolve("t.test");
		assertEquals("t.test 300 IP=0:0:0:0:0:0:0:5", first(dns));
		dns.setQueryType(15);
		dns.resolve("t.test");
		assertEquals("t.test 300 Preference=10 MailExchange=mail.test", first(dns));
		dns.setQueryType(16);
		dns.resolve("t.test");
		assertEquals("t.test 300 Text=hello world", first(dns));
		dns.setQueryType(1);
		dns.resolve("nothing.test");
		// Each `resolve` reports one result, so index 4 is the fifth call. Code 3 is the DNS
		// name-error rcode, and a failed lookup leaves no records.
		assertEquals("t.test 0 ", results.results.get(0));
		assertEquals("nothing.test 3 Name error", results.results.get(4));
		assertTrue(dns.getRecords().isEmpty());
		// Labels of 60, 60 and 20 characters stay under the 63-byte label limit, so the
		// 147-character name is sent and gets a plain name error.
		String longName = "a".repeat(60) + "." + "b".repeat(60) + "." + "c".repeat(20) + ".test";
		dns.resolve(longName);
		assertEquals(longName + " 3 Name error", results.results.get(5));
	}

	@Test
	void truncatedAnswersAreRetriedOverTcp() throws Exception {
		try (DnsZoneServer tcpOnly = new DnsZoneServer("test. SOA ns.test. admin.test. 7 3600 600 86400 300", "t.test. A 127.0.0.5")) {
			// Every UDP answer comes back truncated, so only TCP can deliver records.
			tcpOnly.truncateUdp = true;
			Results results = new Results();
			DnsResolver dns = resolver(results, tcpOnly.udpPort());
			dns.config("ConnectionMode=0");
			dns.resolve("t.test");
			assertEquals("t.test 300 IP=127.0.0.5", first(dns));
			// In mode 0, one UDP query is followed by exactly one TCP retry, and the cleared
			// truncation flag shows the TCP answer was used.
			assertEquals(1, tcpOnly.udpQueries.get());
			assertEquals(1, tcpOnly.tcpQueries.get());
			assertEquals("false", dns.config("ResponseTruncated"));
			// a reverse lookup is retried with its arpa name
			dns.setQueryType(100);
			// This zone has no PTR records, so the arpa name gets a name error, but only after a
			// second TCP query.
			dns.resolve("127.0.0.5");
			assertEquals(2, tcpOnly.tcpQueries.get());
			assertEquals(1, results.results.stream().filter(r -> r.startsWith("5.0.0.127.in-addr.arpa 3")).count());

			// Mode 2 adds one more UDP and one more TCP query, as the counts below show.
			dns.config("ConnectionMode=2");
			dns.setQueryType(1);
			dns.resolve("t.test");
			assertEquals("t.test 300 IP=127.0.0.5", first(dns));
			assertEquals(2, tcpOnly.udpQueries.get());
			assertEquals(3, tcpOnly.tcpQueries.get());
		}
	}

	@Test
	void reverseLookupsAskForArpaNames() {
		Results results = new Results();
		DnsResolver dns = resolver(results, server.udpPort());
		// Type 100 makes `resolve` treat its input as an address. `getDomain` then gives the arpa
		// name actually queried, and ::1 is turned into its ip6.arpa nibble name.
		dns.setQueryType(100);
		dns.resolve("127.0.0.5");
		assertEquals("5.0.0.127.in-addr.arpa", dns.getDomain());
		assertEquals("5.0.0.127.in-addr.arpa 300 DomainName=t.test", first(dns));
		dns.resolve("::1");
		assertEquals("localhost.test", ((DnsRecord) dns.getRecords().get(0)).getValue());
	}

	@Test
	void dnsOverHttpsInEachMethod() throws Exception {
		// `startHttps` also makes the JVM's default TLS context trust its certificate, so the
		// resolver can connect.
		String url = server.startHttps();
		for (int method = 0; method < 3; method++) {
			Results results = new Results();
			DnsResolver dns = resolver(results, server.udpPort());
			dns.setProtocolMode(3);
			dns.setServer(url);
			// Methods 0, 1 and 2 each reach the server's handler through a different request form,
			// and every one must give the same answer.
			dns.config("DoHMethod=" + method);
			dns.resolve("t.test");
			assertEquals("t.test 300 IP=127.0.0.5", first(dns), "method " + method);
			dns.setQueryType(100);
			dns.resolve("127.0.0.5");
			assertEquals("t.test", ((DnsRecord) dns.getRecords().get(0)).getValue(), "method " + method);
		}
		Results results = new Results();
		DnsResolver json = resolver(results, server.udpPort());
		json.setProtocolMode(3);
		json.setServer(url);
		json.config("DoHMethod=2");
		json.config("DNSProtocolLog=true");
		json.resolve("none.test");
		// The name error carries the zone's SOA in the authority section, which the protocol log
		// shows.
		assertTrue(json.config("DNSProtocolLog").contains("AUTHORITY RECORDS"));
	}

	@Test
	void settingsGoThroughThePropertyHook() {
		DnsResolver dns = resolver(new Results(), server.udpPort());
		// The default mode is "1". `config` with "name=value" sets a property and with a bare name
		// reads it back, even for names it does not otherwise use, such as Other.
		assertEquals("1", dns.config("ConnectionMode"));
		dns.config("ConnectionMode=0");
		assertEquals("0", dns.config("ConnectionMode"));
		dns.config("DoHMethod=1");
		assertEquals(1, dns.getDohMethod());
		dns.config("DNSProtocolLog=true");
		dns.resolve("t.test");
		assertTrue(dns.config("DNSProtocolLog").contains("Got answer:"));
		assertEquals("false", dns.config("ResponseTruncated"));
		dns.config("Other=x");
		assertEquals("x", dns.config("Other"));
	}

	@Test
	void handlerResolverFindsTheConfiguredHandler() throws Exception {
		HandlerTable docs = new HandlerTable();
		FieldInfo byPath = new FieldInfo("archive", "/a");
		FieldInfo byId = new FieldInfo("loader", "7");
		// One row matches by path and the other by id.
		docs.addRow(null, "/docs/a", byPath);
		docs.addRow("7", null, byId);
		Hashtable<String, HandlerTable> handlers = new Hashtable<>();
		handlers.put("document", docs);
		HandlerResolver resolver = new HandlerResolver(new ResolverConfig(), new UserInfo("u"), new ObjectType("Document"), handlers);
		// The type "DOCUMENT" still finds the table keyed "document", and when both path and id
		// match, the path row wins.
		assertSame(byPath, resolver.resolve(new ObjectRef(new ObjectType("DOCUMENT"), "/docs/a", "7")));
		// With no type on the reference, the resolver's own type (Document) selects the table.
		assertSame(byId, resolver.resolve(new ObjectRef(null, null, "7")));
		// No table exists for binder, and no row matches /none, so both lookups give null.
		assertNull(resolver.resolve(new ObjectRef(new ObjectType("binder"), null, "7")));
		assertNull(resolver.resolve(new ObjectRef(null, "/none", null)));
	}
}
