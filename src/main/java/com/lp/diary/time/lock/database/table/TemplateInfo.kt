/*
 * Defines the Room entity row for the TemplateInfo table: a template's name, description, JSON
 * text, sort number, update time, uuid and status. A null id lets Room assign one on insert. The
 * JSON text is parsed on demand into a TemplateJson and cached in an @Ignore field that Room does
 * not store. isDefaultTemplate compares name, description and parsed richContent against string
 * resources and TemplateDefaults.lines().
 */
package com.lp.diary.time.lock.database.table

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.work.impl.model.f
import com.lp.diary.time.lock.R
import template.TemplateDefaults
import app.diary.model.TemplateJsonParser

@Entity(tableName = "TemplateInfo")
data class TemplateInfo(
    // 设置主键自增
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Int? = null,
    @ColumnInfo(name = "templateName")//模板名称
    var templateName: String,//模板名称
    @ColumnInfo(name = "templateDesc")//模板描述
    var templateDesc: String,//模板描述
    @ColumnInfo(name = "templateJson")//具体的JSON字符串
    var templateJson: String,//具体的JSON
    @ColumnInfo(name = "sortNum")//排序
    var sortNum: Int,//排序,
    @ColumnInfo(name = "lastUpdateTime")//最后更新时间
    var lastUpdateTime: Long,//最后更新时间
    @ColumnInfo(name = "uuid")
    var uuid: String,
    @ColumnInfo(name = "status")
    var status: Int,
) {
    @Ignore
    private var templateJsonObj: TemplateJson? = null

    /**
     * A null parse result is not cached, so each later call parses again. Reassigning templateJson
     * does not clear the cache, so a parsed object stays in place.
     */
    fun getTemplateJsonObj(): TemplateJson? {
        return templateJsonObj ?: TemplateJsonParser.parseTemplateJson(templateJson).also {
            templateJsonObj = it
        }
    }

    /**
     * 判断是不是默认模板
     */
    fun isDefaultTemplate(): Boolean {
        // Parsing runs only when both the name and the description match, so most templates are
        // rejected without parsing any JSON.
        if (templateName == f.k(R.string.unnamed_template)
            && templateDesc == f.k(R.string.plain_lined_template)
        ) {
            val dbTemplateObj = TemplateJsonParser.parseTemplateJson(templateJson)
            val defaultTemplateObj = TemplateJsonParser.parseTemplateJson(
                (TemplateDefaults.lines())
            )
            // If both parses return null, null equals null, and the template still counts as
            // default.
            if (dbTemplateObj?.richContent == defaultTemplateObj?.richContent) {
                return true
            }
        }
        return false
    }

    companion object

}
