package com.e.udk.dl.utils;

import com.e.udk.stat.BizExtra;
import com.e.udk.stat.DevExtra;
import com.e.udk.stat.EventLog;
import com.e.udk.stat.StatTracer;

import org.json.JSONObject;

/**
 * Stat events of template parsing.
 */
public final class DLEventTrackUtils {
    /**
     * A template node without a usable view type.
     */
    private static final int EVENT_TEMPLATE_VIEW_TYPE_ERROR = 1190101;

    private DLEventTrackUtils() {
    }

    /**
     * @param errCode  TemplateFactory.ErrorCode.ERR_NOT_VIEW_TYPE or ERR_VIEW_TYPE_NULL
     * @param nodeJSON the node that failed, may be null
     */
    public static void trackTemplateViewTypeError(String templateId, int templateVersion, int errCode,
                                                  JSONObject nodeJSON) {
        BizExtra bizExtra = new BizExtra();
        bizExtra.setTemplateId(templateId);
        DevExtra devExtra = new DevExtra()
                .putOpt("templateVersion", templateVersion)
                .putOpt("node", nodeJSON == null ? null : nodeJSON.toString());
        StatTracer.trackEvent(new EventLog(EVENT_TEMPLATE_VIEW_TYPE_ERROR)
                .setErrorCode(errCode)
                .setBizExtra(bizExtra)
                .setDevExtra(devExtra));
    }
}
