package com.adventnet.ncm.devicemgmt.firmChecker.checker;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMServerUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMFirmCheckerUtil {
	private static final Logger LOGGER = Logger.getLogger(NCMFirmCheckerUtil.class.getName());
	private static final NCMFirmCheckerUtil INSTANCE = new NCMFirmCheckerUtil();

	private NCMFirmCheckerUtil() {
	}

	public static NCMFirmCheckerUtil getInstance() {
		return INSTANCE;
	}

	/** The ids of all managed devices; on an error, the ids read so far. */
	public Long[] getAllResources() {
		ArrayList<Long> rsIds = new ArrayList<>();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResource"));
		sq.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while (ds.next()) {
				rsIds.add(ds.getAsLong("RESOURCEID"));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error occured in getting all resources. Error = " + e);
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return NCMCommonUtil.getAsLongArr(rsIds);
	}
}
