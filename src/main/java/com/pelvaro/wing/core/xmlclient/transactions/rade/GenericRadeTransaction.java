/*
 * Sends one RADE message to one XML service as an HTTP POST and keeps the parsed reply. Transact
 * marshals the request as version 1.0 XML, posts it to the root path of the service's address with
 * the IOConfig time-out for both connect and read, reads the body only on status 200, and parses
 * it back into a message. getResponseMessage returns what the last parse produced.
 */
package com.pelvaro.wing.core.xmlclient.transactions.rade;

import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.xml.RadeProtocol.RadeProtocolMarshaller;
import com.pelvaro.xml.rt.XmlMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one RADE request to an XML service over HTTP and reads its reply.
 */
public class GenericRadeTransaction {
    private final IOConfig ioConfig;
    private final MPSService service;
    private final XmlMessage request;
    private XmlMessage response;

    /**
     * Constructor.
     */
    public GenericRadeTransaction(IOConfig ioConfig, MPSService service, XmlMessage request) {
        this.ioConfig = ioConfig;
        this.service = service;
        this.request = request;
    }

    /**
     * Posts the request; an I/O failure or a reply that does not parse is a WireException, an HTTP
     * status other than 200 a TransactionStatusException.
     */
    public void Transact() throws WireException, TransactionStatusException {
        String address = service.getConnectionConfig().getFormattedAddress();
        // Assigned only inside the try; each path that skips the assignment throws, so the check
        // below always sees a value.
        int status;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try {
            // Integers 1 and 0 make the root's version attribute "1.0"; the bytes are UTF-8 to
            // match the Content-Type header.
            byte[] body = new RadeProtocolMarshaller(new Integer(1), new Integer(0))
                .MarshallMessageUTF8(request).getBytes("UTF-8");
            HttpURLConnection conn = (HttpURLConnection)new URL("http://" + address + "/").openConnection();
            conn.setConnectTimeout(ioConfig.getNetworkTimeoutMillis());
            conn.setReadTimeout(ioConfig.getNetworkTimeoutMillis());
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            // Without socket pooling the Connection: close header asks the service to drop the
            // connection after the reply.
            if (!ioConfig.getSocketPooling()) {
                conn.setRequestProperty("Connection", "close");
            }
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            // For a status other than 200 the body is not read, reply stays empty and the check
            // after the try throws.
            status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                byte[] buf = new byte[4096];
                // Copies until read returns -1; the 4096-byte buffer is only the chunk size.
                for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
                    reply.write(buf, 0, n);
                }
                in.close();
            }
        } catch (IOException e) {
            // Any I/O fault, time-outs and an unknown encoding included, becomes a WireException
            // carrying the exception's text.
            throw new WireException(e.toString());
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new TransactionStatusException("HTTP status " + status + " from " + address);
        }
        // MessageDataReceived gives null for bytes that are not XML or whose root names no message
        // class of the RADE package; response then holds null and the fault is a WireException.
        response = new RadeProtocolMarshaller().MessageDataReceived(reply.toByteArray());
        if (response == null) {
            throw new WireException("The reply of " + address + " is not a RADE message");
        }
    }

    /**
     * Returns the reply of the last Transact().
     */
    public XmlMessage getResponseMessage() {
        // Null until a Transact has parsed a reply.
        return response;
    }
}
