package com.lp.diary.time.lock.feature.topic

import android.view.View
import app.databinding.PageStateBinding
import app.bridge2.TemplateDao
import com.lp.diary.time.lock.database.table.TemplateInfo

// Names the template/topic screen's callbacks use for parts of the screen and its state.

/** The template tab's content (secondaryContainer), shown while the template tab is selected. */
internal val PageStateBinding.lyTemplateRoot: View get() = secondaryContainer

/** The topic tab's content (viewM), shown while the topic tab is selected. */
internal val PageStateBinding.lyTopicRoot: View get() = viewM

/** The templates the template list shows, in list order; null until the list is set up. */
internal val TemplateAndTopicActivity.templateItems: List<TemplateShowModel>?
    get() = templateAdapter?.models?.mapNotNull { it as? TemplateShowModel ?: (it as? TemplateInfo)?.let(::TemplateShowModel) }

/** The topics picked on the topic tab (the view model's items, toggled by a tap on a topic). */
@Suppress("UNCHECKED_CAST")
internal val TemplateTopicViewModel.selectedTopic: List<TopicItemInfo> get() = items as List<TopicItemInfo>

/** Writes each of [templates] (one update per template, each in its own transaction). */
internal fun TemplateDao.update(templates: List<TemplateInfo>) = templates.forEach { update(it) }
