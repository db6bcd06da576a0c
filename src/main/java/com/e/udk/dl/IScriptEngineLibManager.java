package com.e.udk.dl;

import com.e.udk.stat.BizExtra;

/**
 * Host side of the script engine library, handed in through {@link DLInitializer}.
 */
public interface IScriptEngineLibManager {

    /**
     * Blocks the caller until the script engine library is loaded. Called only for templates that
     * carry script.
     */
    void waitInitFinish(BizExtra bizExtra);
}
