/*
 * Immutable template id and version passed to parse logging and error tracking, plus a mutable
 * field for the measured render time.
 */
package com.e.udk.dl.template;

public class TemplateInfo {

    final private String mTemplateId;
    final private int mTemplateVersion;

    /**
     * 模板渲染耗时
     */
    public long debugRenderTime;

    public TemplateInfo(String templateId, int templateVersion) {
        mTemplateId = templateId;
        mTemplateVersion = templateVersion;
    }

    public String getTemplateId() {
        return mTemplateId;
    }

    public int getTemplateVersion() {
        return mTemplateVersion;
    }

}
