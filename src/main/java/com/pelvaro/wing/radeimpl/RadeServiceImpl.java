/*
 * Handles one RADE protocol request end to end. parseRadeRequests unmarshals the XML text, picks
 * the matching response type, checks mandatory fields and then the extra validator, reads the
 * target farm from the Routing field, and sends the request through that farm's pool of MPS
 * services, returning the marshalled response. The service pools are built once in the
 * constructor, keyed by farm name, and shared by all requests along with the IOConfig. Failures
 * detected here are returned as a response of the request's own type carrying an ErrorId of
 * parse-error, no-route or service-unavailable; an unrecognised message gets a ResponseError.
 */
package com.pelvaro.wing.radeimpl;

import com.pelvaro.wi.util.Trace;
import com.pelvaro.wing.MessageType;
import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.ConfigurationException;
import com.pelvaro.wing.config.GlobalConfiguration;
import com.pelvaro.wing.config.MPSConnectionConfig;
import com.pelvaro.wing.config.MPSFarmConfig;
import com.pelvaro.wing.core.mpssource.MPSService;
import com.pelvaro.wing.core.mpssourceimpl.MPSServiceImpl;
import com.pelvaro.wing.core.mpssourceimpl.MPSServiceSelector;
import com.pelvaro.wing.core.xmlclient.IOConfig;
import com.pelvaro.wing.core.xmlclient.transactions.rade.GenericRadeTransaction;
import com.pelvaro.wing.core.xmlclient.types.TransactionStatusException;
import com.pelvaro.wing.core.xmlclient.types.WireException;
import com.pelvaro.wing.core.xmlclient.util.XmlMessageValidator;
import com.pelvaro.wing.rade.RadeService;
import com.pelvaro.wing.util.LocalizableString;
import com.pelvaro.wing.util.serviceselector.ServicePool;
import com.pelvaro.wing.util.serviceselector.ServiceSelectorType;
import com.pelvaro.xml.RadeProtocol.RadeProtocolMarshaller;
import com.pelvaro.xml.RadeProtocol.RequestAppClosed;
import com.pelvaro.xml.RadeProtocol.RequestAppStartFailed;
import com.pelvaro.xml.RadeProtocol.RequestAppStarted;
import com.pelvaro.xml.RadeProtocol.RequestKeepAlive;
import com.pelvaro.xml.RadeProtocol.RequestLicense;
import com.pelvaro.xml.RadeProtocol.RequestNewHost;
import com.pelvaro.xml.RadeProtocol.RequestPreLaunchError;
import com.pelvaro.xml.RadeProtocol.RequestRenewLicense;
import com.pelvaro.xml.RadeProtocol.RequestResetSession;
import com.pelvaro.xml.RadeProtocol.ResponseAppClosed;
import com.pelvaro.xml.RadeProtocol.ResponseAppStartFailed;
import com.pelvaro.xml.RadeProtocol.ResponseAppStarted;
import com.pelvaro.xml.RadeProtocol.ResponseError;
import com.pelvaro.xml.RadeProtocol.ResponseKeepAlive;
import com.pelvaro.xml.RadeProtocol.ResponseLicense;
import com.pelvaro.xml.RadeProtocol.ResponseNewHost;
import com.pelvaro.xml.RadeProtocol.ResponsePreLaunchError;
import com.pelvaro.xml.RadeProtocol.ResponseRenewLicense;
import com.pelvaro.xml.RadeProtocol.ResponseResetSession;
import com.pelvaro.xml.rt.XmlMessage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * RadeService implementation.
 * <p>
 */
public class RadeServiceImpl implements RadeService {
    private static final String MSGKEY_XMLSERVICEFAILED = "RadeService.XMLService.Log.XmlServiceFailed";
    private static final String MSGKEY_XMLSERVICETRIED = "RadeService.XMLService.Log.XmlServiceTried";
    private static final String MSGKEY_ALLXMLSERVICESFAILED = "RadeService.XMLService.Log.AllXMLServicesFailed";
    private static final String MSGKEY_INVALIDFARMCONFIG = "RadeService.Config.Log.InvalidFarmConfig";
    /**
     * ErrorId values written into error responses; handleError also reads service-unavailable back
     * from a server reply.
     */
    private static final String NO_ROUTE_ERROR = "no-route";
    private static final String PARSE_ERROR = "parse-error";
    private static final String SERVICE_UNAVAILABLE_ERROR = "service-unavailable";
    /**
     * Key inside the Routing field whose value names the farm to use.
     */
    private static final String WI_FARM_NAME = "WIFarm";

    private static final String ELEMENT_ROUTING = "Routing";

    private static final String ELEMENT_TICKET = "Ticket";

    private static final String ELEMENT_SESSIONID = "SessionId";
    private static final String ELEMENT_CLIENTID = "ClientId";
    private static final String ELEMENT_CLIENTNAME = "ClientName";
    private static final String ELEMENT_APPINFO = "AppInfo";
    private static final String ELEMENT_USERID = "UserId";
    private static final String ELEMENT_REASON = "Reason";
    // Sub-elements for AppInfo field
    private static final String ELEMENT_INNAME = "InName";
    private static final String ELEMENT_FNAME = "FName";
    private static final String ELEMENT_SERVERADDRESS = "ServerAddress";
    // Sub-elements for UserId field
    private static final String ELEMENT_USERNAME = "UserName";
    private static final String ELEMENT_LICENSETYPE = "LicenseType";

    // Mandatory fields for each type of request
    private static final String[] MANDATORY_REQUESTAPPSTARTFAILED_ELEMENTS
        = { ELEMENT_ROUTING, ELEMENT_SESSIONID, ELEMENT_CLIENTID, ELEMENT_CLIENTNAME, ELEMENT_REASON };
    private static final String[] MANDATORY_REQUESTPRELAUNCHERROR_ELEMENTS
        = { ELEMENT_ROUTING, ELEMENT_CLIENTNAME, ELEMENT_REASON };
    /**
     * Reset-session requires AppInfo to be present, and validateObject then checks that AppInfo
     * message against its own getXmlTag list; MANDATORY_APPINFO_ELEMENTS is used only by
     * partValidateAppInfo.
     */
    private static final String[] MANDATORY_REQUESTRESETSESSION_ELEMENTS
        = { ELEMENT_ROUTING, ELEMENT_SESSIONID, ELEMENT_CLIENTID,
            ELEMENT_CLIENTNAME, ELEMENT_APPINFO, ELEMENT_LICENSETYPE };
    private static final String[] MANDATORY_APPINFO_ELEMENTS
        = { ELEMENT_INNAME, ELEMENT_FNAME, ELEMENT_SERVERADDRESS };
    private static final String[] MANDATORY_USERID_ELEMENTS
        = { ELEMENT_USERNAME };


    private StaticEnvironmentAdaptor env = null;
    private IOConfig ioConfig;
    /**
     * Maps farm name to ServicePool; it is filled only by the constructor and afterwards only read
     * by getServiceSelector.
     */
    private HashMap servicePoolTable = new HashMap(10);     // The HashMap table stores all the ServicePoolS
    /**
     * Applied after the per-type field checks; never null, because the constructor rejects null.
     */
    private XmlMessageValidator extraValidator;

    public static final String RESBUNDLE = "radeimpl_strings";


    /**
     * Constructor.
     */
    public RadeServiceImpl(
        StaticEnvironmentAdaptor env, Configuration config, XmlMessageValidator extraValidator)
        throws ConfigurationException {
        if (env == null) {
            throw new IllegalArgumentException("The environment must be non-null");
        }
        if (config == null) {
            throw new IllegalArgumentException("Config must be non-null");
        }
        if (extraValidator == null) {
            throw new IllegalArgumentException("Validator must be non-null");
        }
        if (config.getMPSFarmConfigs().size() < 1) {
            throw new ConfigurationException(new LocalizableString(env.getResourceBundleFactory(RESBUNDLE),
                                                RadeBuilderImpl.STR_MSGKEY_NO_FARMS_CONFIGURED));
        }

        this.env = env;
        GlobalConfiguration gConfig = config.getGlobalConfig();
        // A single IOConfig is shared by every transaction built in doGenericRadeTransaction.
        ioConfig = new IOConfig(gConfig.getNetworkTimeoutMillis(),
                                gConfig.getRequestLimitCount(),
                                gConfig.getSocketPooling(),
                                gConfig.getNumberOfPooledSockets(),
                                env);

        // Construct the service pool for each farm
        List farmList = config.getMPSFarmConfigs();
        // Farms are added in list order, so a later farm with the same name replaces the earlier
        // pool in the table.
        for (Iterator iter = farmList.iterator(); iter.hasNext(); ) {
            MPSFarmConfig farmConfig = (MPSFarmConfig)iter.next();
            generateServicePoolTable(farmConfig);
        }

        this.extraValidator = extraValidator;
    }

    /**
     * Construct each ServicePool object and store them in the HashMap servicePoolTable with key farmName.
     */
    private void generateServicePoolTable(MPSFarmConfig farmConfig) throws ConfigurationException {
        ServicePool pool = null;

        try {
            List connectionConfigs = farmConfig.getConnections();
            // A farm with a null connection list gets no pool, so requests routed to it end in
            // no-route rather than a configuration error.
            if (connectionConfigs != null) {
                ArrayList services = new ArrayList(connectionConfigs.size());
                for (Iterator itfarm = connectionConfigs.iterator(); itfarm.hasNext(); ) {
                    services.add(new MPSServiceImpl((MPSConnectionConfig)itfarm.next()));
                }
                ServiceSelectorType type = farmConfig.getUseLoadBalancing()
                                           ? ServiceSelectorType.LOAD_BALANCER
                                           : ServiceSelectorType.FAILOVER;
                pool = new ServicePool(type, services, farmConfig.getFailedServerBypassDuration());
            }

        } catch (IllegalArgumentException e) {
            // IllegalArgumentException from building a service or the pool becomes an
            // invalid-farm-config error naming the farm, and it aborts the whole constructor.
            throw new ConfigurationException(new LocalizableString(env.getResourceBundleFactory(RESBUNDLE),
                                                MSGKEY_INVALIDFARMCONFIG, farmConfig.getName()));
        }

        // Only put the valid pools in the HashMap.
        if (pool != null) {
            servicePoolTable.put(farmConfig.getName(), pool);
        }
    }

    /**
     * Parse the rade request. If there is error, then send the error.
     */
    public String parseRadeRequests(String requestData) {
        String errorString;
        XmlMessage requestResponse = null;
        // A null or unrecognised message fails every instanceof test below and gets a plain
        // ResponseError.
        XmlMessage requestMsg = unmarshallRadeProtocol(requestData);

        // Each branch creates the response type matching the request, so any later error is
        // written into a response of that type.
        if (requestMsg instanceof RequestAppClosed) {
            requestResponse = new ResponseAppClosed();
            // The one-argument overload takes the mandatory names from the message's own getXmlTag
            // list.
            errorString = validateFieldsAvailable(requestMsg);

        } else if (requestMsg instanceof RequestAppStarted) {
            requestResponse = new ResponseAppStarted();
            errorString = validateFieldsAvailable(requestMsg);

        } else if (requestMsg instanceof RequestAppStartFailed) {
            requestResponse = new ResponseAppStartFailed();
            // Here and for pre-launch errors, AppInfo is left out of the list and checked by
            // partValidateAppInfo, which also requires its InName, FName and ServerAddress.
            errorString = validateFieldsAvailable(requestMsg, MANDATORY_REQUESTAPPSTARTFAILED_ELEMENTS);
            if (errorString == null) {
                errorString = partValidateAppInfo(requestMsg);
            }

        } else if (requestMsg instanceof RequestPreLaunchError) {
            requestResponse = new ResponsePreLaunchError();
            errorString = validateFieldsAvailable(requestMsg, MANDATORY_REQUESTPRELAUNCHERROR_ELEMENTS);
            if (errorString == null) {
                errorString = partValidateAppInfo(requestMsg);
            }

        } else if (requestMsg instanceof RequestLicense) {
            requestResponse = new ResponseLicense();
            errorString = validateFieldsAvailable(requestMsg);

        } else if (requestMsg instanceof RequestNewHost) {
            requestResponse = new ResponseNewHost();
            errorString = validateFieldsAvailable(requestMsg);

        } else if (requestMsg instanceof RequestKeepAlive) {
            requestResponse = new ResponseKeepAlive();
            errorString = validateFieldsAvailable(requestMsg);

        } else if (requestMsg instanceof RequestRenewLicense) {
            requestResponse = new ResponseRenewLicense();
            errorString = validateFieldsAvailable(requestMsg);

        } else if (requestMsg instanceof RequestResetSession) {
            requestResponse = new ResponseResetSession();
            errorString = validateFieldsAvailable(requestMsg, MANDATORY_REQUESTRESETSESSION_ELEMENTS);
            if (errorString == null) {
                // UserId is not in the reset-session list and is checked here along with its
                // UserName; a missing UserName is returned as just "UserName", without the UserId
                // prefix, but only null versus non-null matters below.
                errorString = partValidateUserId(requestMsg);
            }

        } else {
            return generateSpecificResponseError(new ResponseError(), PARSE_ERROR);
        }

        // The path text in errorString is never sent; any missing field gives parse-error.
        if (errorString != null) {
            return generateSpecificResponseError(requestResponse, PARSE_ERROR);
        }

        errorString = extraValidator.isValid(requestMsg) ? null : "extra validator";
        if (errorString != null) {
            return generateSpecificResponseError(requestResponse, PARSE_ERROR);
        }

        try {
            // Routing is parsed only after validation passes; a bad Routing value, an unknown farm
            // or exhausted services all surface as RadeException.
            requestResponse = doGenericRadeTransaction(requestMsg, new ServiceContext(requestMsg));
        } catch (RadeException e) {
            // requestResponse still holds the empty typed response, because the assignment above
            // never completed, so the error id is set on it.
            return generateSpecificResponseError(requestResponse, e.getErrorId());
        }

        return generateResponseContent(requestResponse);
    }

    /**
     * Check if there is any necessary field of the AppInfo element that has no value.
     */
    private String partValidateAppInfo(XmlMessage requestMsg) {
        String errorString = null;
        XmlMessage objectField = (XmlMessage) requestMsg.getObjectField(ELEMENT_APPINFO);

        // Error check
        if (objectField == null) {
            errorString = ELEMENT_APPINFO;

        } else {
            // Missing sub-field names are returned relative to AppInfo, for example "FName" rather
            // than "AppInfo.FName".
            errorString = validateFieldsAvailable(objectField, MANDATORY_APPINFO_ELEMENTS);
        }

        return errorString;
    }

    /**
     * Check if there is any necessary field of the UserId element that has no value.
     */
    private String partValidateUserId(XmlMessage requestMsg) {
        String errorString = null;
        XmlMessage objectField = (XmlMessage) requestMsg.getObjectField(ELEMENT_USERID);

        // Error check
        if (objectField == null) {
            errorString = ELEMENT_USERID;

        } else {
            errorString = validateFieldsAvailable(objectField, MANDATORY_USERID_ELEMENTS);
        }

        return errorString;
    }

    /**
     * Do the generic rade transaction.
     */
    private XmlMessage doGenericRadeTransaction(XmlMessage requestObject, ServiceContext sc)
        throws RadeException {
        XmlMessage response = null;
        boolean gotResponse = false;
        MPSService service = null;
        // A new selector is created for each request over the farm's shared pool.
        MPSServiceSelector serviceSelector = getServiceSelector(sc);

        do {
            try {
                service = serviceSelector.getService();
                // A null service ends the loop: the farm is logged as fully failed and the request
                // fails with service-unavailable.
                if (service == null) {
                    logAllXmlServicesFailed(sc.getFarmName());
                    throw new RadeException(SERVICE_UNAVAILABLE_ERROR,
                                                    "No XML services available");
                }

                GenericRadeTransaction tran = new GenericRadeTransaction(ioConfig, service, requestObject);
                tran.Transact();
                response = tran.getResponseMessage();

                // A server reply whose ErrorId is service-unavailable is turned into a
                // WireException here, so it takes the same retry path as a network failure.
                handleError(response);

                gotResponse = true;
            } catch (WireException e) {
                // not fatal. just means we have to switch to another XML service
                e.setRequestClass(requestObject.getClass().getName());
                if (Trace.enabled("Launch")) {
                    Trace.trace(this, "WireException: " + e.getMessage(), e);
                }
                // Retry path: the service is marked failed on the selector and logged, and
                // gotResponse stays false, so the loop asks the selector for a service again.
                serviceSelector.markFailed(service);
                logException(service.getConnectionConfig(), e, MSGKEY_XMLSERVICEFAILED, env);
            } catch (TransactionStatusException e) {
                // fatal. if the server thinks it was bad, we won't want to try another XML service as
                //  it will probably also fail.
                e.setRequestClass(requestObject.getClass().getName());
                if (Trace.enabled("Launch")) {
                    Trace.trace(this, "TransactionStatusException: " + e.getMessage(), e);
                }
                throw new RadeException(SERVICE_UNAVAILABLE_ERROR,
                                                "Unexpected TransactionStatusException raised");
            }
        } while (!gotResponse);

        // A response was received, so clear the tried services.
        serviceSelector.clearTriedServices();

        return response;
    }

    /**
     * Generate the response content.
     */
    private String generateResponseContent(XmlMessage requestResponse) {
        // Normal and error responses are both marshalled here as UTF-8 text.
        RadeProtocolMarshaller marshaller = new RadeProtocolMarshaller(new Integer(1), new Integer(0));

        return marshaller.MarshallMessageUTF8(requestResponse);
    }

    /**
     * Process the casting and searching for SERVICE_UNAVAILABLE_ERROR, and possibly throws WireException.
     */
    private void handleError(XmlMessage requestResponse) throws WireException {
        String errorId = null;
        try {
            // Either exception means the response has no usable string ErrorId, which is treated
            // as no error.
            errorId = (String)requestResponse.getObjectField("ErrorId");
        } catch (ClassCastException ignore) {
        } catch (IllegalArgumentException ignore) {
        }
        if (SERVICE_UNAVAILABLE_ERROR.equals(errorId)) {
            // doGenericRadeTransaction treats WireException as retryable, so the next service is
            // tried.
            throw new WireException("CharlotteErrorServiceUnavailable");
        }
    }

    /**
     * Parse the rade request.
     */
    private XmlMessage unmarshallRadeProtocol(String restMsg) {
        if (Trace.enabled("Launch")) {
            Trace.trace(this, "unmarshallRadeProtocol: xml=" + restMsg);
        }

        byte[] xmlDataStream;
        try {
            // Encoded as UTF-8 for the marshaller; the fallback uses the platform default charset.
            xmlDataStream = restMsg.getBytes("UTF8");
        } catch (UnsupportedEncodingException e) {
            xmlDataStream = restMsg.getBytes();
        }
        RadeProtocolMarshaller marshaller = new RadeProtocolMarshaller();
        return marshaller.MessageDataReceived(xmlDataStream);
    }

    /**
     * Report if all XML Services failed.
     */
    private void logAllXmlServicesFailed(String farmName) {
        LocalizableString logEntry = new LocalizableString(
            env.getResourceBundleFactory(RESBUNDLE), MSGKEY_ALLXMLSERVICESFAILED, farmName);
        env.getDiagnosticLogger().log(MessageType.ERROR, logEntry);
    }

    /**
     * Returns service selector.
     */
    private MPSServiceSelector getServiceSelector(ServiceContext sc) throws RadeException {
        // The lookup is exact, so a Routing value such as " Farm2" with a leading space does not
        // match a farm named "Farm2" and gives no-route.
        ServicePool servicePool = (ServicePool)servicePoolTable.get(sc.getFarmName());
        if (servicePool == null) {
            // The farm name is invalid.
            throw new RadeException(NO_ROUTE_ERROR,
                                            "Invalid farm name");
        }
        return new MPSServiceSelector(servicePool, env.getDiagnosticLogger());
    }

    /**
     * Helper method for logging exceptions.
     */
    private void logException(MPSConnectionConfig config, WireException e, String msgKey,
                              StaticEnvironmentAdaptor env) {
        e.logException(config.getFormattedAddress(),
                       new LocalizableString(env.getResourceBundleFactory(RESBUNDLE), msgKey), env);
    }

    /**
     * Returns the response error with a specific error substring.
     */
    private String generateSpecificResponseError(XmlMessage requestResponse, String reason) {
        try {
            // Fails for a response type that has no ErrorId field; the exception is rethrown to
            // the caller of parseRadeRequests.
            requestResponse.setField("ErrorId", reason);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unexpected response type");
        }
        return generateResponseContent(requestResponse);
    }

    /**
     * Validate a request according to its type.
     *
     */
    private String validateFieldsAvailable(XmlMessage msg) {
        // getXmlTag supplies the mandatory names for this message type, since it is passed where a
        // String[] is expected.
        return validateFieldsAvailable(msg, msg.getXmlTag());
    }

    /**
     * Validate each mandatory elements of request according to its type.
     */
    private String validateFieldsAvailable(XmlMessage msg, String[] mandatoryElements) {
        // Stops at the first missing name in array order and returns its path; for example, a
        // reset-session request with SessionId set but ClientId null returns "ClientId", because
        // validateObject gives "" for null.
        for (int i = 0; i < mandatoryElements.length; i++) {
            String errorString = validateObject(msg.getObjectField(mandatoryElements[i]));
            if (errorString != null) {
                return mandatoryElements[i] + errorString;
            }
        }
        return null;
    }

    /**
     * Returns the path to the first missing value within the given object, or null if nothing is missing.
     */
    private String validateObject(Object ob) {
        // Null is the only value reported as missing; strings and other scalars pass even when
        // empty.
        if (ob == null) {
            return "";
        }

        String errorString;
        // Arrays are checked element by element, so a null at index 2 of a field named X gives
        // "X[2]".
        if (ob.getClass().isArray()) {
            Object[] data = (Object[])ob;
            for (int i = 0; i < data.length; i++) {
                errorString = validateObject(data[i]);
                if (errorString != null) {
                    return "[" + Integer.toString(i) + "]" + errorString;
                }
            }
        }

        // Nested messages are checked against their own getXmlTag list, so a null UserName inside
        // UserId gives "UserId.UserName".
        if (ob instanceof XmlMessage) {
            errorString = validateFieldsAvailable((XmlMessage)ob);
            if (errorString != null) {
                return "." + errorString;
            }
        }

        return null;
    }

    /**
     * Per-request holder of the farm name parsed from Routing; its constructor can throw
     * RadeException, which parseRadeRequests turns into an error response.
     */
    private class ServiceContext {
        /**
         * Set once by the constructor, and null when Routing has no WIFarm value.
         */
        private String farmName = null;

        public ServiceContext(XmlMessage requestMsg) throws RadeException {
            String routingContent = null;
            // The "Routing" element is mandatory. But just avoid any exception, we do code protection here.
            try {
                // A non-string Routing value and a getObjectField failure both end as parse-error.
                routingContent = (String)requestMsg.getObjectField(ELEMENT_ROUTING);
            } catch (RuntimeException e) {
                throw new RadeException(PARSE_ERROR, "Routing field not found in request");
            }

            farmName = getFarmNameToConnect(routingContent);
        }

        public String getFarmName() {
            return farmName;
        }

        /**
         * Parse the farm name from the "Routing:" element of request.
         */
        private String getFarmNameToConnect(String routeInfo) throws RadeException {

            // Routing is a comma-separated list of key:value pairs, e.g. "X:1,WIFarm:Farm2" gives
            // "Farm2". Keys are trimmed but the value is not. Only the first WIFarm entry that has
            // a value counts; none gives null. An entry made only of colons gives parse-error.
            StringTokenizer st = new StringTokenizer(routeInfo, ",");
            String farmName = null;
            while (st.hasMoreTokens()) {
                StringTokenizer curEntry = new StringTokenizer(st.nextToken(), ":");
                // Reached for entries made only of colons, such as ":" or "::"; empty entries
                // between commas are skipped by StringTokenizer and never get here.
                if (!curEntry.hasMoreTokens()) {
                    throw new RadeException(PARSE_ERROR, "Routing entry without a key");
                }
                String curToken = curEntry.nextToken().trim();
                if (curToken.equals(WI_FARM_NAME)) {
                    // A bare "WIFarm" with no value is ignored, and the scan moves on to the next
                    // entry.
                    if (curEntry.hasMoreTokens()) {
                        // Only the second colon-separated token is taken, so "WIFarm:a:b" yields
                        // "a".
                        farmName = curEntry.nextToken();
                        break;
                    }
                }
            }

            // Null when no WIFarm entry carries a value.
            return farmName;
        }
    }
}
