package com.cyvovan.kongqueyun.model;

/**
 * 验证项目: 项目名称, 价格, 日期, the fields of a consumption record.
 */
public class VerifyProjectCellModel extends ConsumerModel {
}
