/*
 * First pipeline step: returns true, which stops the pipeline, when no stack frame's class starts
 * with a configured SDK prefix. With no prefixes, every crash continues.
 */
package com.e.udk.airbag.processor;

import com.e.udk.airbag.AirbagConfig;

class AnalyzeJavaCrashProcessor implements IProcessor {
  @Override
  public boolean process(CrashParams params) {
    String[] packages = AirbagConfig.getSDKPackagePrefix();
    if (packages.length == 0) {
      return false;
    }

    for (StackTraceElement e : params.stackTrace) {
      final String cls = e.getClassName();
      for (String pkg : packages) {
        if (cls.startsWith(pkg)) {
          return false;
        }
      }
    }
    return true;
  }
}
