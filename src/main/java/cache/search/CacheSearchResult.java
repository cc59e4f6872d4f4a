/*
 * Pairs a search list with a flag telling whether a cache existed, and gives equals, hashCode and
 * toString based on both fields.
 */
package cache.search;

import text.StringFormat;

import java.util.ArrayList;

public final class CacheSearchResult {
    public final ArrayList searchList;
    public final boolean hadCache;

    public CacheSearchResult(ArrayList searchList, boolean hadCache) {
        this.searchList = searchList;
        this.hadCache = hadCache;
    }

    @Override
    public final boolean equals(Object obj) {
        // Both fields must match; a null searchList makes equals and hashCode throw
        // NullPointerException.
        return this == obj || ((obj instanceof CacheSearchResult) && searchList.equals(((CacheSearchResult)obj).searchList) && hadCache == ((CacheSearchResult)obj).hadCache);
    }

    @Override
    public final int hashCode() {
        // For an empty list and true: 1 * 31 + 1231 = 1262.
        return Boolean.hashCode(hadCache) + (searchList.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("CacheSearchResult(searchList=");
        sb.append(searchList);
        sb.append(", hadCache=");
        return StringFormat.appendValueAndBuild(sb, hadCache, ")");
    }

}
