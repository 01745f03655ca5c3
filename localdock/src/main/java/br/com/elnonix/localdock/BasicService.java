package br.com.elnonix.localdock;

/**
 * Keeps the request context of a service.
 */
public abstract class BasicService implements Service {

    protected RequestContext ctx;

    @Override
    public RequestContext getContext() {
        return ctx;
    }

    @Override
    public void setContext(RequestContext ctx) {
        this.ctx = ctx;
    }

    /**
     * The context path and "/", for example "/tdown/".
     */
    @Override
    public String getBaseUrl() {
        return ctx.getContextName() + "/";
    }
}
