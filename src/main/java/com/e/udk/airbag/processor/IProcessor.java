/*
 * One pipeline step. Returning true skips the steps after it.
 */
package com.e.udk.airbag.processor;

public interface IProcessor {
  boolean process(CrashParams params);
}
