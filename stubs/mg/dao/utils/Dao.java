/*
 * Stand-in for the base class of the separate data-access library that provides mg.dao.utils,
 * which can't be had here. It holds only what DaoHerana calls.
 */
package mg.dao.utils;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class Dao {
    public Dao() {
    }

    /**
     * Runs "SELECT * FROM <simple class name> <condition>" and returns one new instance of this
     * object's class per row, each field named like a column (ignoring case) filled from it
     */
    public List<Object> read(String condition, Connection connection) {
        try (Statement statement = connection.createStatement();
                ResultSet rows = statement.executeQuery("SELECT * FROM " + getClass().getSimpleName() + " " + condition)) {
            ResultSetMetaData meta = rows.getMetaData();
            Field[] fields = new Field[meta.getColumnCount() + 1];
            for (int i = 1; i < fields.length; i++)
                fields[i] = field(meta.getColumnLabel(i));
            List<Object> result = new ArrayList<>();
            while (rows.next()) {
                Object instance = getClass().getConstructor().newInstance();
                for (int i = 1; i < fields.length; i++) {
                    if (fields[i] != null)
                        fields[i].set(instance, rows.getObject(i, MethodType.methodType(fields[i].getType()).wrap().returnType()));
                }
                result.add(instance);
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private Field field(String column) {
        for (Class<?> clazz = getClass(); clazz != Dao.class; clazz = clazz.getSuperclass()) {
            for (Field field : clazz.getDeclaredFields()) {
                if (field.getName().equalsIgnoreCase(column)) {
                    field.setAccessible(true);
                    return field;
                }
            }
        }
        return null;
    }
}
