/*
 * Bundles four unrelated jobs that share two int fields and three untyped object slots, with each
 * method casting the slots to the types its job expects. The jobs are an indexed binary min-heap
 * of ints (insertKey and swapHeap), a digest step that hashes a seed, counters and info into a
 * buffer, a parser that turns a constraint-set XML block into a helper stored in a SparseArray,
 * and a switch listener that records keys in a set. An instance can only serve the jobs whose slot
 * types match how it was filled. The two heap methods rely on one shared layout of three int
 * arrays.
 */
package app.media.preview;

import app.crypto.HashEngine;
import constraint.ConstraintEntry;
import constraint.ConstraintSetHelper;
import constraint.ConstraintSettings;
import constraint.CustomAttributeParser;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;

import com.lp.common.uimodule.switcher.SwitchButton;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

public final class ConstraintStateParser implements SwitchButton.OnCheckedChangeListener {
    /**
     * Heap role: count of live entries, which is also the next free heap slot. Digest role: the
     * 32-bit counter hashed right after the seed. Switch role: the key added to or removed from
     * the set.
     */
    public int size;

    /**
     * Heap role: the next free handle, the head of a free list threaded through the positions
     * array. Digest role: a value whose low 16 bits are hashed and which fillDigest can advance.
     * Switch role: the position handed to bindItemState.
     */
    public int index;

    /**
     * Heap role: values in heap order, each parent at or below its children. Digest role: the seed
     * bytes. Switch role: the set of checked keys.
     */
    public Object primary;

    /**
     * Heap role: for each heap slot, the handle of the entry stored there. Digest role: the info
     * bytes hashed after the separator byte. Switch role: the row holder.
     */
    public Object secondary;

    /**
     * Heap role: for each handle in use, its current heap slot, while free slots hold the next
     * free handle. Digest role: the hash engine. Parser role: the SparseArray that receives parsed
     * sets. Switch role: the activity.
     */
    public Object extra;

    /**
     * Fills only the digest slots; size and index start at zero, so the first fillDigest call
     * hashes counter 0 and index 0.
     */
    public ConstraintStateParser(byte[] seed, byte[] info, HashEngine engine) {
        this.primary = seed;
        this.secondary = info;
        this.extra = engine;
    }

    /**
     * Adds value to the heap and returns a handle that keeps naming this entry while later swaps
     * move it, because positions[handle] always gives its current slot. All three slots must hold
     * int arrays, with the values and handles arrays of equal length.
     */
    public int insertKey(int value) {
        int newSize = this.size + 1;
        int[] heap = (int[]) this.primary;
        // Values and handles grow together and stay equal in length because swapHeap indexes both
        // by the same heap slot. Example: arrays of length 4 holding 4 entries double to 8 on the
        // fifth insert, with the old entries copied to the front.
        if (newSize > heap.length) {
            int[] grownHeap = new int[heap.length * 2];
            int[] grownHandles = new int[grownHeap.length];
            kotlin.collections.ArraysKt.copyInto(heap, grownHeap, 0, 0, (heap).length);
            kotlin.collections.ArraysKt.copyInto((int[]) this.secondary, grownHandles, 0, 0, ((int[]) this.secondary).length);
            this.primary = grownHeap;
            this.secondary = grownHandles;
        }
        int position = this.size;
        this.size = position + 1;
        int[] slots = (int[]) this.extra;
        // The free-list head reaching the end means every handle up to slots.length is taken, so
        // the positions array doubles. Each new slot first gets slot + 1, and the old entries are
        // then copied over the front: with length 4 and index 4, slot 4 holds 5, so the handle
        // after 4 is 5.
        if (this.index >= slots.length) {
            int[] grownSlots = new int[slots.length * 2];
            for (int slot = 0; slot < grownSlots.length; slot++) {
                grownSlots[slot] = slot + 1;
            }
            kotlin.collections.ArraysKt.copyInto(slots, grownSlots, 0, 0, (slots).length);
            this.extra = grownSlots;
        }
        int handle = this.index;
        int[] positions = (int[]) this.extra;
        // Read the next free handle out of this slot before the slot is overwritten below with the
        // entry's heap position; reversing the order would lose the free list.
        this.index = positions[handle];
        int[] values = (int[]) this.primary;
        values[position] = value;
        ((int[]) this.secondary)[position] = handle;
        positions[handle] = position;
        int inserted = values[position];
        // Sift the new entry up while it is smaller than its parent.
        while (position > 0) {
            // Zero-based parent slot: position 5 gives (6 >> 1) - 1 = 2, and position 4 gives (5
            // >> 1) - 1 = 1.
            int parent = (((position + 1) >> 1) - 1);
            // Equal values stop the climb, so a new entry never passes an existing one with the
            // same value.
            if (((int[]) this.primary)[parent] <= inserted) {
                break;
            }
            // swapHeap keeps positions in step, so the returned handle still finds the entry after
            // each swap.
            swapHeap(parent, position);
            position = parent;
        }
        return handle;
    }

    /**
     * Feeds the engine in a fixed order: the seed, size as four big-endian bytes, the low 16 bits
     * of index as two bytes, one 0xFF byte, then info. The engine then writes the digest into
     * output starting at offset. Example: size 258 and index 0x10003 give counter bytes 00 00 01
     * 02 and index bytes 00 03. With advance set, index goes up by one afterwards, so the next
     * call hashes different input.
     */
    public void fillDigest(int offset, boolean advance, byte[] output) {
        // Outputs shorter than one digest are rejected before anything reaches the engine, so a
        // failed call leaves the engine state untouched.
        if (output.length < ((HashEngine) this.extra).getDigestSize()) {
            throw new IllegalArgumentException("target length is less than digest size.");
        }
        HashEngine engine = (HashEngine) this.extra;
        byte[] seed = (byte[]) this.primary;
        engine.update(seed, 0, seed.length);
        int counter = this.size;
        engine.update((byte) (counter >>> 24));
        engine.update((byte) (counter >>> 16));
        engine.update((byte) (counter >>> 8));
        engine.update((byte) counter);
        // Only the low 16 bits of index reach the hash, so index values 65536 apart produce the
        // same two bytes.
        engine.update((byte) (this.index >>> 8));
        engine.update((byte) this.index);
        engine.update((byte) -1);
        byte[] info = (byte[]) this.secondary;
        engine.update(info, 0, info.length);
        engine.finish(offset, output);
        if (advance) {
            this.index++;
        }
    }

    /**
     * Reads the id attribute of the parser's current tag, then walks the following events up to
     * the closing constraint set tag. It builds one ConstraintEntry for each Constraint,
     * ConstraintOverride, Guideline or Barrier tag and fills it from the nested tags. The finished
     * helper goes into the SparseArray in extra under the id and replaces any set already stored
     * under that key. Without an id attribute nothing is parsed or stored.
     */
    public void parseStates(Context context, XmlResourceParser xmlResourceParser) {
        ConstraintSetHelper constraintSetHelper = new ConstraintSetHelper();
        int attributeCount = xmlResourceParser.getAttributeCount();
        for (int attr = 0; attr < attributeCount; attr++) {
            String attributeName = xmlResourceParser.getAttributeName(attr);
            String attributeValue = xmlResourceParser.getAttributeValue(attr);
            // Only the first id attribute is used; the method returns right after storing its set.
            if (attributeName != null && attributeValue != null && "id".equals(attributeName)) {
                int identifier;
                // A value containing a slash is looked up by the text after its first slash among
                // this app's id resources.
                if (attributeValue.contains("/")) {
                    identifier = context.getResources().getIdentifier(attributeValue.substring(attributeValue.indexOf(47) + 1), "id", context.getPackageName());
                } else {
                    identifier = -1;
                }
                // A value without a slash is parsed from its second character on, so "@12" becomes
                // 12. A one-character value only logs an error and keeps the key at -1. A tail
                // that is not a number makes Integer.parseInt throw NumberFormatException out of
                // this method.
                if (identifier == -1) {
                    if (attributeValue.length() > 1) {
                        identifier = Integer.parseInt(attributeValue.substring(1));
                    } else {
                        Log.e("ConstraintLayoutStates", "error in parsing id");
                    }
                }
                try {
                    int eventType = xmlResourceParser.getEventType();
                    ConstraintEntry constraintEntry = null;
                    // Event codes follow XmlPullParser: 0 start of document, 1 end of document, 2
                    // start tag, 3 end tag. The loop begins at the current event, so the tag
                    // carrying the id is visited again.
                    for (; eventType != 1; eventType = xmlResourceParser.next()) {
                        if (eventType != 0) {
                            int tag = -1;
                            if (eventType != 2) {
                                if (eventType == 3) {
                                    // End tags are matched case-insensitively under the root
                                    // locale, whereas start tags below must match exactly.
                                    switch (xmlResourceParser.getName().toLowerCase(Locale.ROOT)) {
                                        case "guideline":
                                            tag = 3;
                                            break;
                                        case "constraint":
                                            tag = 1;
                                            break;
                                        case "constraintoverride":
                                            tag = 2;
                                            break;
                                        case "constraintset":
                                            tag = 0;
                                            break;
                                        default:
                                            break;
                                    }
                                    // The closing constraint set tag ends parsing.
                                    if (tag == 0) {
                                        break;
                                    }
                                    // Closing a constraint, override or guideline tag files the
                                    // current entry under its view id and clears it. A child tag
                                    // that appears after this, outside any entry, then throws.
                                    if (tag == 1 || tag == 2 || tag == 3) {
                                        constraintSetHelper.constraints.put(constraintEntry.viewId, constraintEntry);
                                        constraintEntry = null;
                                    }
                                }
                            } else {
                                // Start tags map to actions. Tags 0 to 3 open a new entry, 4 to 7
                                // load one section of the current entry, and 8 and 9 add custom
                                // attributes; unknown names keep tag -1 and are skipped.
                                switch (xmlResourceParser.getName()) {
                                    case "Layout":
                                        tag = 6;
                                        break;
                                    case "Motion":
                                        tag = 7;
                                        break;
                                    case "ConstraintOverride":
                                        tag = 1;
                                        break;
                                    case "PropertySet":
                                        tag = 4;
                                        break;
                                    case "Transform":
                                        tag = 5;
                                        break;
                                    case "Guideline":
                                        tag = 2;
                                        break;
                                    case "CustomMethod":
                                        tag = 9;
                                        break;
                                    case "Barrier":
                                        tag = 3;
                                        break;
                                    case "CustomAttribute":
                                        tag = 8;
                                        break;
                                    case "Constraint":
                                        tag = 0;
                                        break;
                                    default:
                                        break;
                                }
                                switch (tag) {
                                    case 0:
                                        constraintEntry = ConstraintSetHelper.parseConstraint(context, Xml.asAttributeSet(xmlResourceParser), false);
                                        break;
                                    case 1:
                                        constraintEntry = ConstraintSetHelper.parseConstraint(context, Xml.asAttributeSet(xmlResourceParser), true);
                                        break;
                                    case 2: {
                                        ConstraintEntry parseConstraint = ConstraintSetHelper.parseConstraint(context, Xml.asAttributeSet(xmlResourceParser), false);
                                        ConstraintSettings settings = parseConstraint.layout;
                                        // A guideline is an ordinary constraint parse followed by
                                        // setting two layout flags.
                                        settings.guideline = true;
                                        settings.guidelineEnd = true;
                                        constraintEntry = parseConstraint;
                                        break;
                                    }
                                    case 3: {
                                        ConstraintEntry parseConstraint = ConstraintSetHelper.parseConstraint(context, Xml.asAttributeSet(xmlResourceParser), false);
                                        parseConstraint.layout.barrierDirection = 1;
                                        constraintEntry = parseConstraint;
                                        break;
                                    }
                                    // Child tags need an open entry. Without one, a
                                    // RuntimeException carrying the XML line number leaves this
                                    // method, since only XmlPullParserException and IOException
                                    // are caught below.
                                    case 4:
                                        if (constraintEntry != null) {
                                            constraintEntry.propertySet.load(context, Xml.asAttributeSet(xmlResourceParser));
                                            break;
                                        } else {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                    case 5:
                                        if (constraintEntry != null) {
                                            constraintEntry.transform.load(context, Xml.asAttributeSet(xmlResourceParser));
                                            break;
                                        } else {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                    case 6:
                                        if (constraintEntry != null) {
                                            constraintEntry.layout.load(context, Xml.asAttributeSet(xmlResourceParser));
                                            break;
                                        } else {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                    case 7:
                                        if (constraintEntry != null) {
                                            constraintEntry.motion.load(context, Xml.asAttributeSet(xmlResourceParser));
                                            break;
                                        } else {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                    case 8:
                                    // CustomAttribute and CustomMethod share one call that
                                    // receives the parser itself and adds to the entry's
                                    // customAttributes.
                                    case 9:
                                        if (constraintEntry != null) {
                                            CustomAttributeParser.parseCustomAttributes(context, xmlResourceParser, constraintEntry.customAttributes);
                                            break;
                                        } else {
                                            throw new RuntimeException("XML parser error must be within a Constraint " + xmlResourceParser.getLineNumber());
                                        }
                                    default:
                                        break;
                                }
                            }
                        } else {
                            // Start-of-document event: the name is read and discarded.
                            xmlResourceParser.getName();
                        }
                    }
                } catch (XmlPullParserException parseError) {
                    parseError.printStackTrace();
                } catch (IOException ioError) {
                    ioError.printStackTrace();
                }
                ((SparseArray) this.extra).put(identifier, constraintSetHelper);
                return;
            }
        }
    }

    /**
     * Swaps two heap slots by moving the value and the handle together, then points each handle's
     * positions entry at its new slot. This keeps positions[handles[p]] == p true for both slots.
     * insertKey calls it with a slot and its parent.
     */
    public void swapHeap(int first, int second) {
        int[] values = (int[]) this.primary;
        int[] handles = (int[]) this.secondary;
        int[] positions = (int[]) this.extra;
        int value = values[first];
        values[first] = values[second];
        values[second] = value;
        int handle = handles[first];
        handles[first] = handles[second];
        handles[second] = handle;
        positions[handles[first]] = first;
        positions[handles[second]] = second;
    }

    /**
     * Adds size to the set when the switch turns on and removes it when the switch turns off.
     * Repeated events change nothing, because adding a present key or removing an absent one
     * leaves a Set as it was. The holder, activity and index are then passed to
     * PhotoWallAdapter.bindItemState whichever way the switch moved.
     */
    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        Set<Integer> set;
        Integer num = Integer.valueOf(this.size);
        if (isChecked) {
            set = (Set) this.primary;
            set.add(num);
        } else {
            set = (Set) this.primary;
            set.remove(num);
        }
        PhotoWallAdapter.bindItemState((SwitchItemHolder) this.secondary, (Activity) this.extra, this.index);
    }

    /**
     * Leaves all five fields at their defaults. Every method dereferences a slot, so the slots for
     * a role must be assigned before that role's method runs.
     */
    public ConstraintStateParser() {
    }
}
