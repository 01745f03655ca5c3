package br.com.elnonix.localdock;

import java.util.List;

/**
 * Services that answer an HTML page, written through ctx.pl.
 */
public abstract class HtmlService extends BasicService {

    @Override
    public String getContentType() {
        return "text/html";
    }

    protected void header(String title) {
        ctx.pl("<html><head><title>" + title + "</title></head><body>");
        ctx.pl("<h1>" + title + "</h1>");
    }

    protected void footer() {
        ctx.pl("</body></html>");
    }

    /**
     * The form is posted to the action under the base URL.
     */
    protected void openForm(String action) {
        ctx.pl("<form method=\"post\" action=\"" + getBaseUrl() + action + "\">");
    }

    protected void closeForm() {
        ctx.pl("</form>");
    }

    protected void textField(String label, String name, String value) {
        field(label, name, value, "");
    }

    protected void readOnlyField(String label, String name, String value) {
        field(label, name, value, " readonly");
    }

    protected void hiddenField(String name, String value) {
        ctx.pl("<input type=\"hidden\" name=\"" + name + "\" value=\"" + text(value) + "\">");
    }

    protected void selectField(String label, String name, List<String> options) {
        ctx.pl("<p><label>" + label + " <select name=\"" + name + "\">");
        for (String option : options) {
            ctx.pl("<option>" + option + "</option>");
        }
        ctx.pl("</select></label></p>");
    }

    protected void openActions() {
        ctx.pl("<p>");
    }

    protected void closeActions() {
        ctx.pl("</p>");
    }

    /**
     * An empty action submits the form to its own action.
     */
    protected void submitButton(String label, String action) {
        String formAction = "";
        if (action != null && !action.isEmpty()) {
            formAction = " formaction=\"" + getBaseUrl() + action + "\"";
        }
        ctx.pl("<button type=\"submit\"" + formAction + ">" + label + "</button>");
    }

    private void field(String label, String name, String value, String attributes) {
        ctx.pl("<p><label>" + label + " <input type=\"text\" name=\"" + name + "\" value=\""
                + text(value) + "\"" + attributes + "></label></p>");
    }

    /**
     * A value that was not sent is shown empty.
     */
    private String text(String value) {
        return value == null ? "" : escape(value);
    }

    /**
     * The value as HTML text, with the characters that start markup escaped.
     */
    protected static String escape(Object value) {
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
