/*
 * Builds DLTemplate objects from template text and caches them by id. createTemplate runs the
 * shared JSON parser with a listener that logs accepted nodes and tracks view-type errors. It
 * records the parse timing, blocks until the script engine or flex support has initialised when
 * the tree needs them, and then stores the new template. getTemplate reads the cache, and
 * getErrCode exposes the parser's last error.
 */
package com.e.udk.dl.template;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.e.udk.dl.DLInitializer;
import com.e.udk.dl.IFlexManager;
import com.e.udk.dl.IScriptEngineLibManager;
import com.e.udk.dl.utils.DLEventTrackUtils;
import com.e.udk.dl.utils.DLPerfTracker;
import com.e.udk.foundation.utils.log.zhc.ZHCEngineLogger;
import com.e.udk.stat.BizExtra;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class TemplateFactory {

    /**
     * Keyed by template id; creating a template with an id that is already cached replaces the
     * earlier entry.
     */
    private final Map<String, DLTemplate> mCachedTemplate = new ConcurrentHashMap<>();
    private final JSONTemplateParser mTemplateParser = new JSONTemplateParser();

    @Nullable
    public DLTemplate createTemplate(@NonNull TemplateInfo templateInfo, String templateContent) {
        if (TextUtils.isEmpty(templateInfo.getTemplateId()) || TextUtils.isEmpty(templateContent)) {
            return null;
        }
        DLPerfTracker.PerfInfo perfInfo = DLPerfTracker.createInfoWithStartFlag();

        // One parser instance serves every call, so its err field reflects whichever parse last
        // wrote it.
        ITemplateParser.ParseResult parseResult = mTemplateParser.parse(templateContent,
                new ITemplateParser.ParseTemplateNodeListener() {
            @Override
            public void parseSuccess(@NonNull TemplateNode templateNode) {
                ZHCEngineLogger.logCreateTemplateNode(templateNode, templateInfo);
            }

            @Override
            public void parseError(int errCode, @Nullable JSONObject nodeJSON) {
                // Only view-type errors are tracked; OS, version and JSON errors reach the
                // listener but are not tracked here.
                if (errCode == ErrorCode.ERR_NOT_VIEW_TYPE || errCode == ErrorCode.ERR_VIEW_TYPE_NULL) {
                    DLEventTrackUtils.trackTemplateViewTypeError(templateInfo.getTemplateId(), templateInfo.getTemplateVersion(), errCode, nodeJSON);
                }
            }
        });
        // A null result means the text was too short or was not a non-empty JSON object; no timing
        // is recorded for it.
        if (parseResult == null) {
            return null;
        }
        TemplateNode rootNode = parseResult.templateNode;
        BizExtra bizExtra = new BizExtra();
        bizExtra.setTemplateId(templateInfo.getTemplateId());
        // Timing is recorded even when the root node was rejected, since the parse itself did
        // finish.
        DLPerfTracker.trackWithEndFlag(2230101, perfInfo, bizExtra);
        if (rootNode == null) {
            return null;
        }

        //等待脚本初始化完成
        if (!TextUtils.isEmpty(rootNode.javaScript)) {
            // Waits only when some node contributed script text; the wait happens before the
            // template object exists.
            IScriptEngineLibManager scriptEngineLibManager = DLInitializer.getInstance().getIScriptEngineLibManager();
            if (scriptEngineLibManager != null) {
                scriptEngineLibManager.waitInitFinish(bizExtra);
            }
        }

        //等待 Flex 初始化完成
        if (parseResult.isUseFlex) {
            IFlexManager flexManager = DLInitializer.getInstance().getIFlexManager();
            if (flexManager != null) {
                // Blocks until flex support is ready, because at least one node in the tree is a
                // flex layout.
                flexManager.waitInitFinish(bizExtra);
            }
        }

        //创建模板
        DLTemplate newTemplate = new DLTemplate(templateInfo.getTemplateId(), rootNode,
                parseResult.supportInteractiveType, parseResult.isUseFlex, templateInfo);

        //模板设置图片 URL 集合
        newTemplate.setImageResSet(parseResult.imageResSet);

        // Only fully built templates are cached; every failure path returns before this point.
        mCachedTemplate.put(newTemplate.id, newTemplate);
        return newTemplate;
    }

    @Nullable
    public DLTemplate getTemplate(String templateId) {
        if (TextUtils.isEmpty(templateId)) {
            return null;
        }
        return mCachedTemplate.get(templateId);
    }

    @ErrorCode
    public int getErrCode() {
        // Reflects the most recent parse; after a successful parse it holds ERR_UNKNOWN.
        return mTemplateParser.err;
    }

    /**
     * Codes written to the parser's err field; ERR_UNKNOWN is the value left after a node parses
     * successfully.
     */
    public @interface ErrorCode {
        int ERR_NOT_JSON = 100;
        int ERR_JSON_NULL = 101;
        int ERR_NOT_VIEW_TYPE = 102;
        int ERR_VIEW_TYPE_NULL = 103;
        int ERR_CHECK_OS = 104;
        int ERR_CHECK_MIN_VERSION = 105;
        int ERR_CHECK_MAX_VERSION = 106;
        int ERR_UNKNOWN = 107;
    }

}
