package app.diary.timeline

import datetime.Counter

/** The month header row above the diaries of [date]'s year and month. */
class DateHeaderItem(val date: Counter) : DiaryListItem(2)
