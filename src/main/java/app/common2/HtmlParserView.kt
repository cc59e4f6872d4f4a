/*
 * Turns an HTML document into editor blocks. parseHtml takes the top-level child nodes of the
 * body, and parseNodes sends each one either into a pending text block or to one of the abstract
 * add methods for titles, images, videos, sounds and to-do lists. Consecutive inline nodes collect
 * as raw HTML in textBuffer. flushTextBuffer converts them to a Spanned and appends it to
 * curTextSpannableStr. When a non-text block follows, or parsing ends, startNewBlockIfNeeded hands
 * that pending text to insertText, so text and media reach the subclass in document order.
 * Failures fall back to plain text, and onParseFinished runs after every parse.
 */
package app.common2

import android.content.Context
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log

import com.ns.yc.yccustomtextlib.edit.feature.todolist.TodoType
import com.ns.yc.yccustomtextlib.edit.parser.ParserType
import com.ns.yc.yccustomtextlib.edit.parser.RichNodeType

import org.jsoup.nodes.Element
import org.jsoup.nodes.FormElement
import org.jsoup.nodes.Node

import app.callback2.StoppableScrollView
import app.dialog2.BitmapSink
import app.diary.util2.DiaryUtils
import app.text.state.EditorStateModel
import app.calveno.CalveNoItemData
import app.callbacks2.Closeables
import app.util6.MediaUtils
import app.util6.CommonUtils
import app.dispatch4.AppUtils

/**
 * Subclasses build the actual blocks: insertText and the add methods are called in the order the
 * blocks appear in the HTML.
 */
abstract class HtmlParserView(context: Context, attrs: AttributeSet?) : StoppableScrollView(context, attrs) {
    companion object {
        const val FLAG_NONE = 0

        /** The HTML of a line break node. */
        const val STR_NEW_LINE = "<br>"
    }
    /**
     * When true, empty paragraphs and audio elements are dropped instead of becoming blocks, and
     * the flag is passed on to addVideo.
     */
    var exportMode: Boolean = false
    /**
     * Is told about a whole-document parse failure together with the plain text used in its place;
     * an exception it throws is logged and does not stop the fallback insertion.
     */
    var htmlParseErrorCallback: HtmlParseErrorCallback? = null

    // 是否正在解析 HTML
    var batchParsingHtml: Boolean = false
    /**
     * Text block that is being assembled and has not yet been given to insertText; null means no
     * text is pending, so appendSpanned starts a new builder on the next append.
     */
    var curTextSpannableStr: SpannableStringBuilder? = null
    var textEditorStateModel: EditorStateModel = EditorStateModel()
    /**
     * Raw outerHtml of consecutive inline nodes, converted as one piece so an inline run stays on
     * one line; it is cleared at the start of parseNodes and on each flush.
     */
    private val textBuffer = StringBuilder()



    /**
     * Called at the end of every parseHtml call, after batchParsingHtml is reset, including on
     * empty input and after a failure.
     */
    open fun onParseFinished(){
    }



    abstract fun addTitle(title:String)
    abstract fun addImage(src:String)
    abstract fun addVideo(src:String, exportMode:Boolean)
    abstract fun addSound(src:String)
    abstract fun addTodoList(todoList:ArrayList<CalveNoItemData>)
    /**
     * Receives a finished text block; the builder passed in is not appended to afterwards, because
     * curTextSpannableStr is set to null right after the call.
     */
    abstract fun insertText(text: CharSequence)

    /**
     * 以追加方式添加文本Span
     */
    fun appendSpanned(text: Spanned){
        // Appends to the pending text with a newline separator, so appending "a" and then "b"
        // gives "a\nb"; because curTextSpannableStr is non-null here, the append result is
        // non-null and the method returns early.
        if(curTextSpannableStr != null){
            val log = "appendOrInsertText 当前已有富文本，换行并插入 span:$text"
            com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", log, "HtmlParserView")
            curTextSpannableStr?.append('\n')
            if (curTextSpannableStr?.append(text) != null) {
                return
            }
        }
        val log = "appendOrInsertText 当前没有富文本，插入 span:$text"
        Log.i("HtmlParserView", "${Thread.currentThread().name}:$log")
        // No text is pending, so the span starts a fresh builder without a leading separator.
        curTextSpannableStr = SpannableStringBuilder().apply {
            append(text)
        }
    }

    /**
     * 结束前一个内容块的拼装
     *
     * 根据新的类型，直接选择是追加到文本中，还是直接新增一个控件类型
     */
    private fun startNewBlockIfNeeded(
        preParserType: ParserType?,
        curParserType: ParserType?,
        curContentText:CharSequence?
    ) {
        DiaryUtils.logWarning("HtmlParserView","检查是否要应用一个新的块  preParserType:$preParserType  curParserType:$curParserType")

        // END hands over whatever text is pending, whatever came before it, so trailing text after
        // the last media block is not lost.
        if(curParserType == ParserType.END){ // 这里表示，纯文本结束，也是作为一个新的块新增即可
            if(curContentText != null){
                insertText(curContentText)
                // Reset so later appends start a new builder instead of growing the one just
                // handed to insertText.
                curTextSpannableStr = null
            }

        }else {
            // With no previous node there is no earlier text block to close.
            if(preParserType == null){
                // 如果之前没有，那么就不存在不同块的区分
                DiaryUtils.logWarning("HtmlParserView","检查是否要应用一个新的块  如果之前没有，那么就不存在不同块的区分")
                return
            }

            // 前面的是文字，现在是什么都得分成一个新的块
            if(preParserType == ParserType.TEXT || preParserType == ParserType.NEW_LINE){
                // Only a switch from text or line breaks to another kind of block closes the text;
                // two media blocks in a row leave curTextSpannableStr as it is.
                if(curParserType !=  ParserType.TEXT && curParserType !=  ParserType.NEW_LINE){
                    //结束之前的块，即添加一个新的edittext，并将之前的文案插入
                    DiaryUtils.logWarning("HtmlParserView","检查是否要应用一个新的块  之前的块是文字，现在不是 那么要结束之前的块，即添加一个新的edittext，并将之前的文案插入:$curContentText")
                    curContentText?.let {
                        insertText(curContentText)
                        curTextSpannableStr = null
                    }
                }
            }
        }
    }

    /**
     * 拼装节点
     *
     * 即将节点拼装进去
     * textBuffer用来临时记录多次，上一行的文本未结束直接换行  非新增容器
     *
     * @return 是否解析出了非空白的内容
     */
    private fun parseNodes(list: List<*>, nodeFilter: RichNodeFilter?, progress: BitmapSink?):Boolean {
        // Progress is the index divided by this count, so 4 nodes report 0, 0.25, 0.5 and 0.75;
        // the value 1 for an empty list keeps the division defined.
        val totalNodes = if (list.isNotEmpty()) list.size else 1
        // These track the kinds of the last two handled nodes; nodes skipped by the filter or
        // dropped in exportMode leave them unchanged.
        var preParserType:ParserType? = null
        var curParserType:ParserType? = null
        // Set only when flushed text, a to-do item or recovered plain text has a non-blank
        // character; a document with only media returns false, which lets parseHtml add fallback
        // text.
        var hasValidContent = false

        // Reset on each call so text left from a previous parse never joins this one.
        curTextSpannableStr = null
        textBuffer.setLength(0)


        list.forEachIndexed { index, it ->
            val node = it as Node
            val outerHtml = node.outerHtml()
            val nodeName = node.nodeName()

            try {
                // A line break first ends the buffered inline run, so the text on each side
                // becomes a separate line of the same text block.
                if (STR_NEW_LINE.equals(outerHtml, ignoreCase = true)) {
                    Log.i(
                        "HtmlParserView",
                        "${Thread.currentThread().name}:遍历到的当前Node 属于  STR_NEW_LINE"
                    )
                    if (flushTextBuffer()){
                        hasValidContent = true
                    }

                    // The separator that the next appendSpanned adds ends the current line, so
                    // only a repeated or leading break appends an empty span of its own.
                    if (curParserType == ParserType.NEW_LINE || curTextSpannableStr == null) {
                        // For "a<br><br>b": the first break adds nothing because the type is TEXT,
                        // the second appends "" to give "a\n", and flushing b then gives "a\n\nb".
                        appendSpanned(SpannableString(""))
                    }
                    preParserType = curParserType
                    curParserType = ParserType.NEW_LINE
                    return@forEachIndexed
                } else if ("<p></p>".equals(outerHtml, ignoreCase = true) ||
                    "<p> </p>".equals(outerHtml, ignoreCase = true) ||
                    (node.nodeName().equals("p", ignoreCase = true) &&
                            (node as? Element)?.text()?.let { it.isBlank() } == true
                    )) {
                    val log = "遍历到的当前Node 属于  空段落 outerHtml=[$outerHtml]"
                    Log.i("HtmlParserView", "${Thread.currentThread().name}:$log")
                    // In exportMode the empty paragraph is ignored entirely, with no flush, so the
                    // inline text on both sides stays in one buffer and converts as one run.
                    if (!exportMode){
                        if (flushTextBuffer()){
                            hasValidContent = true
                        }
                        appendSpanned(SpannableString(""))
                        preParserType = curParserType
                        curParserType = ParserType.NEW_LINE
                    }
                    return@forEachIndexed

                } else if (node is Element &&
                    node.tagName() == "div"&&
                    node.hasClass( "diary-title") &&
                    node.attr("data-type") == "title"
                ) {
                    if (flushTextBuffer()) {
                        hasValidContent = true
                    }
                    Log.i(
                        "HtmlParserView",
                        "${Thread.currentThread().name}:遍历到的当前Node 属于  diary-title"
                    )
                    preParserType = curParserType
                    curParserType = ParserType.TITLE
                    // A title closes the pending text like a media block does; the inner HTML of
                    // the div, not the div itself, goes to addTitle.
                    val content = node.html()
                    startNewBlockIfNeeded(preParserType, curParserType, curTextSpannableStr)
                    addTitle(content)
                } else if (nodeName.equals("img", ignoreCase = true)) {
                    if (flushTextBuffer()){
                        hasValidContent = true
                    }
                    Log.i(
                        "HtmlParserView",
                        "${Thread.currentThread().name}:遍历到的当前Node 属于  img"
                    )
                    // When the filter accepts the element, the element is dropped and the parser
                    // types stay as they were, so the pending text block stays open across it.
                    if (nodeFilter?.test(node as Element, RichNodeType.IMG) == true) {
                        return@forEachIndexed
                    } else {
                        preParserType = curParserType
                        // The types change even when no usable src is found, but then no block is
                        // started and nothing is added.
                        curParserType = ParserType.IMAGE
                        MediaUtils.firstImageSrc(node as Element)?.let {
                            if(it.isNotEmpty()) {
                                startNewBlockIfNeeded(
                                    preParserType,
                                    curParserType,
                                    curTextSpannableStr
                                ) //只要出现媒体元素，就得将前面的停止拼装
                                addImage(it)
                            }
                        }
                    }
                } else if (nodeName.equals("video", ignoreCase = true)) {
                    if (flushTextBuffer()){
                        hasValidContent = true
                    }
                    Log.i(
                        "HtmlParserView",
                        "${Thread.currentThread().name}:遍历到的当前Node 属于  video"
                    )
                    if (nodeFilter?.test(node as Element, RichNodeType.VIDEO) == true) {
                        return@forEachIndexed
                    } else {
                        preParserType = curParserType
                        curParserType = ParserType.VIDEO
                        MediaUtils.firstSourceSrc(node as Element)?.let {
                            if(it.isNotEmpty()) {
                                startNewBlockIfNeeded(
                                    preParserType,
                                    curParserType,
                                    curTextSpannableStr
                                )  //只要出现媒体元素，就得将前面的停止拼装
                                addVideo(it, exportMode)
                            }
                        }
                    }
                } else if (nodeName.equals("audio", ignoreCase = true)) {
                    if (flushTextBuffer()){
                        hasValidContent = true
                    }
                    // In exportMode the buffered text is still flushed, but the audio element
                    // itself is dropped.
                    if (!exportMode) {
                        Log.i(
                            "HtmlParserView",
                            "${Thread.currentThread().name}:遍历到的当前Node 属于  sound"
                        )
                        if (nodeFilter?.test(node as Element, RichNodeType.SOUND) == true) {
                            return@forEachIndexed
                        } else {
                            preParserType = curParserType
                            curParserType = ParserType.SOUND
                            // Only the src of the first source child is used; with no source
                            // child, nothing is added.
                            val source =
                                (node as Element).getElementsByTag("source")
                            val soundSrc =
                                if (source.size > 0) {
                                    source[0].attr("src")
                                } else null

                            soundSrc?.let {
                                if(it.isNotEmpty()) {
                                    startNewBlockIfNeeded(
                                        preParserType,
                                        curParserType,
                                        curTextSpannableStr
                                    ) //只要出现媒体元素，就得将前面的停止拼装
                                    addSound(it)
                                }
                            }

                        }
                    }

                } else if (nodeName.equals("ol", ignoreCase = true)) {
                    if (flushTextBuffer()){
                        hasValidContent = true
                    }
                    Log.i("HtmlParserView", "${Thread.currentThread().name}:遍历到的当前Node 属于  列表")
                    if (nodeFilter?.test(node as Element, RichNodeType.TODOLIST) == true) {
                        return@forEachIndexed
                    } else {
                        // Each li becomes one item; an ol without any li adds nothing and leaves
                        // the types unchanged.
                        val todoList = (node as Element).getElementsByTag("li")
                        if (todoList.size > 0) {
                            val list = ArrayList<CalveNoItemData>()
                            todoList.forEach {
                                val todoType: TodoType
                                // An item is a checkbox only if it contains an input of type
                                // checkbox, and its checked state is whether that input has the
                                // checked attribute; any other item shows as a dot.
                                val checkboxElement = it.getElementsByTag("input")
                                    .firstOrNull { input -> input.attr("type") == "checkbox" }
                                val checked = checkboxElement?.hasAttr("checked") ?: false
                                todoType =
                                    if (checkboxElement != null) TodoType.NORMAL_CHECKBOX else TodoType.DOT
                                val content = MediaUtils.htmlToSpanned(it.html()) //这里需要对元素的其内部元素进行一次处理，因为可以会有 作为子元素的div存在
                                list.add(
                                    CalveNoItemData(
                                        content,
                                        todoType,
                                        checked
                                    )
                                )
                            }
                            preParserType = curParserType
                            curParserType = ParserType.TODOLIST
                            startNewBlockIfNeeded(
                                preParserType,
                                curParserType,
                                curTextSpannableStr
                            )
                            addTodoList(list)
                            
                            // Check list content
                            var listHasContent = false
                            if (!list.isEmpty()) {
                                for (item in list) {
                                    val text = item.content
                                    for (i in 0 until text.length) {
                                        if (!AppUtils.isBlankChar(text[i])) {
                                            listHasContent = true
                                            break
                                        }
                                    }
                                    if (listHasContent) break
                                }
                            }
                            if (listHasContent) {
                                hasValidContent = true
                            }
                        }
                    }
                } else if (node is FormElement) {
                    // A form element only ends the buffered text; nothing is added for it.
                    if (flushTextBuffer()){
                        hasValidContent = true
                    }
                    Log.i("HtmlParserView", "${Thread.currentThread().name}:遍历到的当前Node 属于  FormElement")
                } else {
                    // Everything else, including plain text and tags not listed above such as ul,
                    // is buffered as raw HTML; a #text node is skipped only when its string is
                    // empty.
                    if (nodeName != "#text" || node.toString().isNotEmpty()) {
                        textBuffer.append(node.outerHtml())
                        preParserType = curParserType
                        curParserType = ParserType.TEXT
                    }
                }
            } catch (e: Exception) {
                // A failing node does not stop the loop: its plain text, if not blank, goes
                // straight into the pending text block, bypassing textBuffer, and counts as
                // content.
                val log = "解析单个 HTML 节点失败，使用节点纯文本继续恢复: $nodeName"
                Log.e("HtmlParserView", "${Thread.currentThread().name}:$log localizedMessage:${e.localizedMessage}")
                val plainText = CommonUtils.extractPlainText(outerHtml, null)
                if (!plainText.isBlank()) {
                    appendSpanned(SpannableString(plainText))
                    preParserType = curParserType
                    curParserType = ParserType.TEXT
                    hasValidContent = true
                }
            }

            // Progress errors are logged and ignored, so a faulty callback cannot abort the parse.
            try {
                progress?.invoke(index / totalNodes.toFloat())
            } catch (callbackError: Exception) {
                Log.e(
                    "HtmlParserView",
                    "${Thread.currentThread().name}:HTML解析进度回调失败 localizedMessage:${callbackError.localizedMessage}"
                )
            }
        }

        // 最后执行一次拼装
        if (flushTextBuffer()){
            hasValidContent = true
        }
        startNewBlockIfNeeded(curParserType, ParserType.END, curTextSpannableStr)
        return hasValidContent
    }

    /**
     * Converts the buffered HTML with MediaUtils.htmlToSpanned and appends the result to the
     * pending text, returning true only if it holds a character that AppUtils.isBlankChar rejects.
     * The buffer is cleared before conversion, so its content is used once either way. An empty
     * result is not appended; a blank but non-empty result is appended yet returns false; a null
     * result returns false.
     */
    private fun flushTextBuffer(): Boolean{
        if(textBuffer.isNotEmpty()){
            val content = textBuffer.toString()
            textBuffer.setLength(0)
            MediaUtils.htmlToSpanned(content)?.let {
                if (it.isEmpty()) return false
                appendSpanned(it)
                for (i in 0 until it.length) {
                    if (!AppUtils.isBlankChar(it[i])) {
                        return true
                    }
                }
                return false
            }
        }
        return false
    }

    /**
     * 添加解析
     *
     * 直接只拼装，解析失败或没有有效内容时使用兜底文本
     */
    fun parseHtml(content_html: String, context: Context, nodeFilter: RichNodeFilter?, fallbackText: String? = null, progress:BitmapSink? = null) {
        // Marks a batch parse for the whole call; the finally block clears the flag and runs
        // onParseFinished on every path, including the early return and failures.
        batchParsingHtml = true
        try {
            // Empty HTML skips parsing entirely; only a non-empty fallbackText then produces a
            // block.
            if (TextUtils.isEmpty(content_html)) {
                if (fallbackText != null && fallbackText.isNotEmpty()) {
                    addPlainTextFallback(fallbackText)
                }
                return
            }

            try {
                // The holder gets the application context, not the context passed in.
                ParserContextHolder.appContext = context.applicationContext
                val doc = Closeables.prepareHtml(content_html)
                val doc2 = doc.body()
                val nodes = doc2.childNodes()
                Log.i("HtmlParserView", "${Thread.currentThread().name}:nodes size:${nodes?.size}")
                // Fallback text is added when parseNodes reports no non-blank content; any blocks
                // that parse already added stay in place.
                if (!parseNodes(nodes!!, nodeFilter, progress) && fallbackText != null && fallbackText.isNotEmpty()) {
                    addPlainTextFallback(fallbackText)
                }
            } catch (e: Exception) {
                val log = "startParseHtml 解析失败，尝试兜底方案: ${e.message}"
                Log.e("HtmlParserView", "${Thread.currentThread().name}:$log localizedMessage:${e.localizedMessage}")
                try {
                    // On any failure, plain text is extracted from the whole HTML, with
                    // fallbackText passed along. That text is reported to the callback and then
                    // inserted as one block; if the extraction itself fails, only a log line
                    // remains.
                    val fallbackContent = CommonUtils.extractPlainText(content_html, fallbackText)
                    try {
                        htmlParseErrorCallback?.reportHtmlParseError(e, content_html, fallbackContent)
                    } catch (callbackError: Exception) {
                        val callbackLog = "HTML解析错误回调执行失败: ${callbackError.message}"
                        Log.e(
                            "HtmlParserView",
                            "${Thread.currentThread().name}:$callbackLog localizedMessage:${callbackError.localizedMessage}"
                        )
                    }
                    addPlainTextFallback(fallbackContent)
                } catch (fallbackError: Exception) {
                    val fallbackLog = "兜底方案也失败: ${fallbackError.message}"
                    Log.e(
                        "HtmlParserView",
                        "${Thread.currentThread().name}:$fallbackLog localizedMessage:${fallbackError.localizedMessage}"
                    )
                }
            }
        } finally {
            batchParsingHtml = false
            onParseFinished()
        }
    }

    /**
     * Inserts the string as a single unstyled text block through insertText; an exception from
     * insertText is logged and swallowed.
     */
    private fun addPlainTextFallback(content: String) {
        try {
            val log = "使用直接文本添加兜底方案: ${content}"
            Log.i("HtmlParserView", "${Thread.currentThread().name}:$log")
            insertText(SpannableString(content))
        } catch (e: Exception) {
            val log = "直接文本添加也失败: ${e.message}"
            Log.e("HtmlParserView", "${Thread.currentThread().name}:$log localizedMessage:${e.localizedMessage}")
        }
    }
}
