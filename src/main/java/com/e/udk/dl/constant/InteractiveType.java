/*
 * Integer codes for two interaction kinds, SHAKE and TWIST.
 */
package com.e.udk.dl.constant;

public interface InteractiveType {

    // 晃动
    int SHAKE = 1;

    // 扭动
    int TWIST = 2;
}
