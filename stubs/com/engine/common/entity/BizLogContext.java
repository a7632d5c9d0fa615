package com.engine.common.entity;

/**
 * e-cology 宿主业务日志上下文的替身（本模块的命令都返回 null）。
 */
public class BizLogContext {
}
