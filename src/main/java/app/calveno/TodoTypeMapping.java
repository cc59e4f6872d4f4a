package app.calveno;

import com.ns.yc.yccustomtextlib.edit.feature.todolist.TodoType;

/**
 * Maps TodoType ordinals to switch case numbers.
 */
public abstract class TodoTypeMapping {
    public static final int[] $SwitchMap$com$ns$yc$yccustomtextlib$edit$feature$todolist$TodoType;

    static {
        int[] mapping = new int[TodoType.values().length];
        // A constant missing at run time raises NoSuchFieldError, which is caught, and its slot
        // stays 0.
        try {
            mapping[TodoType.DOT.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[TodoType.NORMAL_CHECKBOX.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$ns$yc$yccustomtextlib$edit$feature$todolist$TodoType = mapping;
    }
}
