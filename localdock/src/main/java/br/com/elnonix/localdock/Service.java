package br.com.elnonix.localdock;

/**
 * Request handlers implement this. getContentType names the response type, for example text/plain
 * in TextService.
 */
public interface Service {
    /**
     * Execute the user service.
     * 
     */
    void run(RequestContext ctx);
    /**
     * Returns the HTTP expected content-type for this service to render.
     * @return 
     */
    String getContentType();
    /**
     * Defines the URL base for this service
     * @return 
     */
    String getBaseUrl();
    
    RequestContext getContext();
    void setContext(RequestContext ctx);
}
