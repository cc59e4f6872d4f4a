// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// the colours and line width the default cell and line painters use: a the cell colour, b the
// fill of a cell, c the colour of the pattern, d its colour when wrong, e the line width in px.
package com.github.ihsg.patternlocker;

public class DefaultStyleDecorator {
    public int a;
    public int b;
    public int c;
    public int d;
    public float e;

    public DefaultStyleDecorator(int normalColor, int fillColor, int hitColor, int errorColor, float lineWidth) {
        this.a = normalColor;
        this.b = fillColor;
        this.c = hitColor;
        this.d = errorColor;
        this.e = lineWidth;
    }
}
