package app.progress2

import com.lp.common.core.base.contract.ProgressAction

/**
 * 进度展示附加数据
 */
data class ProgressDetail(
    // 操作标识（必传）
    val action: ProgressAction,
    // 通用业务字段
    val diaryDateText: String? = null,      // 日记日期
    val currentIndex: Int? = null,          // 当前进度序号
    val totalCount: Int? = null,            // 总进度数量
    val fileSizeText: String? = null,       // 文件大小格式化文本
    val itemProgress: Float? = null,        // 数据项整体百分比

    // 传输进度字段
    val transferredBytes: Long? = null,         // 已传输字节数
    val totalBytes: Long? = null,               // 总字节数
    val transferText: String? = null,           // 传输进度文本
    val compactTransferText: String? = null,     // 紧凑传输文本
    val shortText: String? = null,          // 简短进度文本
    val longText: String? = null,           // 详细进度文本
    val primaryText: String? = null,        // 主标题文本
    val secondaryText: String? = null,      // 副标题文本
    val actionTitleText: String? = null,    // 操作标题文本
    val progressLabelText: String? = null,  // 进度标签文本
    val explanationText: String? = null     // 进度说明文本
)
