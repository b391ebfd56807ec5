package com.taldato.articletemplates;

/**
 * What a template gives for an article: HTML to show, or a URL to go to instead.
 */
public class TemplateResult {

    public enum Type {
        HTML, REDIRECT
    }

    private final Type type;
    private final String value;

    /**
     * Private, so callers must use html or redirect, and type and value always match.
     */
    private TemplateResult(Type type, String value) {
        this.type = type;
        this.value = value;
    }

    /**
     * The value is stored as given. A null HTML or URL is not refused.
     */
    public static TemplateResult html(String html) {
        return new TemplateResult(Type.HTML, html);
    }

    public static TemplateResult redirect(String url) {
        return new TemplateResult(Type.REDIRECT, url);
    }

    public Type getType() {
        return type;
    }

    /** The HTML, or the URL of a redirect. */
    public String getValue() {
        return value;
    }
}
