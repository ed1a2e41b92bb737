/*
 * Builds the RADE service once at init and feeds it each POST body. init points the environment at
 * the web application's WEB-INF folder, so the settings come from WEB-INF/Config/Rade.conf; doPost
 * decodes the whole body as UTF-8, passes the text to the service and writes back its XML answer.
 * doPost relies on init having set the service.
 */
package com.pelvaro.wing.radeimpl;

import com.pelvaro.wing.StaticEnvironmentAdaptor;
import com.pelvaro.wing.StaticEnvironmentAdaptorImpl;
import com.pelvaro.wing.config.Configuration;
import com.pelvaro.wing.config.ConfigurationException;
import com.pelvaro.wing.rade.RadeService;

import java.io.IOException;
import java.io.Reader;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The start: builds the RADE service from WEB-INF/Config/Rade.conf and answers each posted request.
 */
public class RadeServlet extends HttpServlet {
    private RadeService service;

    /**
     * Builds the service; a settings fault stops the start with its message.
     */
    public void init() throws ServletException {
        StaticEnvironmentAdaptor env = new StaticEnvironmentAdaptorImpl(getServletContext().getRealPath("/WEB-INF"));
        try {
            service = new RadeBuilderImpl().createService(Configuration.load(env), env);
        } catch (ConfigurationException e) {
            // The message of a ConfigurationException is already its localized text.
            throw new ServletException(e.getMessage());
        } catch (IOException e) {
            // An IOException, such as a missing settings file, keeps its cause.
            throw new ServletException(e.getMessage(), e);
        }
    }

    /**
     * Answers the RADE request in the body.
     */
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // The encoding must be set before getReader is called, or it has no effect.
        req.setCharacterEncoding("UTF-8");
        StringBuffer body = new StringBuffer();
        Reader in = req.getReader();
        char[] buf = new char[4096];
        for (int n = in.read(buf); n >= 0; n = in.read(buf)) {
            body.append(buf, 0, n);
        }
        resp.setContentType("text/xml; charset=UTF-8");
        resp.getWriter().write(service.parseRadeRequests(body.toString()));
    }
}
