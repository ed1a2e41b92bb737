package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * The application of a request.
 */
public class AppInfo extends XmlMessage {

    /**
     * Constructor.
     */
    public AppInfo() {
        super(new String[] {"InName", "FName", "ServerAddress"});
    }
}
