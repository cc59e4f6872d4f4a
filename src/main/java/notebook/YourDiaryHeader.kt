/*
 * An immutable header record: uuid, title, notebook IDs string, three Long times, status, and a
 * nullable metaUpdateTime.
 */
package notebook

public data class YourDiaryHeader(
    public val uuid: String,
    public val title: String,
    public val noteBookIds: String,
    public val showTime: Long,
    public val createTime: Long,
    public val lastUpdateTime: Long,
    public val status: Int,
    public val metaUpdateTime: Long?,
)
