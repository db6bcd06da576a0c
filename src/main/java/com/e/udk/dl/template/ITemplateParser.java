/*
 * Contract for turning template JSON into a TemplateNode. parse returns a ParseResult and reports
 * either the node or an error code, with optional extra data, to the listener.
 */
package com.e.udk.dl.template;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public interface ITemplateParser {

    ParseResult parse(String templateJson, @NonNull ParseTemplateNodeListener listener);

    interface ParseTemplateNodeListener {
        void parseSuccess(@NonNull TemplateNode templateNode);

        void parseError(int errorCode, @Nullable JSONObject extData);
    }

    class ParseResult {
        TemplateNode templateNode;
        /**
         * Starts empty rather than null.
         */
        Set<String> imageResSet = new HashSet<>();
        int supportInteractiveType;
        boolean isUseFlex;
    }
}
