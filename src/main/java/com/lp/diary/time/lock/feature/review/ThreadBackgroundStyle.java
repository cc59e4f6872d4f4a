/*
 * Value holding a thread background color as an int and its alpha as a float, with equality and
 * hashing over both.
 */
package com.lp.diary.time.lock.feature.review;

public final class ThreadBackgroundStyle {
    public final float alpha;
    public final int color;

    public ThreadBackgroundStyle(int color, float alpha) {
        this.color = color;
        this.alpha = alpha;
    }

    @Override 
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ThreadBackgroundStyle)) {
            return false;
        }
        ThreadBackgroundStyle threadBackgroundStyle = (ThreadBackgroundStyle) obj;
        // Float.compare is used instead of ==, so two NaN alphas count as equal while 0.0 and -0.0
        // do not.
        return this.color == threadBackgroundStyle.color && Float.compare(this.alpha, threadBackgroundStyle.alpha) == 0;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Combines the color's hash times 31 with the alpha's, over the same two fields and float
        // rules as equals, so equal styles hash alike.
        return Float.hashCode(this.alpha) + (Integer.hashCode(this.color) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "ThreadBackgroundStyle(color=" + this.color + ", alpha=" + this.alpha + ")";
    }
}
