/*
 * Parses a JSON calendar description into two integer tables keyed by UTC epoch day, lunar month
 * starts and solar terms, plus a list of holiday rules. The constructor rejects the input unless
 * the schema version, the 1900 to 2099 coverage, the row shapes and the ordering all check out.
 * getHolidayIds then tests each sorted rule against a Gregorian date and region, using
 * getLunarDate and the binary search in findRowIndex. All failures surface as unchecked
 * exceptions.
 */
package com.lp.diary.time.lock.feature.calendar;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.MalformedJsonException;

import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import lunar.LunarDate;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class HolidayRuleTable {
    /**
     * Kept as raw JSON objects; each one's kind is checked to be one of five values before it is
     * added.
     */
    public final ArrayList<JsonObject> rules = new ArrayList<>();
    /**
     * Rows of four ints; getLunarDate reads the start epoch day from column 0, the month from
     * column 2 and the leap flag from column 3.
     */
    public final int[][] lunarMonths;
    /**
     * Rows of an epoch day and a value that "term" rules compare with their month field; the rows
     * must strictly ascend by day.
     */
    public final int[][] solarTerms;

    public HolidayRuleTable(String json) {
        StringReader reader = new StringReader(json);
        JsonElement parsed;
        try {
            JsonReader jsonReader = new JsonReader(reader);
            parsed = Streams.parse(jsonReader);
            // Trailing content after the first value is rejected; a JsonNull document skips this
            // check and then fails at getAsJsonObject below.
            if (!(parsed instanceof JsonNull) && jsonReader.peek() != JsonToken.END_DOCUMENT) {
                throw new JsonSyntaxException("Did not consume the entire document.");
            }
        } catch (MalformedJsonException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
        JsonObject root = parsed.getAsJsonObject();
        // Gson's get returns null for an absent key, so a missing version, minYear or maxYear
        // throws NullPointerException here.
        if (root.get("version").getAsInt() != 1 || root.get("minYear").getAsInt() != 1900 || root.get("maxYear").getAsInt() != 2099) {
            throw new IllegalArgumentException("Calendar schema");
        }
        lunarMonths = parseTable((JsonArray) root.get("lunarMonths"), 4);
        solarTerms = parseTable((JsonArray) root.get("solarTerms"), 2);
        for (int i = 1; i < lunarMonths.length; i++) {
            // Requiring a gap of 29 or 30 days also forces the strictly ascending order that
            // findRowIndex needs; two equal starts give 0 and are rejected.
            int length = lunarMonths[i][0] - lunarMonths[i - 1][0];
            if (length != 29 && length != 30) {
                throw new IllegalArgumentException("Lunar coverage");
            }
        }
        // toEpochDay(1900, 1, 1) is -25567. The last row must start after 2099-12-31 because
        // getLunarDate treats it only as the end of the month before it.
        if (lunarMonths[0][0] > toEpochDay(1900, 1, 1)
                || lunarMonths[lunarMonths.length - 1][0] <= toEpochDay(2099, 12, 31)) {
            throw new IllegalArgumentException("Calendar coverage");
        }
        for (int i = 1; i < solarTerms.length; i++) {
            // Strict order means an epoch day can equal at most one term row, which the
            // exact-match test in getHolidayIds relies on.
            if (solarTerms[i][0] <= solarTerms[i - 1][0]) throw new IllegalArgumentException("Solar term order");
        }
        for (JsonElement element : (JsonArray) root.get("rules")) {
            JsonObject rule = element.getAsJsonObject();
            String kind = rule.get("kind").getAsString();
            // Unknown kinds fail here at load, not during each lookup.
            if (!kind.equals("fixed") && !kind.equals("lunar") && !kind.equals("eve")
                    && !kind.equals("term") && !kind.equals("weekday")) {
                throw new IllegalArgumentException("Unknown holiday rule");
            }
            rules.add(rule);
        }
        // Rules are sorted once here, so getHolidayIds returns ids in this order.
        // The "priority" field decides first; the "id" field only breaks ties.
        Collections.sort(rules, (a, b) -> {
            // A rule without a numeric priority or an id field throws during the sort.
            int cmp = Integer.compare(a.get("priority").getAsInt(), b.get("priority").getAsInt());
            return cmp != 0 ? cmp : a.get("id").getAsString().compareTo(b.get("id").getAsString());
        });
    }

    public static int[][] parseTable(JsonArray array, int columns) {
        // Both tables need at least two rows; the lunar table's last row is only an end marker.
        if (array.size() < 2) throw new IllegalArgumentException("Empty calendar table");
        int[][] result = new int[array.size()][columns];
        for (int i = 0; i < result.length; i++) {
            JsonElement element = array.get(i);
            if (!(element instanceof JsonArray)) {
                throw new IllegalStateException("Not a JSON Array: " + element);
            }
            JsonArray row = (JsonArray) element;
            if (row.size() != columns) throw new IllegalArgumentException("Calendar row");
            // getAsInt throws on a cell that is not numeric.
            for (int c = 0; c < columns; c++) result[i][c] = row.get(c).getAsInt();
        }
        return result;
    }

    public final ArrayList<String> getHolidayIds(int year, int month, int day, String region) {
        ArrayList<String> ids = new ArrayList<>();
        // An out-of-range year or an unsupported region gives an empty list, not null; a null
        // region throws inside normalizeRegion.
        if (year < 1900 || year > 2099 || normalizeRegion(region).isEmpty()) return ids;
        int epochDay;
        try {
            // The non-lenient calendar rejects dates such as 2023-02-30, and such a date also
            // returns the empty list.
            epochDay = toEpochDay(year, month, day);
        } catch (IllegalArgumentException e) {
            return ids;
        }
        LunarDate lunar = getLunarDate(epochDay);
        // Only the "eve" kind uses the following day's lunar date.
        LunarDate nextLunar = getLunarDate(epochDay + 1);
        // 1 = Sunday ... 7 = Saturday; epoch day 0 was a Thursday
        int weekday = ((epochDay + 4) % 7 + 7) % 7 + 1;
        for (JsonObject rule : rules) {
            boolean matches = false;
            // Regions are compared as exact strings against every entry; the loop does not stop at
            // the first match.
            for (JsonElement regionElement : (JsonArray) rule.get("regions")) {
                if (regionElement.getAsString().equals(region)) matches = true;
            }
            int firstYear = rule.get("firstYear").getAsInt();
            // A region listed in regionFirstYears overrides the rule's general firstYear.
            if (rule.has("regionFirstYears") && rule.getAsJsonObject("regionFirstYears").has(region)) {
                firstYear = rule.getAsJsonObject("regionFirstYears").get(region).getAsInt();
            }
            if (!matches || year < firstYear) continue;
            // Every rule must carry numeric month and day fields, even "eve", which never compares
            // them.
            int ruleMonth = rule.get("month").getAsInt();
            int ruleDay = rule.get("day").getAsInt();
            switch (rule.get("kind").getAsString()) {
                case "fixed":
                    // A continue inside the switch moves on to the next rule in the enclosing
                    // loop.
                    if (month != ruleMonth || day != ruleDay) continue;
                    break;
                case "lunar":
                    // Leap months never match, and a date outside the lunar table gives null.
                    if (lunar == null || lunar.leapMonth || lunar.month != ruleMonth || lunar.day != ruleDay) continue;
                    break;
                case "eve":
                    // the day before the first day of the lunar new year
                    if (nextLunar == null || nextLunar.leapMonth || nextLunar.month != 1 || nextLunar.day != 1) continue;
                    break;
                case "term":
                    int row = findRowIndex(solarTerms, epochDay);
                    // Only a date equal to a term row's day matches, comparing that row's column
                    // 1; any other date compares -1 with the rule's month.
                    if ((row >= 0 && solarTerms[row][0] == epochDay ? solarTerms[row][1] : -1) != ruleMonth) continue;
                    break;
                case "weekday":
                    // Only Sundays match, and ruleDay is the occurrence number: day 15 gives 14 /
                    // 7 + 1 = 3, the third Sunday of the month.
                    if (month != ruleMonth || weekday != 1 || (day - 1) / 7 + 1 != ruleDay) continue;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown holiday rule");
            }
            // Ids come out in the priority-then-id order of the sorted rules.
            ids.add(rule.get("id").getAsString());
        }
        return ids;
    }

    public static String normalizeRegion(String region) {
        return region.equals("CN") || region.equals("TW")
                || region.equals("HK") || region.equals("MO") ? region : "";
    }

    public static int toEpochDay(int year, int month, int day) {
        // UTC and cleared fields make the millis an exact multiple of a day; for example,
        // 1970-01-02 gives 1.
        GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"), Locale.ROOT);
        calendar.clear();
        calendar.setLenient(false);
        // The month is 1-based here and 0-based in Calendar; invalid fields throw
        // IllegalArgumentException when getTimeInMillis runs.
        calendar.set(year, month - 1, day);
        return (int) (calendar.getTimeInMillis() / 86_400_000L);
    }

    // index of the last row whose first column is <= epochDay, or -1
    public static int findRowIndex(int[][] table, int epochDay) {
        int low = 0;
        int high = table.length - 1;
        while (low <= high) {
            // Example: with starts 10, 39 and 69, day 40 returns 1 and day 5 returns -1; the
            // unsigned shift keeps the midpoint from overflowing.
            int mid = (low + high) >>> 1;
            if (table[mid][0] <= epochDay) {
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return high;
    }

    public final LunarDate getLunarDate(int epochDay) {
        int index = findRowIndex(lunarMonths, epochDay);
        // A day before the first row, or one that falls in the end-marker row, has no lunar date.
        if (index < 0 || index >= lunarMonths.length - 1) return null;
        int[] row = lunarMonths[index];
        // The day is the offset from the month start plus 1: a start of 100 and epochDay 102 give
        // day 3.
        return new LunarDate(row[2], epochDay - row[0] + 1, row[3] == 1);
    }
}
