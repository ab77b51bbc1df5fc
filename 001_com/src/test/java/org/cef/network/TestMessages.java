/*
 * Request keeps only a URL and Response only a status code and MIME type, each in a field that the
 * matching setter replaces and the getter returns. Every other override returns a fixed value
 * (null, 0, 1, "GET" or a fixed read-only flag) or ignores its arguments, so code under test sees
 * what it set for those three values and nothing else. dispose does nothing on either class, so it
 * may be called any number of times.
 */
package org.cef.network;

import java.util.Map;

import org.cef.handler.CefLoadHandler.ErrorCode;

/**
 * Test doubles for a CEF request (its URL) and response (status and MIME type), without natives.
 * In this package because their parents' constructors are package-private; the host loads them
 * with jcef-api.
 */
public final class TestMessages {
    private TestMessages() {}

    /**
     * The url field is the only state; setURL replaces it, null included, and getURL returns the
     * latest value.
     */
    public static final class Request extends CefRequest {
        private String url;
        public Request(String url) { this.url = url; }
        @Override public String getURL() { return url; }
        @Override public void setURL(String url) { this.url = url; }
        @Override public void dispose() {}
        /**
         * Every Request reports identifier 1 and method GET, and setMethod leaves getMethod
         * unchanged.
         */
        @Override public long getIdentifier() { return 1; }
        @Override public boolean isReadOnly() { return true; }
        @Override public String getMethod() { return "GET"; }
        @Override public void setMethod(String method) {}
        /**
         * Referrer, post data, headers and the first-party URL are never stored, and getHeaderMap
         * leaves the caller's map as it was.
         */
        @Override public void setReferrer(String url, ReferrerPolicy policy) {}
        @Override public String getReferrerURL() { return null; }
        @Override public ReferrerPolicy getReferrerPolicy() { return null; }
        @Override public CefPostData getPostData() { return null; }
        @Override public void setPostData(CefPostData data) {}
        @Override public String getHeaderByName(String name) { return null; }
        @Override public void setHeaderByName(String name, String value, boolean overwrite) {}
        @Override public void getHeaderMap(Map<String, String> map) {}
        @Override public void setHeaderMap(Map<String, String> map) {}
        @Override public void set(String url, String method, CefPostData data, Map<String, String> headers) {}
        @Override public int getFlags() { return 0; }
        @Override public void setFlags(int flags) {}
        @Override public String getFirstPartyForCookies() { return null; }
        @Override public void setFirstPartyForCookies(String url) {}
        @Override public ResourceType getResourceType() { return null; }
        @Override public TransitionType getTransitionType() { return null; }
    }

    /**
     * status starts at 0 and mime at null until their setters run, and any value is stored without
     * a range or format check.
     */
    public static final class Response extends CefResponse {
        private int status;
        private String mime;
        public Response() {}
        @Override public int getStatus() { return status; }
        @Override public void setStatus(int status) { this.status = status; }
        @Override public String getMimeType() { return mime; }
        @Override public void setMimeType(String mime) { this.mime = mime; }
        @Override public void dispose() {}
        @Override public boolean isReadOnly() { return false; }
        /**
         * Error and status text are never stored, so getError and getStatusText give null after
         * any set.
         */
        @Override public ErrorCode getError() { return null; }
        @Override public void setError(ErrorCode error) {}
        @Override public String getStatusText() { return null; }
        @Override public void setStatusText(String text) {}
        @Override public String getHeaderByName(String name) { return null; }
        @Override public void setHeaderByName(String name, String value, boolean overwrite) {}
        @Override public void getHeaderMap(Map<String, String> map) {}
        @Override public void setHeaderMap(Map<String, String> map) {}
    }
}
