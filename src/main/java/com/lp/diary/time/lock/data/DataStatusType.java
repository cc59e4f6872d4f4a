/*
 * Holds integer status codes for entries: NORMAL 1, TRASH 2 and DELETED 3. The private constructor
 * leaves INSTANCE as the only object.
 */
package com.lp.diary.time.lock.data;

/**
 *  Description : 数据状态类型
 */
public final class DataStatusType {

    /**
     * 条目处于使用中状态
     */
    public static final int NORMAL = 1;

    /**
     * 条目已进入回收站
     */
    public static final int TRASH = 2;

    /**
     * 已删除状态
     */
    public static final int DELETED = 3;

    public static final DataStatusType INSTANCE = new DataStatusType();

    private DataStatusType() {}
}
