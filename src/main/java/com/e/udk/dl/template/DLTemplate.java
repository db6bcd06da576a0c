/*
 * Parsed template holding the id, root content node, template info, interactive-type bitmask and
 * flex flag. An image resource set is attached after construction.
 */
package com.e.udk.dl.template;

import com.e.udk.dl.constant.InteractiveType;

import java.util.Set;

public class DLTemplate {
    public final String id;
    public final TemplateNode content;

    public final TemplateInfo templateInfo;

    public final int supportInteractiveType; // 0 不支持交互

    public final boolean isSupportFlex; // 是否支持flex

    private Set<String> mImageResSet;

    public DLTemplate(String templateId, TemplateNode content, int supportInteractiveType,
                      boolean isUseFlex, TemplateInfo templateInfo) {
        this.id = templateId;
        this.content = content;
        this.supportInteractiveType = supportInteractiveType;
        this.isSupportFlex = isUseFlex;
        this.templateInfo = templateInfo;
    }

    /**
     * Tests for any shared bit. With mask 5, type 4 gives 5 & 4 = 4, which is true, and type 2
     * gives 0, which is false; a mask of 0 supports nothing.
     */
    public boolean isSupportInteractive(int type) {
        return (supportInteractiveType & type) != 0;
    }

    public boolean isSupportShakeOrTwist() {
        return isSupportInteractive(InteractiveType.SHAKE) ||
                isSupportInteractive(InteractiveType.TWIST);
    }

    public void setImageResSet(Set<String> imageResSet) {
        this.mImageResSet = imageResSet;
    }

    /**
     * Null until setImageResSet is called.
     */
    public Set<String> getImageResSet() {
        return mImageResSet;
    }
}
