// Stands in for the outside framework's stored queries: select queries saved (serialized) in "SelectQueryStore" by id.
package com.adventnet.ds.query.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.persistence.DataAccessException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class QueryUtil {
    /** Saves the query and returns its new id, the id that getSelectQuery takes. */
    public static Long saveSelectQuery(SelectQuery query) throws DataAccessException {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement("INSERT INTO \"SelectQueryStore\" (\"QUERY\") VALUES (?)", Statement.RETURN_GENERATED_KEYS)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(query);
            }
            ps.setBytes(1, bytes.toByteArray());
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                keys.next();
                return keys.getLong(1);
            }
        } catch (SQLException | IOException e) {
            throw new DataAccessException("Unable to save the query: " + e.getMessage(), e);
        }
    }

    /** The saved query of this id; null when there is none. */
    public static SelectQuery getSelectQuery(Long queryId) throws DataAccessException {
        try (Connection conn = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT \"QUERY\" FROM \"SelectQueryStore\" WHERE \"QUERYID\" = ?")) {
            ps.setObject(1, queryId);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(rs.getBytes(1)))) {
                    return (SelectQuery) in.readObject();
                }
            }
        } catch (SQLException | IOException | ClassNotFoundException e) {
            throw new DataAccessException("Unable to read the query " + queryId + ": " + e.getMessage(), e);
        }
    }
}
