package com.pelvaro.xml.RadeProtocol;

import com.pelvaro.xml.rt.XmlMessage;

/**
 * RADE request: an error before an application was launched.
 */
public class RequestPreLaunchError extends XmlMessage {

    /**
     * Constructor.
     */
    public RequestPreLaunchError() {
        super(new String[] {"Routing", "ClientName", "Reason", "AppInfo"});
    }
}
