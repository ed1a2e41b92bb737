package com.pelvaro.wing.rade;

/**
 * Answers the RADE requests of streaming clients.
 */
public interface RadeService {

    /**
     * Answers one RADE request, both as XML.
     */
    String parseRadeRequests(String requestData);
}
