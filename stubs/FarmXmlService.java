// Stand-in for one XML service of a farm: the farms' servers are another product's and can't be
// had here. It answers each RADE request with the matching response type and no ErrorId; licence
// requests are always refused, and in unavailable mode every reply carries service-unavailable.
// Run: java -cp target/classes stubs/FarmXmlService.java PORT [unavailable]

import com.pelvaro.xml.RadeProtocol.RadeProtocolMarshaller;
import com.pelvaro.xml.rt.XmlMessage;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class FarmXmlService {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        boolean unavailable = args.length > 1 && "unavailable".equals(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            XmlMessage request = new RadeProtocolMarshaller().MessageDataReceived(exchange.getRequestBody().readAllBytes());
            String kind = request == null ? "unreadable" : request.getClass().getSimpleName();
            byte[] reply = new byte[0];
            int status = 400;
            if (kind.startsWith("Request")) {
                try {
                    XmlMessage response = (XmlMessage) Class.forName("com.pelvaro.xml.RadeProtocol.Response"
                        + kind.substring("Request".length())).getDeclaredConstructor().newInstance();
                    if (unavailable) {
                        response.setField("ErrorId", "service-unavailable");
                    } else if (kind.endsWith("License")) {
                        response.setField("ErrorId", "license-refused");
                    }
                    reply = new RadeProtocolMarshaller(1, 0).MarshallMessageUTF8(response).getBytes(StandardCharsets.UTF_8);
                    status = 200;
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            System.out.println("port " + port + ": " + kind + " -> " + status);
            exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        System.out.println("Farm XML service stand-in on 127.0.0.1:" + port + (unavailable ? " (unavailable)" : ""));
    }
}
