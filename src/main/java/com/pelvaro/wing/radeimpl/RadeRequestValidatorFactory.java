/*
 * Chooses the extra validator applied to RADE requests. When advanced validation is off in the
 * global configuration, an accepting validator is returned. When it is on, a rules file is read
 * from the environment's Config resources as a properties file, each key is mapped to a Regex, and
 * the map is wrapped in a regex validator. On failure the method returns null and reports a
 * message key through errorMsgKey[0], which is set to the empty string on success.
 */
package com.pelvaro.wing.radeimpl;

import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.config.GlobalConfiguration;
import com.pelvaro.wing.core.xmlclient.util.XmlMessageAcceptingValidator;
import com.pelvaro.wing.core.xmlclient.util.XmlMessageRegexValidator;
import com.pelvaro.wing.core.xmlclient.util.XmlMessageValidator;
import com.pelvaro.wing.util.Regex;
import com.pelvaro.wing.util.StringRegexMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.PropertyResourceBundle;

/**
 * Factory class for the rade request XmlMessageValidator.
 * <p>
 */
public class RadeRequestValidatorFactory {
    public static final String LOG_ERROR_INVALID_RULESET_KEY
        = "RadeService.Config.Log.InvalidValidationRule";

    public static final String LOG_ERROR_LOAD_FAILED_KEY
        = "RadeService.Config.Log.NoValidationRulesFile";

    private static final String RADE_REQUEST_VALIDATION_RULE_FILE = "/RadeValidationRules.conf";


    /**
     * Constructor.
     */
    protected RadeRequestValidatorFactory() {
    }


    /**
     * Factory method.
     */
    public static XmlMessageValidator createValidator(
        GlobalConfiguration globalConfig, StaticEnvironmentAdaptor env, String[] errorMsgKey) {

        if (globalConfig.getAdvancedRadeRequestValidation()) {
            return createValidatorInternal(env, errorMsgKey);
        }

        // The caller treats any non-empty key as failure, so the empty string has to be written on
        // this path too.
        errorMsgKey[0] = "";
        return new XmlMessageAcceptingValidator();
    }


    /**
     * Helper method.
     */
    private static XmlMessageValidator createValidatorInternal(StaticEnvironmentAdaptor env, String[] errorMsgKey) {
        try (InputStream is = env.getResourceStream(
                "Config", RADE_REQUEST_VALIDATION_RULE_FILE)) {
            // A null stream falls through to the load-failed key and a null return.
            if (is != null) {
                StringRegexMap rules = parseRules(is);
                // Set only after parsing succeeds; if closing the stream then throws IOException,
                // the catch below overwrites the key and null is returned instead of the
                // validator.
                errorMsgKey[0] = "";
                return new XmlMessageRegexValidator(rules, "RadeRequestValidation");
            }
            errorMsgKey[0] = LOG_ERROR_LOAD_FAILED_KEY;

        } catch (UnsupportedEncodingException ignore) {
            errorMsgKey[0] = LOG_ERROR_LOAD_FAILED_KEY;
        } catch (IOException ignore) {
            errorMsgKey[0] = LOG_ERROR_LOAD_FAILED_KEY;
        } catch (IllegalArgumentException e) {
            // IllegalArgumentException raised from parseRules, such as a malformed escape in the
            // properties text, is reported as an invalid rule set rather than as a load failure.
            errorMsgKey[0] = LOG_ERROR_INVALID_RULESET_KEY;
        }
        return null;
    }

    private static StringRegexMap parseRules(InputStream is) throws UnsupportedEncodingException, IOException {
        StringRegexMap rules = new StringRegexMap();

        PropertyResourceBundle prb = new PropertyResourceBundle(is);
        // Each property key becomes a rule key, and its value is compiled as a Regex.
        for (Enumeration e = prb.getKeys(); e.hasMoreElements(); ) {
            String key = (String)e.nextElement();
            rules.put(key, new Regex(prb.getString(key)));
        }

        return rules;
    }

}
