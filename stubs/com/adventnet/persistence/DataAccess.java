// Stands in for the outside framework's static data access: deleting the rows of a table that meet a criteria.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SQLGenerator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DataAccess {
    /** Deletes the table's rows meeting the criteria, every row for null; returns the count. */
    public static int delete(String tableName, Criteria criteria) throws DataAccessException {
        try (Connection conn = RelationalAPI.getInstance().getConnection()) {
            SQLGenerator gen = new SQLGenerator(conn);
            String sql = "DELETE FROM " + SQLGenerator.quote(tableName) + (criteria == null ? "" : " WHERE " + gen.where(criteria));
            try (PreparedStatement ps = SQLGenerator.prepare(conn, sql, gen.getParams(), false)) {
                return ps.executeUpdate();
            }
        } catch (SQLException e) {
            throw new DataAccessException("Unable to delete from " + tableName + ": " + e.getMessage(), e);
        }
    }

    /** Deletes from the table of the criteria's (first) column. */
    public static int delete(Criteria criteria) throws DataAccessException {
        return delete(criteria.getColumn().getTableAlias(), criteria);
    }
}
