/*
 * Reads attendance tables out of HTML that arrives as an escaped string. parseEscapedHtml
 * unescapes and parses the text. mapColumnIndexes finds the header row and maps column roles to
 * positions, and the row helpers read cells by role through that map, using fixed fallback columns
 * when a role is absent. detectClassType prefers the row's detail onclick call over the type
 * column. All methods are static and share only the compiled patterns.
 */
package app.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AttendanceParser
{
    /**
     * Captures everything between the parentheses up to the first closing one, so a ')' inside a
     * quoted argument cuts the argument list short.
     */
    public static final Pattern ATTENDANCE_CALL_PATTERN = Pattern.compile(
            "(?:callStudentAttendanceDetailDisplay|processViewAttendanceDetail)\\s*\\(([^)]*)\\)");
    /**
     * The backreference makes the closing quote match the opening one, so 'a' and "b" both match;
     * group 2 holds the unquoted text, and the lazy match stops at the nearest closing quote.
     */
    public static final Pattern QUOTED_ARG_PATTERN = Pattern.compile("(['\"])(.*?)\\1");
    /**
     * Matches a word-bounded run of two or more capitals, three or more digits and an optional
     * capital, such as ABC1001 or ABC1001L.
     */
    public static final Pattern COURSE_CODE_PATTERN = Pattern.compile("\\b[A-Z]{2,}\\d{3,}[A-Z]?\\b");

    // Collects the quoted arguments of the first attendance-detail onclick call
    // that has exactly two or four of them.
    public static ArrayList extractDetailArguments(final org.jsoup.nodes.Element table)
    {
        final ArrayList arguments = new ArrayList();
        for (final org.jsoup.nodes.Element node : table.select("[onclick]"))
        {
            final String onclick = node.attr("onclick");
            final Matcher call = ATTENDANCE_CALL_PATTERN.matcher(onclick);
            if (!call.find())
            {
                continue;
            }
            final Matcher quoted = QUOTED_ARG_PATTERN.matcher(call.group(1));
            while (quoted.find())
            {
                arguments.add(quoted.group(2));
            }
            // Arguments from one node are kept only when there are two or four of them; otherwise
            // they are cleared and the next node is tried, so the result is empty when no node
            // qualifies.
            if (arguments.size() == 2 || arguments.size() == 4)
            {
                break;
            }
            arguments.clear();
        }
        return arguments;
    }

    public static org.jsoup.select.Elements collectCells(final org.jsoup.nodes.Element tr)
    {
        final org.jsoup.select.Elements cells = new org.jsoup.select.Elements();
        for (final org.jsoup.nodes.Element cell : tr.children())
        {
            // Only td and th element children count, so other children do not shift the positions
            // that the index map relies on.
            if (cell.tagName().equals("td") || cell.tagName().equals("th"))
            {
                cells.add(cell);
            }
        }
        return cells;
    }

    public static org.jsoup.nodes.Document parseEscapedHtml(final String raw)
    {
        // The ternary binds before the replace chain, so null becomes an empty document. Escaped
        // angle brackets (either hex case), CR, LF and double quotes are restored before doubled
        // backslashes are collapsed.
        String html = raw == null ? "" : raw
                .replace("\\u003C", "<")
                .replace("\\u003E", ">")
                .replace("\\u003c", "<")
                .replace("\\u003e", ">")
                .replace("\\r", "\r")
                .replace("\\n", "\n")
                .replace("\\\"", "\"")
                .replace("\\\\", "\\");
        return org.jsoup.Jsoup.parse(html);
    }

    // Finds the header row among the table's direct rows and maps column names to indexes.
    public static HashMap mapColumnIndexes(final org.jsoup.nodes.Element table)
    {
        for (final org.jsoup.nodes.Element tr : table.select("tr"))
        {
            // select("tr") also returns rows of nested tables; this keeps only rows whose nearest
            // enclosing table is this one.
            if (tr.closest("table") != table)
            {
                continue;
            }
            final org.jsoup.select.Elements cells = collectCells(tr);
            final HashMap indexes = new HashMap();
            for (int i = 0; i < cells.size(); i++)
            {
                final String label = cells.get(i).text().toLowerCase(Locale.US).replaceAll("\\s+", " ").trim();
                // Branch order settles overlapping labels: "Total Classes Attended" contains
                // "attended" and maps to attended, not total. A label repeated in one row keeps
                // its last index.
                if (label.equals("course detail") || label.contains("course code"))
                {
                    indexes.put("code", i);
                }
                else if (label.contains("course title"))
                {
                    indexes.put("title", i);
                }
                else if (label.contains("course type"))
                {
                    indexes.put("type", i);
                }
                else if (label.equals("class detail"))
                {
                    indexes.put("class", i);
                }
                else if (label.equals("slot"))
                {
                    indexes.put("slot", i);
                }
                else if (label.contains("attended"))
                {
                    indexes.put("attended", i);
                }
                else if (label.contains("total classes") || label.equals("total"))
                {
                    indexes.put("total", i);
                }
                else if (label.contains("percentage") || label.equals("%"))
                {
                    indexes.put("percentage", i);
                }
                else if (label.equals("date") || label.equals("attendance date"))
                {
                    indexes.put("date", i);
                }
                else if (label.equals("status") || label.equals("attendance status"))
                {
                    indexes.put("status", i);
                }
            }
            // The first row with a code or date column is taken as the header, and each row gets a
            // fresh map. If no row has either, the result is empty.
            if (indexes.containsKey("code") || indexes.containsKey("date"))
            {
                return indexes;
            }
        }
        return new HashMap();
    }

    public static String extractSlotOrClass(final org.jsoup.select.Elements cells, final HashMap indexes)
    {
        if (indexes.containsKey("class"))
        {
            // Splits on a whitespace-surrounded hyphen into at most three parts and returns the
            // second, so "C1 - A1+TA1 - R2" gives A1+TA1, and text without the separator gives an
            // empty string.
            final String[] parts = cellText(cells, indexes, "class", -1).split("\\s+-\\s+", 3);
            return parts.length > 1 ? parts[1].trim() : "";
        }
        // Without a class column, column four holds the slot.
        return cellText(cells, indexes, "slot", 4);
    }

    public static String cellText(final org.jsoup.select.Elements cells, final HashMap indexes,
                                  final String key, final int fallback)
    {
        // A missing key uses the fallback; -1, or an index past the row's end, yields an empty
        // string instead of throwing.
        final int index = ((Integer) indexes.getOrDefault(key, Integer.valueOf(fallback))).intValue();
        return index >= 0 && index < cells.size() ? cells.get(index).text().trim() : "";
    }

    public static String detectClassType(final org.jsoup.select.Elements cells, final HashMap indexes)
    {
        if (cells.isEmpty())
        {
            return "Theory";
        }
        // Search the row that contains the first cell for the detail call.
        final ArrayList arguments = extractDetailArguments(
                (org.jsoup.nodes.Element) (cells.isEmpty() ? null : cells.get(0)).parent());
        // With four arguments, the fourth is the type code, and only LO, ELA and LAB mean Lab; any
        // other argument count falls through to the type column.
        if (arguments.size() == 4)
        {
            final String type = (String) arguments.get(3);
            if (type.equals("LO") || type.equals("ELA") || type.equals("LAB"))
            {
                return "Lab";
            }
            return "Theory";
        }
        // With a class column present, the type column has no positional fallback, so a missing
        // type header reads as empty and gives Theory; otherwise column three is read.
        final String type = cellText(cells, indexes, "type",
                indexes.containsKey("class") ? -1 : 3).toLowerCase(Locale.US);
        return type.contains("lab") ? "Lab" : "Theory";
    }
}
