/*
 * Holds a fixed table, filled once when the class loads, that maps integer ids to a column name
 * and an SQL type; callers look an entry up by id and read its name. Ids fall into blocks of a
 * hundred (0–7, 100–110, 200–201, 300–311, 400–404). SleepData takes its JSON key names from here,
 * so renaming an entry changes those keys too.
 */
package cn.dradaria.fitapp.home.data;

import java.util.HashMap;
import java.util.Map;

public class ColumnDef {
    private String name;
    private String sqlType;

    /**
     * Private, so the entries created in the static block are the only instances.
     */
    private ColumnDef(String name, String sqlType) {
        this.name = name;
        this.sqlType = sqlType;
    }

    /**
     * Keyed by id, and map order means nothing, so the swapped puts for ids 2 and 3 have no
     * effect.
     */
    private static Map<Integer, ColumnDef> columns = new HashMap<>();

    static {
        columns.put(0, new ColumnDef("_id", "INTEGER"));
        columns.put(1, new ColumnDef("time_tick", "INTEGER"));
        columns.put(3, new ColumnDef("longitude", "INTEGER"));
        columns.put(2, new ColumnDef("latitude", "INTEGER"));
        columns.put(4, new ColumnDef("start_time", "INTEGER"));
        columns.put(5, new ColumnDef("end_time", "INTEGER"));
        columns.put(6, new ColumnDef("uploaded", "INTEGER"));
        columns.put(7, new ColumnDef("user_id", "VARCHAR(120)"));

        // Names repeat across blocks with different types: "type" is INTEGER at 100 but
        // VARCHAR(120) at 200, and "date" is INTEGER at 102 but VARCHAR(120) at 400, so an entry
        // is only identified by its id.
        columns.put(100, new ColumnDef("type", "INTEGER"));
        columns.put(101, new ColumnDef("value", "INTEGER"));
        columns.put(102, new ColumnDef("date", "INTEGER"));
        columns.put(103, new ColumnDef("min", "INTEGER"));
        columns.put(104, new ColumnDef("max", "INTEGER"));
        columns.put(105, new ColumnDef("resting_max", "INTEGER"));
        columns.put(106, new ColumnDef("resting_min", "INTEGER"));
        columns.put(107, new ColumnDef("avg", "INTEGER"));
        columns.put(108, new ColumnDef("data_count", "INTEGER"));
        columns.put(109, new ColumnDef("resting_count", "INTEGER"));
        columns.put(110, new ColumnDef("resting_rate_avg", "INTEGER"));

        columns.put(200, new ColumnDef("type", "VARCHAR(120)"));
        columns.put(201, new ColumnDef("detail", "VARCHAR(120)"));

        columns.put(300, new ColumnDef("sport_type", "VARCHAR(120)"));
        columns.put(301, new ColumnDef("target_type", "VARCHAR(120)"));
        columns.put(302, new ColumnDef("target_value", "INTEGER"));
        columns.put(303, new ColumnDef("calorie", "INTEGER"));
        columns.put(304, new ColumnDef("duration", "INTEGER"));
        columns.put(305, new ColumnDef("miles", "INTEGER"));
        columns.put(306, new ColumnDef("avg_heart_rate", "FLOAT"));
        columns.put(307, new ColumnDef("step_count", "INTEGER"));
        columns.put(308, new ColumnDef("trace_file_path", "VARCHAR(120)"));
        columns.put(309, new ColumnDef("fid", "INTEGER"));
        columns.put(310, new ColumnDef("trace_file_size", "INTEGER"));
        columns.put(311, new ColumnDef("trace_file_md5", "VARCHAR(120)"));

        columns.put(400, new ColumnDef("date", "VARCHAR(120)"));
        columns.put(401, new ColumnDef("step_count", "INTEGER"));
        columns.put(402, new ColumnDef("total_calorie", "INTEGER"));
        columns.put(403, new ColumnDef("total_mileage", "INTEGER"));
        columns.put(404, new ColumnDef("hour_data", "VARCHAR(120)"));

    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for an id with no entry, such as 8 or 111, so forId(8).getName() throws
     * NullPointerException.
     */
    public static ColumnDef forId(int id) {
        return columns.get(id);
    }
}
