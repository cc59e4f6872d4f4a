/*
 * Turns entities into Room insert statements: createQuery picks the SQL for the tag, and bind
 * flattens the entity with rowValues and passes the values to bindAll. The companion's column
 * lists and rowValues must list each table's columns in the same order, because the SQL is built
 * from the lists and the values are bound by position. DaoDeletionOrUpdateAdapter builds its SQL
 * from the same lists and binds through the same two helpers, so changing a list or its order
 * changes both adapters. A tag with no branch, such as 16, throws as soon as the query is created.
 */
package androidx.work.impl.model

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteStatement
import app.diary.model.AccountCredentials
import app.diary.model.HeadInfo
import app.diary.model.MoodInfo
import app.diary.model.NoteBookSettings
import app.diary.model.TagLab
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.database.table.TemplateInfo
import com.lp.diary.time.lock.feature.location.NamedPlace

/**
 * The insertion adapters of the database's DAOs, one class for all of them: the tag chooses the
 * table and the conflict rule. 7 NamedPlace, 8 and 9 Diary, 10 HeadInfo, 11 and 12 MoodInfo,
 * 13 NoteBookSettings, 14 TagLab, 15 TemplateInfo, 17 UserInfo.
 */
class DaoInsertionAdapter(database: RoomDatabase, @JvmField val tag: Int) : EntityInsertionAdapter<Any>(database) {

    /**
     * Each query takes its column list and its placeholder count from the same list, so a column
     * added to a list is inserted with no other change, as long as rowValues adds its value at the
     * same position.
     */
    public override fun createQuery(): String = when (tag) {
        // The first NamedPlace column is placeUuid, not a numeric id, so every column gets a plain
        // placeholder and there is no nullif; tag 13 works the same way for NoteBookSettings.
        7 -> "INSERT OR REPLACE INTO `NamedPlace` (${columnList(NAMED_PLACE_COLUMNS)}) VALUES (${placeholders(NAMED_PLACE_COLUMNS.size)})"
        // nullif(?, 0) stores a bound id of 0 as NULL and fills the first slot, so only size - 1
        // placeholders follow. For example, Diary's 30 columns take nullif plus 29 placeholders,
        // which matches the 30 values rowValues returns for a Diary.
        8 -> "INSERT OR REPLACE INTO `Diary` (${columnList(DIARY_COLUMNS)}) VALUES (nullif(?, 0),${placeholders(DIARY_COLUMNS.size - 1)})"
        // OR ABORT makes a key or uniqueness conflict fail the statement, whereas tag 8 replaces
        // the existing row with the same SQL otherwise.
        9 -> "INSERT OR ABORT INTO `Diary` (${columnList(DIARY_COLUMNS)}) VALUES (nullif(?, 0),${placeholders(DIARY_COLUMNS.size - 1)})"
        10 -> "INSERT OR REPLACE INTO `HeadInfo` (${columnList(HEAD_INFO_COLUMNS)}) VALUES (nullif(?, 0),${placeholders(HEAD_INFO_COLUMNS.size - 1)})"
        11 -> "INSERT OR REPLACE INTO `MoodInfo` (${columnList(MOOD_INFO_COLUMNS)}) VALUES (nullif(?, 0),${placeholders(MOOD_INFO_COLUMNS.size - 1)})"
        12 -> "INSERT OR ABORT INTO `MoodInfo` (${columnList(MOOD_INFO_COLUMNS)}) VALUES (nullif(?, 0),${placeholders(MOOD_INFO_COLUMNS.size - 1)})"
        13 -> "INSERT OR REPLACE INTO `NoteBookSettings` (${columnList(NOTE_BOOK_SETTINGS_COLUMNS)}) VALUES (${placeholders(NOTE_BOOK_SETTINGS_COLUMNS.size)})"
        14 -> "INSERT OR REPLACE INTO `TagLab` (${columnList(TAG_LAB_COLUMNS)}) VALUES (nullif(?, 0),${placeholders(TAG_LAB_COLUMNS.size - 1)})"
        15 -> "INSERT OR REPLACE INTO `TemplateInfo` (${columnList(TEMPLATE_INFO_COLUMNS)}) VALUES (nullif(?, 0),${placeholders(TEMPLATE_INFO_COLUMNS.size - 1)})"
        17 -> "INSERT OR REPLACE INTO `UserInfo` (${columnList(USER_INFO_COLUMNS)}) VALUES (nullif(?, 0),${placeholders(USER_INFO_COLUMNS.size - 1)})"
        else -> throw IllegalStateException("No insertion adapter for tag $tag")
    }

    /**
     * The entity's class, not the tag, chooses the value list, so the caller must pass an entity
     * of the tag's table; UserInfo rows come from AccountCredentials objects.
     */
    public override fun bind(statement: SupportSQLiteStatement, entity: Any) {
        bindAll(statement, 1, rowValues(entity))
    }

    /**
     * The first entry of each list is the key that DaoDeletionOrUpdateAdapter matches rows on.
     */
    companion object {
        @JvmField
        val DIARY_COLUMNS = listOf(
            "id", "uuid", "title", "smallContent", "draftContent", "richContent", "createTime",
            "lastUpdateTime", "showTime", "globalTextSize", "globalTextColor", "globalLineSpaceScale",
            "globalTextSpaceScale", "globalAlignGravity", "labIds", "weatherIds", "moodIds",
            "noteBookIds", "picNames", "bgId", "textNum", "status", "pinTime", "metaUpdateTime",
            "favoriteTime", "commentsJson", "commentsRef", "placeIds", "favoriteUpdateTime",
            "commentUpdateTime"
        )
        @JvmField
        val TAG_LAB_COLUMNS = listOf("id", "name", "sortNum", "lastUpdateTime", "uuid", "status")
        @JvmField
        val HEAD_INFO_COLUMNS = listOf("id", "icon", "content", "isSys", "challengeInfo", "lastUpdateTime")
        @JvmField
        val USER_INFO_COLUMNS = listOf("id", "email", "password", "userTypeCode", "expirationTime")
        @JvmField
        val TEMPLATE_INFO_COLUMNS = listOf(
            "id", "templateName", "templateDesc", "templateJson", "sortNum", "uuid", "lastUpdateTime", "status"
        )
        @JvmField
        val MOOD_INFO_COLUMNS = listOf(
            "id", "name", "sortNum", "lastUpdateTime", "uuid", "status", "score", "type", "coreFileName",
            "moodColor", "nameOverride", "contentUpdateTime"
        )
        /**
         * This is the only list that begins with uuid, so NoteBookSettings is inserted without
         * nullif and deleted or updated by uuid.
         */
        @JvmField
        val NOTE_BOOK_SETTINGS_COLUMNS = listOf("uuid", "name", "bg", "sortNum", "lastUpdateTime", "status", "properties")
        /**
         * Columns formattedAddress through accuracyMeters are read from the place's position
         * object and stored flat in the same row.
         */
        @JvmField
        val NAMED_PLACE_COLUMNS = listOf(
            "placeUuid", "name", "formattedAddress", "countryCode", "administrativeArea",
            "subAdministrativeArea", "locality", "subLocality", "latitude", "longitude",
            "coordinateSystem", "accuracyMeters", "isDeleted", "placeUpdateTime"
        )

        /**
         * For example, ["id", "name"] becomes `id`,`name`; the backticks keep column names usable
         * even if they clash with SQL keywords.
         */
        @JvmStatic
        fun columnList(columns: List<String>): String = columns.joinToString(",") { "`$it`" }

        /**
         * For example, a count of 3 gives "?,?,?".
         */
        @JvmStatic
        fun placeholders(count: Int): String = List(count) { "?" }.joinToString(",")

        /** The values of one row, in the column order of its table's list above. */
        @JvmStatic
        fun rowValues(entity: Any): List<Any?> = when (entity) {
            is Diary -> listOf(
                entity.id, entity.uuid, entity.title, entity.smallContent, entity.draftContent,
                entity.richContent, entity.createTime, entity.lastUpdateTime, entity.showTime,
                entity.globalTextSize, entity.globalTextColor, entity.globalLineSpaceScale,
                entity.globalTextSpaceScale, entity.globalAlignGravity, entity.labIds, entity.weatherIds,
                entity.moodIds, entity.noteBookIds, entity.picNames, entity.bgId, entity.textNum,
                entity.status, entity.pinTime, entity.metaUpdateTime, entity.favoriteTime,
                entity.commentsJson, entity.commentsRef, entity.placeIds,
                entity.legacyFavoriteUpdateTime, entity.legacyCommentUpdateTime
            )
            is TagLab -> listOf(entity.id, entity.name, entity.sortNum, entity.lastUpdateTime, entity.uuid, entity.status)
            is HeadInfo -> listOf(entity.id, entity.icon, entity.content, entity.isSys, entity.challengeInfo, entity.lastUpdateTime)
            is AccountCredentials -> listOf(entity.id, entity.email, entity.password, entity.userTypeCode, entity.expirationTime)
            is TemplateInfo -> listOf(
                entity.id, entity.templateName, entity.templateDesc, entity.templateJson, entity.sortNum,
                entity.uuid, entity.lastUpdateTime, entity.status
            )
            is MoodInfo -> listOf(
                entity.id, entity.name, entity.sortNum, entity.lastUpdateTime, entity.uuid, entity.status,
                entity.score, entity.type, entity.coreFileName, entity.moodColor, entity.nameOverride,
                entity.contentUpdateTime
            )
            is NoteBookSettings -> listOf(
                entity.uuid, entity.name, entity.bg, entity.sortNum, entity.lastUpdateTime, entity.status,
                entity.properties
            )
            is NamedPlace -> listOf(
                entity.placeUuid, entity.name, entity.position.formattedAddress, entity.position.countryCode,
                entity.position.administrativeArea, entity.position.subAdministrativeArea,
                entity.position.locality, entity.position.subLocality, entity.position.latitude,
                entity.position.longitude, entity.position.coordinateSystem, entity.position.accuracyMeters,
                entity.isDeleted, entity.placeUpdateTime
            )
            else -> throw IllegalArgumentException("Not a table row: ${entity.javaClass.name}")
        }

        /** Binds values from index [first] on; null becomes SQL NULL, booleans 1 or 0. */
        @JvmStatic
        fun bindAll(statement: SupportSQLiteStatement, first: Int, values: List<Any?>) {
            // Each statement index is first + i. The update adapter relies on this to bind the key
            // once more after all values: with HeadInfo's 6 values, the id is bound again at index
            // 7.
            values.forEachIndexed { i, value ->
                val index = first + i
                // Float is checked before the general Number branch so that it binds as a double
                // rather than being truncated to a long. Int, Long and other numbers bind as long.
                // Any other type throws, which leaves the statement partly bound.
                when (value) {
                    // A null value binds SQL NULL at its own index, so optional fields keep their
                    // positions and the later values do not shift.
                    null -> statement.bindNull(index)
                    is String -> statement.bindString(index, value)
                    is Boolean -> statement.bindLong(index, if (value) 1L else 0L)
                    is Float -> statement.bindDouble(index, value.toDouble())
                    is Double -> statement.bindDouble(index, value)
                    is Number -> statement.bindLong(index, value.toLong())
                    else -> throw IllegalArgumentException("Cannot bind ${value.javaClass.name}")
                }
            }
        }
    }
}
