/*
 * Tests the RADE service that RadeBuilderImpl builds from settings files written into a temporary
 * folder. Each farm server is an in-process HttpServer on a free loopback port. Each farm server
 * decodes the posted request, records "address RequestKind" in received, and answers with the
 * matching Response type carrying a chosen ErrorId. Requests are built by reflection and filled
 * with "v1", then marshalled and passed to parseRadeRequests. The reply is decoded to check its
 * type and ErrorId. Log output of the DiagnosticLogger logger is captured through a handler that
 * service() attaches and stop() removes.
 */
package com.pelvaro.wing.radeimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.pelvaro.wing.DiagnosticLogger;
import com.pelvaro.wing.StaticEnvironmentAdaptorImpl;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.ConfigurationException;
import com.pelvaro.wing.rade.RadeService;
import com.pelvaro.xml.RadeProtocol.RadeProtocolMarshaller;
import com.pelvaro.xml.rt.XmlMessage;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The service as the start builds it, through the settings loader, against farms played by HTTP
 * servers in the test.
 */
public class RadeServiceTest {
    /**
     * Gives each test a fresh root folder, under which service() writes Config/Rade.conf and the
     * rules file.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Holds every server that farm() starts, so that stop() can shut them all down after each
     * test.
     */
    private final List<HttpServer> servers = new ArrayList<>();
    /**
     * Farm handlers add entries on server threads while the test thread reads the list, so access
     * is synchronized.
     */
    private final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /**
     * Receives the formatted log records of the handler below; tests call handler.flush() before
     * reading it because StreamHandler buffers.
     */
    private final ByteArrayOutputStream logged = new ByteArrayOutputStream();
    private final Logger logger = Logger.getLogger(DiagnosticLogger.class.getName());
    private final Handler handler = new StreamHandler(logged, new SimpleFormatter());

    @After
    public void stop() {
        // A delay of 0 closes each server at once, without waiting for exchanges in progress.
        servers.forEach(s -> s.stop(0));
        logger.removeHandler(handler);
        // Clears the trace property that failsOverAndBypassesFailedServers sets, so tracing does
        // not carry over into later tests.
        System.clearProperty("trace");
    }

    /** A farm server answering RequestX with ResponseX, carrying errorId unless null. */
    private String farm(String errorId) throws IOException {
        // Port 0 lets the system choose a free port; the chosen port is read back on the next line
        // to build the address handed to the settings.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String address = "localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            XmlMessage request = new RadeProtocolMarshaller().MessageDataReceived(exchange.getRequestBody().readAllBytes());
            received.add(address + " " + request.getClass().getSimpleName());
            // Maps the request class to its reply class by name, for example RequestKeepAlive to
            // ResponseKeepAlive.
            XmlMessage response = message(request.getClass().getSimpleName().replace("Request", "Response"));
            // With a null errorId the field stays unset, and assertAnswer then reads ErrorId back
            // as null, meaning success.
            response.setField("ErrorId", errorId);
            byte[] reply = new RadeProtocolMarshaller(1, 0).MarshallMessageUTF8(response).getBytes("UTF-8");
            // Sends status 200 with the exact reply length before writing the body.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        servers.add(server);
        return address;
    }

    /**
     * Binds a free port and closes it again when the try block ends, so the returned address
     * normally has no listener and connections to it are refused.
     */
    private static String closedAddress() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "localhost:" + socket.getLocalPort();
        }
    }

    /**
     * Builds the service the way the start does: settings are read through Configuration.load from
     * the temporary root. NetworkTimeoutMillis=2000 is always prepended to the given settings.
     */
    private RadeService service(String conf, String rules) throws Exception {
        File config = new File(folder.getRoot(), "Config");
        config.mkdirs();
        Files.write(new File(config, "Rade.conf").toPath(), ("NetworkTimeoutMillis=2000\n" + conf).getBytes("UTF-8"));
        File rulesFile = new File(config, "RadeValidationRules.conf");
        // Removes any rules file left by an earlier call in the same test, so that a null rules
        // argument really means no file.
        rulesFile.delete();
        if (rules != null) {
            Files.write(rulesFile.toPath(), rules.getBytes("UTF-8"));
        }
        StaticEnvironmentAdaptorImpl env = new StaticEnvironmentAdaptorImpl(folder.getRoot().getPath());
        logger.addHandler(handler);
        return new RadeBuilderImpl().createService(Configuration.load(env), env);
    }

    /**
     * Returns null when the package has no class of that name; fill relies on this to tell nested
     * message fields apart from plain text fields.
     */
    private static XmlMessage message(String type) {
        try {
            return (XmlMessage)Class.forName("com.pelvaro.xml.RadeProtocol." + type).newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** A request of the kind with every field, nested ones too, set to "v1". */
    private static XmlMessage request(String kind, String routing) {
        XmlMessage msg = message("Request" + kind);
        fill(msg);
        // Set after fill so the routing string replaces the filler value.
        msg.setField("Routing", routing);
        return msg;
    }

    /**
     * Recurses into every tag that names a message class. For RequestResetSession, the tag UserId
     * becomes a UserId message whose UserName is "v1". A tag with no class of its name gets "v1"
     * directly.
     */
    private static void fill(XmlMessage msg) {
        for (String tag : msg.getXmlTag()) {
            XmlMessage nested = message(tag);
            if (nested != null) {
                fill(nested);
            }
            msg.setField(tag, nested != null ? nested : "v1");
        }
    }

    /**
     * Accepts either a message, which is marshalled with version 1.0, or a raw string, which is
     * sent as it is. Decodes the service's string reply, then checks its class name and its
     * ErrorId, where null means success.
     */
    private static void assertAnswer(RadeService service, Object request, String type, String errorId) throws Exception {
        String data = request instanceof XmlMessage
            ? new RadeProtocolMarshaller(1, 0).MarshallMessageUTF8((XmlMessage)request) : (String)request;
        XmlMessage answer = new RadeProtocolMarshaller().MessageDataReceived(service.parseRadeRequests(data).getBytes("UTF-8"));
        assertEquals(type, answer.getClass().getSimpleName());
        assertEquals(errorId, answer.getObjectField("ErrorId"));
    }

    /**
     * Sends each of the nine request kinds once to a farm with one server; every kind must reach
     * that server and come back as the matching response without an ErrorId.
     */
    @Test
    public void relaysEveryRequestKindToTheRoutedFarm() throws Exception {
        String farm1 = farm(null);
        RadeService service = service("Farms=Farm1\nFarm1.Servers=" + farm1, null);
        List<String> kinds = Arrays.asList("AppClosed", "AppStarted", "AppStartFailed", "PreLaunchError", "License",
                                           "NewHost", "KeepAlive", "RenewLicense", "ResetSession");
        for (String kind : kinds) {
            assertAnswer(service, request(kind, "WIFarm:Farm1"), "Response" + kind, null);
            assertEquals(farm1 + " Request" + kind, received.get(received.size() - 1));
        }
        // One received entry per request shows that no request was sent twice.
        assertEquals(kinds.size(), received.size());
    }

    /**
     * Turns on validation with rules requiring ClientId and InName to match v[0-9]; the filler
     * "v1" passes. The test expects parse-error for each of these: text that is not XML, a missing
     * SessionId, a missing nested InName or UserName, a ClientId of "client 7" and an InName of
     * "word".
     */
    @Test
    public void refusesBadRequestsWithParseError() throws Exception {
        RadeService service = service("AdvancedRadeRequestValidation=true\nFarms=Farm1\nFarm1.Servers=" + farm(null),
                                      "ClientId=v[0-9]\nInName=v[0-9]\n");
        // Input that cannot be decoded gets the generic ResponseError rather than a kind-specific
        // reply.
        assertAnswer(service, "not xml", "ResponseError", "parse-error");
        XmlMessage msg = request("KeepAlive", "WIFarm:Farm1");
        msg.setField("SessionId", null);
        assertAnswer(service, msg, "ResponseKeepAlive", "parse-error");
        msg = request("AppStartFailed", "WIFarm:Farm1");
        ((XmlMessage)msg.getObjectField("AppInfo")).setField("InName", null);
        assertAnswer(service, msg, "ResponseAppStartFailed", "parse-error");
        msg = request("ResetSession", "WIFarm:Farm1");
        ((XmlMessage)msg.getObjectField("UserId")).setField("UserName", null);
        assertAnswer(service, msg, "ResponseResetSession", "parse-error");
        msg = request("NewHost", "WIFarm:Farm1");
        msg.setField("ClientId", "client 7");
        assertAnswer(service, msg, "ResponseNewHost", "parse-error");
        msg = request("AppClosed", "WIFarm:Farm1");
        ((XmlMessage)msg.getObjectField("AppInfo")).setField("InName", "word");
        assertAnswer(service, msg, "ResponseAppClosed", "parse-error");
        // No refused request may reach a farm server.
        assertEquals(Collections.emptyList(), received);
    }

    /**
     * Routing holds comma-separated name:value entries, and only the WIFarm entry selects the
     * farm. Cases traced: an entry after another one routes to Farm2; an unknown farm, no WIFarm
     * entry, or Farm3 (listed but given no servers) gives no-route; the malformed entry ":" gives
     * parse-error.
     */
    @Test
    public void routesByTheWIFarmEntry() throws Exception {
        String farm2 = farm(null);
        RadeService service = service("Farms=Farm1,Farm2,Farm3\nFarm1.Servers=" + farm(null)
                                      + "\nFarm2.Servers=" + farm2, null);
        assertAnswer(service, request("NewHost", "Zone:A, WIFarm:Farm2"), "ResponseNewHost", null);
        assertAnswer(service, request("NewHost", "WIFarm:Nowhere"), "ResponseNewHost", "no-route");
        assertAnswer(service, request("NewHost", "Zone:A"), "ResponseNewHost", "no-route");
        assertAnswer(service, request("NewHost", "WIFarm:Farm3"), "ResponseNewHost", "no-route");
        assertAnswer(service, request("NewHost", ":,WIFarm:Farm2"), "ResponseNewHost", "parse-error");
        // Only the request routed to Farm2 may arrive anywhere.
        assertEquals(Arrays.asList(farm2 + " RequestNewHost"), received);
    }

    /**
     * Servers are tried in the order closed, unavailable, ok. The first request fails to connect
     * to closed, gets service-unavailable from unavailable and succeeds at ok. With
     * BypassSeconds=60, the second request skips both failed servers and goes straight to ok,
     * giving three received entries in all.
     */
    @Test
    public void failsOverAndBypassesFailedServers() throws Exception {
        String closed = closedAddress();
        String unavailable = farm("service-unavailable");
        String ok = farm(null);
        RadeService service = service("Farms=Farm1\nFarm1.BypassSeconds=60\nFarm1.Servers="
                                      + closed + "," + unavailable + "," + ok, null);
        System.setProperty("trace", "Launch");
        PrintStream err = System.err;
        ByteArrayOutputStream traced = new ByteArrayOutputStream();
        // Captures standard error so that the trace output for Launch can be searched; the
        // original stream is restored in finally even if an assertion fails.
        System.setErr(new PrintStream(traced, true));
        try {
            assertAnswer(service, request("AppStarted", "WIFarm:Farm1"), "ResponseAppStarted", null);
            assertAnswer(service, request("AppStarted", "WIFarm:Farm1"), "ResponseAppStarted", null);
        } finally {
            System.setErr(err);
        }
        assertEquals(Arrays.asList(unavailable + " RequestAppStarted", ok + " RequestAppStarted",
                                   ok + " RequestAppStarted"), received);
        handler.flush();
        // Both failed servers must be logged, closed before unavailable.
        assertTrue(logged.toString(), logged.toString().matches("(?s).*ERROR: XML service failed: " + closed
            + ".*ERROR: XML service failed: " + unavailable + ".*"));
        assertTrue(traced.toString().contains("WireException"));
    }

    /**
     * When every server of the farm fails to connect, the reply carries service-unavailable and
     * one farm-wide error is logged.
     */
    @Test
    public void answersServiceUnavailableWhenNoServerIsLeft() throws Exception {
        RadeService service = service("Farms=Farm1\nFarm1.Servers=" + closedAddress() + "," + closedAddress(), null);
        assertAnswer(service, request("AppStarted", "WIFarm:Farm1"), "ResponseAppStarted", "service-unavailable");
        handler.flush();
        assertTrue(logged.toString(), logged.toString().contains("ERROR: All XML services of farm Farm1 failed."));
    }

    /**
     * With LoadBalance=true and two servers, each request starts one server further on: first,
     * second, then first again.
     */
    @Test
    public void loadBalancingStartsEachRequestOneFurther() throws Exception {
        String first = farm(null);
        String second = farm(null);
        RadeService service = service("Farms=Farm1\nFarm1.LoadBalance=true\nFarm1.Servers=" + first + "," + second, null);
        for (int i = 0; i < 3; i++) {
            assertAnswer(service, request("KeepAlive", "WIFarm:Farm1"), "ResponseKeepAlive", null);
        }
        assertEquals(Arrays.asList(first + " RequestKeepAlive", second + " RequestKeepAlive",
                                   first + " RequestKeepAlive"), received);
    }

    /**
     * Each faulty setting must be refused with its exact message. The second case turns on
     * validation while service() deletes the rules file, so the file cannot be read.
     */
    @Test
    public void refusesFaultySettings() throws Exception {
        assertRefused("Farms=", null, "No farms are configured for the RADE service.");
        String validated = "AdvancedRadeRequestValidation=true\nFarms=Farm1\nFarm1.Servers=localhost:1\n";
        assertRefused(validated, null,
                      "The RADE request validation rules file Config/RadeValidationRules.conf could not be read.");
        // Counts this process's open file descriptors through /proc/self/fd, so that reading a
        // rules file with an invalid pattern must not leave a descriptor open.
        int open = new File("/proc/self/fd").list().length;
        assertRefused(validated, "ClientId=[", "The RADE request validation rules file holds an invalid rule.");
        assertEquals("open files", open, new File("/proc/self/fd").list().length);
        assertRefused("Farms=Farm1\nFarm1.Servers=", null, "Farm Farm1 has an invalid server list or bypass time.");
    }

    /**
     * fail raises an AssertionError, which the ConfigurationException catch does not swallow, so
     * an accepted setting fails the test.
     */
    private void assertRefused(String conf, String rules, String message) throws Exception {
        try {
            service(conf, rules);
            fail("accepted " + conf);
        } catch (ConfigurationException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
