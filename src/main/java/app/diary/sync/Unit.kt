package app.diary.sync
