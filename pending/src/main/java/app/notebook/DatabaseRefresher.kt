package app.notebook

class DatabaseRefresher() {
    fun run() {
        VideoPage.shelfCache?.nextVersion()
        VideoPage.appContext?.let(VideoPage::trimCache)
    }
}
