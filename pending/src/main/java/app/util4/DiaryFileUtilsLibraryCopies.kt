// Library copies moved verbatim out of DiaryFileUtils; nothing in
// the tree calls them: Play services measurement's value wrapping (wrapObject, createArray,
// createMap, fromEntity), the Alipay SDK's request info (buildRequestInfo), okio's Options trie
// (buildTrieNode, buildOptions) and Compose's pointer spread check (checkSpread). Stays in pending.
package app.util4

import app.util6.CommonUtils
import app.util6.MediaUtils
import okio.Buffer as ActivityFlow
import buffers.FocusTargetNode
import collections.ListUtils
import com.google.android.gms.internal.measurement.d_2
import com.google.android.gms.internal.measurement.e_2
import com.google.android.gms.internal.measurement.g
import com.google.android.gms.internal.measurement.k_2
import com.google.android.gms.internal.measurement.n_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.q_2
import com.google.android.gms.internal.measurement.t1_2
import config.RequestFlags
import geometry.PackedOffset
import input.PointerChange
import okio.ByteString
import request.ClientId
import request.RequestInfo
import sdk.GlobalContext
import kotlin.math.abs

    /**
     * Converts plain Kotlin values to and from the measurement value types rooted at n_2, builds a
     * request info record with a stored sequence number, encodes sorted byte strings as an int
     * trie, and tests whether a pointer path moves more sideways than up and down. wrapObject,
     * createArray and createMap call each other, so nested maps and lists become trees of k_2 and
     * d_2; fromEntity recurses the same way over t1_2 entities. buildOptions sorts and prunes its
     * strings, then hands them to buildTrieNode, which appends nodes to an okio Buffer (imported
     * as ActivityFlow) and recurses once per branch; buildOptions then reads that buffer back into
     * an IntArray. In wrapObject, null becomes K0, Double, Long and Int all become g doubles, and
     * any type not listed, such as Float, throws IllegalArgumentException.
     */
    fun wrapObject(obj: Any?): n_2 {
        if (obj == null) {
            return n_2.K0
        }
        if (obj is String) {
            return q_2(obj)
        }
        if (obj is Double) {
            return g(obj)
        }
        if (obj is Long) {
            return g(obj.toDouble())
        }
        if (obj is Int) {
            return g(obj.toDouble())
        }
        if (obj is Boolean) {
            return e_2(obj)
        }
        if (obj is Map<*, *>) {
            return createMap(obj)
        }
        if (obj !is List<*>) {
            throw IllegalArgumentException("Invalid value type")
        }
        return createArray(obj)
    }

    /**
     * Each element is wrapped and placed at index d.o(), which toJavaObject treats as the element
     * count, so the order is kept. A null element becomes K0 and is not skipped.
     */
    private fun createArray(arr: List<*>): d_2 {
        val d = d_2()
        arr.forEach { v ->
            val obj = wrapObject(v)
            d.q(d.o(), obj)
        }
        return d
    }

    private fun createMap(map: Map<*, *>): k_2 {
        val result = k_2()
        // The value is wrapped before the key is checked. An entry with a null key is dropped, but
        // an unsupported value under that key still throws. Keys are stored by their toString.
        map.keys.forEach { key ->
            val v = wrapObject(map[key])
            if (key != null) {
                result.j(key.toString(), v)
            }
        }
        return result
    }

    fun fromEntity(entity: t1_2?): n_2 {
        if (entity == null) {
            return n_2.J0
        }

        // The type code is shifted down by one. An x() of 2 selects the string case and 5 selects
        // the o_2 case; 1, or anything above 5, throws. A string with no value maps to Q0, while a
        // missing number or boolean still wraps null.
        when (entity.x() - 1) {
            1 -> return if (entity.r()) q_2(entity.s()) else n_2.Q0
            2 -> return if (entity.v()) g(entity.w()) else g(null)
            3 -> return if (entity.t()) e_2(entity.u()) else e_2(null)
            4 -> {
                val kvs = entity.p()
                val items = ArrayList<n_2>()
                kvs.forEach { kv ->
                    items.add(fromEntity(kv))
                }
                return o_2(entity.q(), items)
            }
            else -> throw IllegalArgumentException(
                "Unknown type found. Cannot convert entity"
            )
        }
    }


    fun buildRequestInfo(): RequestInfo? {
        try {
            val nowMs = System.currentTimeMillis()
            val clientId = ClientId(GlobalContext.getInstance().clientKey())

            val appContext = GlobalContext.getInstance().context

            var cSEQ = 1
            // The stored counter is advanced while the CommonUtils class lock is held. toShort
            // keeps only the low 16 bits, so 70000 becomes 4464.
            synchronized(CommonUtils::class.java) {
                cSEQ = MediaUtils.nextStoredCounter(appContext, "alipay_cashier_ap_seq_v").toInt()
            }

            return RequestInfo.build("", nowMs, clientId, cSEQ.toShort(), RequestFlags(15))
        } catch (e: Exception) {
            return try {
                RequestInfo.build("", 0L, ClientId(""), 0.toShort(), RequestFlags(15))
            } catch (e1: Exception) {
                null
            }
        }
    }


    // Encodes the sorted byte strings from fromIndexIn until toIndexIn as trie nodes of ints.
    fun buildTrieNode(
        trieBytes: Long,
        trieData: ActivityFlow,
        byteStringOffset: Int,
        byteStrings: ArrayList<ByteString>,
        fromIndexIn: Int,
        toIndexIn: Int,
        indices: ArrayList<Int>
    ) {
        // Needs a non-empty sorted range in which every string is at least byteStringOffset long.
        // byteStrings and indices line up position by position.
        require(fromIndexIn < toIndexIn)
        var fromIndex = fromIndexIn
        var toIndex = toIndexIn
        for (i in fromIndex until toIndex) {
            val stringNode = byteStrings[i]
            require(stringNode.size >= byteStringOffset)
        }

        var from = byteStrings[fromIndex]
        var last = byteStrings[toIndex - 1]
        var prefixIndex = -1
        // A string that ends exactly at this offset fully matches the node's prefix. Its index
        // becomes prefixIndex and it leaves the range.
        if (byteStringOffset == from.size) {
            prefixIndex = indices[fromIndex]
            fromIndex += 1
            from = byteStrings[fromIndex]
        }


        // If the first and last bytes at this offset differ, the sorted range branches here and a
        // select node is written. Otherwise every string shares this byte and a scan node follows.
        if (from[byteStringOffset] != last[byteStringOffset]) {

            var selectChoiceCount = 1
            for (i in fromIndex + 1 until toIndex) {
                if (byteStrings[i - 1][byteStringOffset] != byteStrings[i][byteStringOffset]) {
                    selectChoiceCount++
                }
            }


            // A select node holds, in ints: the count, prefixIndex, the count distinct bytes, then
            // one result per byte. For "ab" and "ac" at offset 1 that is 2, -1, 98, 99 and two
            // results, so the footer is 6.
            val footerByteCount = (2 + selectChoiceCount * 2).toLong()
            val headerIndex = trieBytes + trieData.size / 4 + footerByteCount
            trieData.writeInt(selectChoiceCount)
            trieData.writeInt(prefixIndex)

            for (i in fromIndex until toIndex) {
                val check = byteStrings[i][byteStringOffset]
                if (i == fromIndex || check != byteStrings[i - 1][byteStringOffset]) {
                    trieData.writeInt(check.toInt() and 0xFF)
                }
            }

            val branchNodes = ActivityFlow()
            var i = fromIndex
            while (i < toIndex) {
                val check = byteStrings[i][byteStringOffset]

                val rangeStart = i
                i++
                while (i < toIndex) {
                    if (check != byteStrings[i][byteStringOffset]) {
                        break
                    }
                    i++
                }

                // A group of one string that ends after this byte stores its option index
                // directly. Any other group stores the negated position of its child node.
                if (rangeStart + 1 == i && byteStringOffset + 1 == byteStrings[rangeStart].size) {
                    trieData.writeInt(indices[rangeStart])
                } else {

                    // Children are laid out after this node, so each child's position is
                    // headerIndex plus the ints already in branchNodes.
                    val newSize = (headerIndex + branchNodes.size / 4).toInt()
                    trieData.writeInt(-1 * newSize)
                    buildTrieNode(
                        headerIndex,
                        branchNodes,
                        byteStringOffset + 1,
                        byteStrings,
                        rangeStart,
                        i,
                        indices
                    )
                }
            }

            trieData.writeAll(branchNodes)

        } else {

            // Counts the bytes that the first and last strings share from this offset. Because the
            // range is sorted, every string in between shares them too. For "ab" and "ac" at
            // offset 0 the count is 1.
            var selectChoiceCount = 0
            for (i in byteStringOffset until Math.min(from.size, last.size)) {
                if (from[i] != last[i]) {
                    break
                }
                selectChoiceCount++
            }


            val footerByteCount = (2 + selectChoiceCount + 1).toLong()
            val headerIndex = trieBytes + trieData.size / 4 + footerByteCount
            // A scan node holds the negated count, prefixIndex, the shared bytes and then one
            // result, so its footer is the count plus three.
            trieData.writeInt(-1 * selectChoiceCount)
            trieData.writeInt(prefixIndex)

            for (i in byteStringOffset until byteStringOffset + selectChoiceCount) {
                trieData.writeInt(from[i].toInt() and 0xFF)
            }

            // With one string left, it must end right after the shared run, and its index is the
            // result. Otherwise a single child follows at headerIndex, since branchNodes is still
            // empty.
            if (fromIndex + 1 == toIndex) {
                check(byteStringOffset + selectChoiceCount == byteStrings[fromIndex].size)
                trieData.writeInt(indices[fromIndex])
            } else {
                val branchNodes = ActivityFlow()
                trieData.writeInt((headerIndex + branchNodes.size / 4).toInt() * -1)
                buildTrieNode(
                    headerIndex,
                    branchNodes,
                    byteStringOffset + selectChoiceCount,
                    byteStrings,
                    fromIndex,
                    toIndex,
                    indices
                )
                trieData.writeAll(branchNodes)
            }
        }
    }


    fun checkSpread(event: ArrayList<Any?>): Boolean {


        // Fewer than two changes give no movement to measure, so the check passes.
        if (event.size < 2) return true


        val spreadList: List<PackedOffset>
        if (event.size == 0 || event.size == 1) {
            spreadList = emptyList()
        } else {
            spreadList = ArrayList()
            var prev = event[0]
            // Each consecutive pair adds its absolute x and y distances to the totals. For
            // positions (0,0), (10,2) and (20,5), the x total is 20 and the y total is 5.
            for (i in 1 until event.size - 1 + 1) {
                val next = event[i]
                val pw = prev as PointerChange
                val nw = next as PointerChange
                val spread = abs(PackedOffset.x(pw.position().packed()) - PackedOffset.x(nw.position().packed()))
                val spread1 = abs(PackedOffset.y(pw.position().packed()) - PackedOffset.y(nw.position().packed()))
                val spread2 = PackedOffset(ListUtils.packOffset(spread, spread1))
                (spreadList as ArrayList<PackedOffset>).add(spread2)
                prev = next
            }
        }

        val spread = if (spreadList.size == 1) {
            spreadList[0].mag
        } else if (spreadList.isEmpty()) {
            throw UnsupportedOperationException("Empty collection can't be reduced.")
        } else {
            var accumulator = spreadList.first()
            val lastIndex = spreadList.lastIndex
            for (i in 1..lastIndex) {
                accumulator = PackedOffset(PackedOffset.plus(accumulator.mag, spreadList[i].mag))
            }
            accumulator.mag
        }


        val spreadDiff = PackedOffset.y(spread)
        val spreadSpeed = PackedOffset.x(spread)

        // True only when the y total is strictly below the x total. Equal totals give false.
        return spreadDiff < spreadSpeed
    }


    // Builds a lookup trie over the given byte strings.
    fun buildOptions(vararg strings: ByteString): FocusTargetNode {
        // No options give an empty string array and a two-int trie.
        if (strings.size == 0) {
            return FocusTargetNode(arrayOf<ByteString>(), intArrayOf(0, -1))
        }
        val list = ArrayList(strings.asList())
        list.sort()
        // list2 maps each sorted position to the option's original index. Every entry starts at
        // -1.
        val list2 = arrayListOf(*strings.map { -1 }.toTypedArray())
        strings.forEachIndexed { index, string ->
            val sortedIndex = list.binarySearch(string)
            list2[sortedIndex] = index
        }
        // After sorting, the shortest string comes first, so checking list[0] is enough to reject
        // an empty option.
        if (list[0].size <= 0) {
            throw IllegalArgumentException("the empty byte string is not a supported option")
        }
        var prefixIndex = 0
        while (prefixIndex < list.size) {
            val prefix = list[prefixIndex]
            var i = prefixIndex + 1
            while (i < list.size) {
                val string1 = list[i]
                if (!string1.startsWith(prefix)) {
                    break
                }
                // Equal strings throw here as duplicates.
                if (string1.size == prefix.size) {
                    throw IllegalArgumentException("duplicate option: $string1")
                }
                // A longer option that starts with an earlier prefix is removed when it was listed
                // after that prefix. With "a" then "ab", "ab" is removed; with "ab" then "a", both
                // stay.
                if (list2[i] > list2[prefixIndex]) {
                    list.removeAt(i)
                    list2.removeAt(i)
                    continue
                }
                i++
            }
            prefixIndex++
        }
        val trieData = ActivityFlow()
        buildTrieNode(0L, trieData, 0, list, 0, list.size, list2)
        // The buffer holds whole ints, so its size divided by four sizes the array exactly. The
        // returned node keeps the strings in their original order, which matches the indices
        // stored in the trie.
        val trie = IntArray((trieData.size / 4).toInt())
        var index = 0
        while (!trieData.exhausted()) {
            trie[index] = trieData.readInt()
            index++
        }
        return FocusTargetNode(arrayOf(*strings), trie)
    }

