/*
 * Splits text on literal, possibly multi-character separators, without regular expressions, into
 * arrays or into a table of rows and fields. splitByString does the cutting; the table and
 * first-row methods call it first to cut rows and then to cut fields. The table method drops rows
 * that lack the field separator, and the first-row method returns an empty array when the text has
 * no field separator at all.
 */
package unnamed;

import java.util.Vector;

public final class StringSplitter {
    public static String[][] splitTable(String text, String fieldSeparator, String rowSeparator) {
        return StringSplitter.splitTableFiltered(text, fieldSeparator, rowSeparator, null);
    }

    public static String[][] splitTableFiltered(String text, String fieldSeparator, String rowSeparator, String filterSeparator) {
        if (text == null) {
            throw new IllegalArgumentException("text不能为空！");
        }
        if (fieldSeparator == null || fieldSeparator.length() == 0) {
            throw new IllegalArgumentException("internSeperator不能为空或无内容！");
        }
        // A null or empty row separator keeps the whole text as one row.
        String[] rows = StringSplitter.splitByString(text, rowSeparator);
        Vector vector = new Vector(rows.length);
        if (filterSeparator == null || filterSeparator.length() == 0) {
            for (int i = 0; i < rows.length; ++i) {
                String row = rows[i];
                // Rows without the field separator, including empty ones, are skipped, so the
                // table can have fewer rows than the text has lines.
                if (row.indexOf(fieldSeparator) < 0) continue;
                vector.addElement(StringSplitter.splitByString(row, fieldSeparator));
            }
        } else {
            for (int i = 0; i < rows.length; ++i) {
                String row = rows[i];
                if (row.indexOf(fieldSeparator) < 0) continue;
                // Only the part of each row before the first filter separator is split into
                // fields; for example, "a,b#c" with "," and "#" gives {"a","b"}.
                vector.addElement(StringSplitter.splitByString(StringSplitter.splitByString(row, filterSeparator)[0], fieldSeparator));
            }
        }
        String[][] table = new String[vector.size()][];
        for (int i = 0; i < table.length; ++i) {
            table[i] = (String[])vector.elementAt(i);
        }
        return table;
    }

    public static String[] splitFirstField(String text, String fieldSeparator, String rowSeparator) {
        if (text == null) {
            throw new IllegalArgumentException("text不能为空！");
        }
        if (fieldSeparator == null || fieldSeparator.length() == 0) {
            throw new IllegalArgumentException("internSeperator不能为空或无内容！");
        }
        // This test looks at the whole text, so a field separator that appears only in a later row
        // still passes; for example, "a\nb,c" with "," and "\n" gives {"a"}.
        if (text.indexOf(fieldSeparator) < 0) {
            return new String[0];
        }
        text = StringSplitter.splitByString(text, rowSeparator)[0];
        return StringSplitter.splitByString(text, fieldSeparator);
    }

    public static String[] split(String text, String fieldSeparator) {
        // With a null row separator, the whole text counts as the first row.
        return StringSplitter.splitFirstField(text, fieldSeparator, null);
    }

    public static String[] splitByString(String text, String separator) {
        String[] parts;
        if (text == null) {
            throw new IllegalArgumentException("text不能为null!");
        }
        if (separator == null || separator.length() == 0) {
            // With no separator there is nothing to split on, so the text comes back as a single
            // element.
            return new String[]{text};
        }
        Vector vector = new Vector();
        int separatorLength = separator.length();
        int start = 0;
        int index = text.indexOf(separator);
        // Adjacent or trailing separators yield empty strings; for example, "a,,b," gives
        // {"a","","b",""}. The result always has one more element than the number of
        // non-overlapping matches.
        while (index >= 0) {
            vector.addElement(text.substring(start, index));
            start = index + separatorLength;
            index = text.indexOf(separator, start);
        }
        vector.addElement(text.substring(start));
        parts = new String[vector.size()];
        for (int i = 0; i < vector.size(); ++i) {
            parts[i] = (String)vector.elementAt(i);
        }
        return parts;
    }
}
