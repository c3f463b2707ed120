/*
 * Contract for registering messages per module, with an optional code matcher, and looking them
 * up; ErrorCodeRegistry implements it.
 */
package com.tencent.moka.error;

import com.tencent.moka.error.matcher.ErrorMatcher;

public interface ErrorCodeTable {

    /**
     * 注册匹配该模块所有错误码的消息
     */
    void register(String message, int module);

    /**
     * 按指定的匹配策略注册错误消息
     * @param matcher 错误匹配策略
     */
    void register(String message, int module, ErrorMatcher matcher);

    /**
     * 根据模块和错误码查找对应的消息
     */
    ErrorMessage lookup(int module, int error);

}
