/*
 * Presents a java.util.List whose Java elements in items are matched, index by index, by their COS
 * forms in cosArray. Strings become COSString and every other element goes through
 * CosConvertible.toCosBase(). Add, remove, retain, set and clear change both sides. Reads such as
 * get, contains, indexOf and size consult items alone. The constructor seeds each side with one
 * entry. The owner stream receives cosArray under key on the first non-empty insertion, while
 * clear and set at index 0 act on that key directly.
 */
package pdf.cos;

import com.tom_roush.pdfbox.cos.COSArray;
import com.tom_roush.pdfbox.cos.COSBase;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.cos.COSStream;
import com.tom_roush.pdfbox.cos.COSString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 一个列表，增删元素时同步增删对应的 cos 数组元素
 * */
public final class CosArrayList implements List {
    /**
     * While owner is set, the first adding call passes key and cosArray to owner.setItem and then drops
     * owner. That step therefore runs once, unless owner is assigned again.
     */
    public COSStream owner;
    /**
     * This is the entry name in owner under which cosArray is stored, or a single value when set
     * writes index 0.
     */
    public final COSName key;

    /**
     * Index i here pairs with index i in cosArray; remove(Object), remove(int) and set all rely on
     * that pairing.
     */
    public final ArrayList items;

    /**
     * Created in the constructor and never replaced, so owner always receives this same COSArray
     * object.
     */
    public final COSArray cosArray;

    /**
     * A String is stored as an COSString on the cos side; any other element must implement
     * CosConvertible, or the cast throws.
     */
    @Override
    public boolean add(Object e) {
        COSDictionary pdfDictionary = owner;
        COSArray f=cosArray;
        if (pdfDictionary!=null) {
            pdfDictionary.setItem(key, f);
            owner = null;
        }
        if (e instanceof String) {
            f.add(new COSString((String) e));
        } else {
            if (f != null) {
                f.add(((CosConvertible) e).toCosBase());
            }
        }
        // items gets e only after the COS side has changed, so a failed cast leaves items without
        // the new element.
        return this.items.add(e);
    }

    @Override
    public void add(int index, Object e) {

        COSDictionary pdfDictionary = owner;
        COSArray f=cosArray;
        if (pdfDictionary!=null) {
            pdfDictionary.setItem(key, f);
            owner = null;
        }
        // items changes first, so ArrayList.add checks the index: an index above size() throws
        // IndexOutOfBoundsException before cosArray is touched.
        this.items.add(index, e);
        if (e instanceof String) {
            COSBase cosValue = new COSString((String) e);
            f.add(index, cosValue);
        } else {
            COSBase cosValue = ((CosConvertible) e).toCosBase();
            f.add(index, cosValue);
        }
    }

    @Override
    public boolean addAll(Collection c) {
        COSStream pdfDictionary = owner;
        COSArray f=cosArray;
        // An empty collection leaves owner set, so the array is attached only once something is
        // actually added.
        if ( pdfDictionary != null && c.size() > 0) {
            pdfDictionary.setItem(key, f);
            owner = null;
        }
        // The whole collection is converted before either list changes, so a non-convertible
        // element throws with cosArray and items as they were.
        var ititems = wrapAll(c);
       f.addAll(ititems);
        return this.items.addAll(c);
    }

    @Override
    public boolean addAll(int index, Collection c) {
        COSStream pdfDictionary = owner;
        COSArray f=cosArray;
        if ( pdfDictionary != null && c.size() > 0) {
            pdfDictionary.setItem(key,f);
            owner = null;
        }
        var ititems = wrapAll(c);
        // Inserts at the same index as items below, so both sides keep their positions aligned.
        f.addAll(index, ititems);
        return this.items.addAll(index, c);
    }

    @Override
    public void clear() {

        // The key is removed only while owner is still non-null, and owner itself is kept.
        // Example: on a fresh list, clear drops the key from owner and empties both lists; the
        // next add then writes the now-empty cosArray back under key.
        if (owner != null) {
            owner.removeItem(key);
        }
        this.items.clear();
        this.cosArray.clear();
    }

    @Override
    public boolean contains(Object o) {
        return this.items.contains(o);
    }

    @Override
    public boolean containsAll(Collection c) {
        return this.items.containsAll(c);
    }

    /**
     * Equality and hash code come from items only, so this list equals any List holding the same
     * elements in the same order, whatever cosArray contains.
     */
    @Override
    public boolean equals(Object o) {
        return this.items.equals(o);
    }

    @Override
    public Object get(int index) {
        return this.items.get(index);
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    @Override
    public int indexOf(Object o) {
        return this.items.indexOf(o);
    }

    @Override
    public boolean isEmpty() {
        return this.items.isEmpty();
    }

    /**
     * The iterators and subList are views of items alone. Removing or setting through them changes
     * items but leaves cosArray as it was.
     */
    @Override
    public Iterator iterator() {
        return this.items.iterator();
    }

    @Override
    public int lastIndexOf(Object o) {
        return this.items.lastIndexOf(o);
    }

    @Override
    public ListIterator listIterator() {
        return this.items.listIterator();
    }

    @Override
    public ListIterator listIterator(int index) {
        return this.items.listIterator(index);
    }

    @Override
    public boolean remove(Object o) {
        // The first match in items fixes the index, and cosArray loses the entry at that same
        // index; the COS value itself is never compared.
        int index = this.items.indexOf(o);
        if (index >= 0) {
            this.items.remove(index);
            this.cosArray.remove(index);
            return true;
        }
        return false;
    }

    @Override
    public Object remove(int index) {
        // cosArray shrinks first, and the element returned is the one removed from items.
        this.cosArray.remove(index);
        return this.items.remove(index);
    }

    @Override
    public boolean removeAll(Collection c) {
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            // Each element of c must be a CosConvertible, and its COS form is removed from every
            // matching position. Scanning from the end keeps unvisited indices valid after a
            // removal. Example: cosArray [A, B, A] with c = {A}: i = 2 removes, i = 1 keeps B, i =
            // 0 removes, leaving [B].
            CosConvertible curr = (CosConvertible) iterator.next();
            final COSBase currCOS = curr.toCosBase();
            COSArray f=cosArray;
            for (int i = f.size() - 1; i >= 0; i--) {
                 final COSBase curr2 = f.getObject(i);
                if (currCOS.equals(curr2)) {
                    f.remove(i);
                }
            }
        }
        return this.items.removeAll(c);
    }

    @Override
    public boolean retainAll(Collection c) {
        // retained collects the COS forms of c. Entries of cosArray equal to none of them are
        // dropped, scanning backwards as in removeAll, and then items keeps only the elements
        // contained in c.
        List retained = new ArrayList();
        Iterator iterator = c.iterator();
        while (iterator.hasNext()) {
            CosConvertible curr = (CosConvertible) iterator.next();
            retained.add(curr.toCosBase());
        }
        COSArray f=cosArray;
        for (int i = f.size() - 1; i >= 0; i--) {
             final COSBase curr2 = f.getObject(i);
            if (!retained.contains(curr2)) {
                f.remove(i);
            }
        }
        return this.items.retainAll(c);
    }

    @Override
    public Object set(int index, Object element) {
        if (element instanceof String) {
            COSString pdfStringObject = new COSString((String) element);
            // While owner is still set, writing index 0 also passes the new value to owner.setItem under
            // key.
            if (this.owner != null && index == 0) {
                this.owner.setItem(this.key, pdfStringObject);
            }

            // Uses the same index as items.set below, so the pairing holds. An index out of range
            // throws here, before items changes.
            this.cosArray.set(index, pdfStringObject);
        } else {
            if (owner != null && index == 0) {
                this.owner.setItem(this.key, ((CosConvertible) element).toCosBase());
            }
            this.cosArray.set(index, ((CosConvertible) element).toCosBase());
        }
        // Returns the previous Java element at index.
        return this.items.set(index, element);
    }
    /**
     * Returns the cos forms in the order of c, one per element; Strings become COSString.
     */
    public static ArrayList wrapAll(Collection c) {
        ArrayList ititems = new ArrayList(c.size());
        for (Object elm : c) {
            if (elm instanceof String) {
                ititems.add(new COSString((String) elm));
            } else {
                ititems.add(((CosConvertible)elm).toCosBase());
            }
        }
        return ititems;
    }
    @Override
    public int size() {
        return this.items.size();
    }

    @Override
    public List subList(int fromIndex, int toIndex) {
        return this.items.subList(fromIndex, toIndex);
    }

    @Override
    public Object[] toArray() {
        return ((List) this.items).toArray();
    }

    @Override
    public Object[] toArray(Object[] a) {
        return this.items.toArray(a);
    }

    @Override
    public String toString() {
        // Prints the COS side, not items.
        return "COSArrayList{" + ((Object) this.cosArray) + "}";

    }

    /**
     * Puts p into items and p2 into cosArray, both at index 0, so later indices line up. With a
     * null owner, no add writes the array anywhere until owner is assigned.
     */
    public CosArrayList(COSName p, COSName p2, COSStream owner, final COSName key) {
        this.cosArray = new COSArray();
        this.items = new ArrayList();

        cosArray.add(p2);
        this.items.add(p);
        this.owner = owner;
        this.key = key;
    }
}
