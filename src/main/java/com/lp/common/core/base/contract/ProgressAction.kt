/*
 * Names which transfer or database step a progress report belongs to.
 */
package com.lp.common.core.base.contract

/**
 * 进度所属的操作：上传、下载、清理、同步，以及数据库的上传、下载与合并
 */
enum class ProgressAction {
    UPLOAD,
    DOWNLOAD,
    CLEANUP,
    SYNC,
    UPLOAD_DATABASE,
    DOWNLOAD_DATABASE,
    MERGE_DATABASE
}
