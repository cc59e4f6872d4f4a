package draft

/** Names of diary attachments when a draft is committed over an existing diary directory. */
object AttachmentNaming {
    /** A file-name token in the diary body (e.g. the "Pic_3.jpg" of an img src); tokens not renamed stay as they are. */
    @JvmField
    val pattern = Regex("[A-Za-z0-9_.-]+")

    /**
     * The first "<prefix>_<n><ext>" (n from 1) not in [usedNames], which is then added to it. For a
     * video the "<prefix>_<n>_shot" screenshot name must be free as well and is reserved too.
     */
    @JvmStatic
    fun uniqueName(usedNames: MutableSet<String>, prefix: String, ext: String, video: Boolean): String {
        var n = 1
        while (true) {
            val name = prefix + "_" + n + ext
            val shot = prefix + "_" + n + "_shot"
            if (name !in usedNames && (!video || shot !in usedNames)) {
                usedNames.add(name)
                if (video) usedNames.add(shot)
                return name
            }
            n++
        }
    }
}
