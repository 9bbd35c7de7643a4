// Stand-in for the Keen-IO-style analytics service: keeps the events the app posts and answers
// count / count_unique queries by counting them.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Analytics {

    private static final long DAY = 86_400_000L;
    private static final Pattern TIMEFRAME = Pattern.compile("this_(\\d+)_(day|week|month)s?");

    private record Event(String project, String collection, long time, JsonObject properties) {}

    /**
     * Events live only in this list while the process runs, where Keen stores them.
     */
    private final List<Event> events = new ArrayList<>();

    /** Keeps one event; a Keen-style "keen":{"timestamp":"ISO"} property sets its time, else now. */
    void add(String project, String collection, JsonObject properties) {
        long time = System.currentTimeMillis();
        JsonElement keen = properties.get("keen");
        if (keen != null && keen.isJsonObject() && keen.getAsJsonObject().has("timestamp")) {
            time = Instant.parse(keen.getAsJsonObject().get("timestamp").getAsString()).toEpochMilli();
        }
        events.add(new Event(project, collection, time, properties));
    }

    /**
     * Answers {"result": ...}: a number, a group_by array or, with interval, a timeframe series.
     * Returns null for a query it cannot answer.
     */
    JsonObject query(String project, String analysis, Map<String, String> params) {
        boolean unique = analysis.equals("count_unique");
        String collection = params.get("event_collection");
        String target = params.get("target_property");
        // Only count and count_unique are answered; Keen's other analyses, such as sum or average,
        // end here as null.
        if (collection == null || !(unique || analysis.equals("count")) || (unique && target == null)) {
            return null;
        }
        // Keen's filters and timezone parameters are never read, so every event in the collection
        // and time range counts.
        long[] range = timeframe(params.get("timeframe"));
        if (range == null) {
            return null;
        }
        List<Event> hits = new ArrayList<>();
        for (Event e : events) {
            if (e.project.equals(project) && e.collection.equals(collection) && e.time >= range[0] && e.time < range[1]) {
                hits.add(e);
            }
        }
        String groupBy = params.get("group_by");
        JsonObject out = new JsonObject();
        String interval = params.get("interval");
        if (interval == null) {
            out.add("result", compute(hits, target, unique, groupBy));
            return out;
        }
        // Intervals also step by a fixed number of days, so monthly slices are 30 days long rather
        // than calendar months.
        long step = "daily".equals(interval) ? DAY : "weekly".equals(interval) ? 7 * DAY
                : "monthly".equals(interval) ? 30 * DAY : 0;
        if (step == 0 || range[0] == 0) {
            return null;
        }
        JsonArray series = new JsonArray();
        for (long start = range[0]; start < range[1]; start += step) {
            long end = Math.min(start + step, range[1]);
            List<Event> slice = new ArrayList<>();
            for (Event e : hits) {
                if (e.time >= start && e.time < end) {
                    slice.add(e);
                }
            }
            JsonObject frame = new JsonObject();
            frame.addProperty("start", ApiServer.iso(start / 1000));
            frame.addProperty("end", ApiServer.iso(end / 1000));
            JsonObject item = new JsonObject();
            item.add("timeframe", frame);
            item.add("value", compute(slice, target, unique, groupBy));
            series.add(item);
        }
        out.add("result", series);
        return out;
    }

    /** "this_N_days|weeks|months" ends at the end of today (UTC); no timeframe means all time. */
    private static long[] timeframe(String timeframe) {
        if (timeframe == null) {
            return new long[]{0, Long.MAX_VALUE};
        }
        Matcher m = TIMEFRAME.matcher(timeframe);
        if (!m.matches()) {
            return null;
        }
        // Weeks are 7 days and months 30, where Keen uses calendar units: this_2_months ends at
        // the next UTC midnight and starts 60 days before it.
        long days = Long.parseLong(m.group(1)) * (m.group(2).equals("day") ? 1 : m.group(2).equals("week") ? 7 : 30);
        long end = (System.currentTimeMillis() / DAY + 1) * DAY;
        return new long[]{end - days * DAY, end};
    }

    private static JsonElement compute(List<Event> events, String target, boolean unique, String groupBy) {
        if (groupBy == null) {
            if (!unique) {
                return new JsonPrimitive(events.size());
            }
            Set<String> values = new HashSet<>();
            for (Event e : events) {
                String v = value(e.properties, target);
                if (v != null) {
                    values.add(v);
                }
            }
            return new JsonPrimitive(values.size());
        }
        Map<String, List<Event>> groups = new LinkedHashMap<>();
        for (Event e : events) {
            String v = value(e.properties, groupBy);
            if (v != null) {
                groups.computeIfAbsent(v, k -> new ArrayList<>()).add(e);
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Map.Entry<String, List<Event>> g : groups.entrySet()) {
            JsonObject row = new JsonObject();
            row.addProperty(groupBy, g.getKey());
            row.add("result", compute(g.getValue(), target, unique, null));
            rows.add(row);
        }
        rows.sort((a, b) -> Integer.compare(b.get("result").getAsInt(), a.get("result").getAsInt()));
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }

    private static String value(JsonObject properties, String name) {
        JsonElement e = properties.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
