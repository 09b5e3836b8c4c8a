package com.garbevan.cleaner.security.aisecurity.lib.net;

import java.util.HashMap;

/**
 * Contract for a request object: parameters and headers are set first, then send() issues the
 * request.
 */
public interface RequestInterface {
    /**
     * <p>
     * Sets the params for the connection object
     * </p>
     *
     * @param params {Map<String,String>} Map containing pairs of string value for params
     */
    public void setParam(HashMap<String, String> params);

    /**
     * <p>
     * Sets the headers for the connection object
     * </p>
     *
     * @param header {Map<String,String>} Map containing pairs of string value for headers
     */
    public void setHeader(HashMap<String, String> header);

    /**
     * <p>
     * send the http request
     * </p>
     */
    public void send();
}
