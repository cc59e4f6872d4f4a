package app.notebook

class DatabaseRefresher() {
    fun run() {
        VideoPage.shelfCache?.invalidate()
        VideoPage.appContext?.let(VideoPage::trimCache)
    }
}
