package com.engine.attendance.workflow.service;

import java.util.Map;

/**
 * 流程提交校验
 */
public interface ProcessSubmitCheckService {

    /**
     * 提交日期所在考勤周期是否已对该人员锁定：result 为 "1" 锁定，"0" 未锁定
     */
    Map<String, Object> processSubmitCheck(Map<String, Object> params);
}
