/*
 * Command base class that holds a params map for subclasses and requires each command to implement
 * getLogContext.
 */
package com.engine.common.biz;

import com.engine.common.entity.BizLogContext;
import com.engine.core.interceptor.Command;

import java.util.Map;

/**
 * e-cology 宿主命令基类的替身。
 */
public abstract class AbstractCommonCommand<T> implements Command<T> {

    protected Map<String, Object> params;

    public abstract BizLogContext getLogContext();
}
