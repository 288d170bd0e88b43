package com.lorradex.base;

import com.lorradex.data.AdInfo;

/**
 * Gives the layout template of a native ad. Subclasses answer by type; templateFor hands an index
 * to that type-keyed lookup.
 */
public abstract class BaseTemplateProvider {

    public abstract String getTemplate(AdInfo info, int kind, int index);

    // The layout for a type; unknown types get the subclass's default.
    protected abstract String getTemplate(int type);

    protected String templateFor(int index) {
        return getTemplate(index);
    }
}
