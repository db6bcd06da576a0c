/*
 * Immutable holder for a complex component's id, type, version and hash tag, set once in the
 * constructor and read through getters.
 */
package com.e.udk.dl.template;

import androidx.annotation.NonNull;

public class ComplexComponentInfo {
    private final String mComplexComponentId;
    private final String mComplexComponentType;
    private final String mComplexComponentVersion;
    private final String mComplexComponentHashTag;

    /**
     * Only the id is annotated non-null; type, version and hash tag may be passed as null and are
     * returned unchanged.
     */
    public ComplexComponentInfo(
            @NonNull String componentId,
            String componentType,
            String componentVersion,
            String componentHashTag) {
        mComplexComponentId = componentId;
        mComplexComponentType = componentType;
        mComplexComponentVersion = componentVersion;
        mComplexComponentHashTag = componentHashTag;
    }

    public String getComplexComponentId() {
        return mComplexComponentId;
    }

    public String getComplexComponentType() {
        return mComplexComponentType;
    }

    public String getComplexComponentVersion() {
        return mComplexComponentVersion;
    }

    public String getComplexComponentHashTag() {
        return mComplexComponentHashTag;
    }
}
