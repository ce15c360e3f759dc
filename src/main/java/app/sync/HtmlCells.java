/*
 * Helps read scraped HTML tables: a case-insensitive pattern that captures the whole number after
 * "Total Count:", and a lookup of a cell's trimmed text by column key.
 */
package app.sync;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class HtmlCells {
    public static final Pattern totalCountPattern = Pattern.compile("Total\\s+Count\\s*:\\s*(\\d+)(?![\\d.])", Pattern.CASE_INSENSITIVE);

    public static String cellText(org.jsoup.select.Elements cells, HashMap<String, Integer> index, String key) {
        Integer cellIndex = index.get(key);
        return cells.get(cellIndex).text().trim();
    }
}
