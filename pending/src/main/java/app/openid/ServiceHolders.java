/*
 * Keeps a single static TemplateDao, created with 4, that the whole process shares.
 */
package app.openid;

import app.bridge2.TemplateDao;

public abstract class ServiceHolders {
    public final static TemplateDao connectionState = new TemplateDao(4);
}
