package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TableColumns {

    /**
     * The names of the columns that both the existing table and the new column definitions
     * ("name TYPE, name TYPE, ...") have, in the order of the definitions.
     */
    static List<String> getCommonColumns(SQLiteDatabase db, String tableName, String newColumnsDef) {
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
        List<String> existing = Arrays.asList(cursor.getColumnNames());
        cursor.close();
        List<String> common = new ArrayList<>();
        for (String definition : newColumnsDef.split(",")) {
            String name = definition.trim().split("\\s+")[0];
            if (!name.isEmpty() && existing.contains(name)) {
                common.add(name);
            }
        }
        return common;
    }
}
