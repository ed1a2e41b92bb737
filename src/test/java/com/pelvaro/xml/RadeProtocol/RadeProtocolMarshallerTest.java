/*
 * Checks that RadeProtocolMarshaller reads back what it writes, including markup characters, a
 * nested message and an unset field. It also checks that decoding gives null for input that is not
 * a known message.
 */
package com.pelvaro.xml.RadeProtocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Writing and reading RADE messages.
 */
public class RadeProtocolMarshallerTest {

    @Test
    public void readsBackWhatItWrites() throws Exception {
        RequestLicense request = new RequestLicense();
        request.setField("Routing", "WIFarm:Farm1");
        // Markup characters in a value must come back unchanged after the XML round trip.
        request.setField("ClientName", "a<b & c>");
        AppInfo appInfo = new AppInfo();
        appInfo.setField("InName", "Notes");
        request.setField("AppInfo", appInfo);
        String xml = new RadeProtocolMarshaller(1, 0).MarshallMessageUTF8(request);
        // The constructor arguments 1 and 0 produce version="1.0", and the first declared tag,
        // Routing, is written first.
        assertTrue(xml, xml.contains("<RequestLicense version=\"1.0\"><Routing>"));

        RequestLicense read = (RequestLicense)new RadeProtocolMarshaller().MessageDataReceived(xml.getBytes("UTF-8"));
        assertEquals("WIFarm:Farm1", read.getObjectField("Routing"));
        assertEquals("a<b & c>", read.getObjectField("ClientName"));
        // A field that was never set reads back as null.
        assertNull(read.getObjectField("Ticket"));
        assertEquals("Notes", ((AppInfo)read.getObjectField("AppInfo")).getObjectField("InName"));
    }

    @Test
    public void readsNullForWhatIsNotAMessage() throws Exception {
        RadeProtocolMarshaller marshaller = new RadeProtocolMarshaller();
        // Non-XML, an unknown root element, a package class that is not a message, and a known
        // request holding a tag it does not declare all decode to null.
        assertNull(marshaller.MessageDataReceived("not xml".getBytes("UTF-8")));
        assertNull(marshaller.MessageDataReceived("<Unknown/>".getBytes("UTF-8")));
        assertNull(marshaller.MessageDataReceived("<RadeProtocolMarshaller/>".getBytes("UTF-8")));
        assertNull(marshaller.MessageDataReceived("<RequestNewHost><Ticket>1</Ticket></RequestNewHost>".getBytes("UTF-8")));
    }
}
