// Stands in for the outside sign-in and user service: users in "AaaLogin", their permissions in "AaaLoginPermission".
package com.adventnet.me.itom.framework.usermgmnt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.persistence.DataAccessException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ITOMAAAUtil {
    private static final Logger LOGGER = Logger.getLogger(ITOMAAAUtil.class.getName());

    private static List<Object> query(String sql, Object param) throws DataAccessException {
        List<Object> values = new ArrayList<>();
        try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            if (param != null) {
                ps.setObject(1, param);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getObject(1));
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException("Unable to read users: " + e.getMessage(), e);
        }
        return values;
    }

    private static Object first(String sql, Object param) {
        try {
            List<Object> values = query(sql, param);
            return values.isEmpty() ? null : values.get(0);
        } catch (DataAccessException e) {
            LOGGER.log(Level.SEVERE, "User lookup failed", e);
            return null;
        }
    }

    public static Long getSuperAdminUserId() throws DataAccessException {
        List<Object> ids = query("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"IS_SUPERADMIN\" = TRUE ORDER BY \"LOGIN_ID\"", null);
        return ids.isEmpty() ? null : (Long) ids.get(0);
    }

    public static String getSuperAdminUserName() throws DataAccessException {
        List<Object> names = query("SELECT \"NAME\" FROM \"AaaLogin\" WHERE \"IS_SUPERADMIN\" = TRUE ORDER BY \"LOGIN_ID\"", null);
        return names.isEmpty() ? null : (String) names.get(0);
    }

    /** The permission names of the user; empty for an unknown user. */
    public static Collection<String> getPermissionsForUser(Long loginId) throws DataAccessException {
        List<String> permissions = new ArrayList<>();
        for (Object p : query("SELECT \"PERMISSION\" FROM \"AaaLoginPermission\" WHERE \"LOGIN_ID\" = ?", loginId)) {
            permissions.add((String) p);
        }
        return permissions;
    }

    /** null for an unknown login name. */
    public static Long getLoginId(String loginName) {
        return loginName == null ? null : (Long) first("SELECT \"LOGIN_ID\" FROM \"AaaLogin\" WHERE \"NAME\" = ?", loginName);
    }

    /** null for an unknown login id. */
    public static String getLoginName(Long loginId) {
        return loginId == null ? null : (String) first("SELECT \"NAME\" FROM \"AaaLogin\" WHERE \"LOGIN_ID\" = ?", loginId);
    }

    public static boolean isSuperAdmin(Long loginId) {
        return loginId != null && Boolean.TRUE.equals(first("SELECT \"IS_SUPERADMIN\" FROM \"AaaLogin\" WHERE \"LOGIN_ID\" = ?", loginId));
    }
}
