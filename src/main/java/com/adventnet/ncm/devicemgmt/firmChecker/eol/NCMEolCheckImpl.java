/*
 * Searches the EOL product table for a device model, one ProductId range at a time, and returns
 * the EOL info of the first product that matches. Each product row is normalised and passed
 * through the dump-side fixes before the comparison, so the key must already carry the device-side
 * fixes. A connection is opened and closed per batch, and the search stops at the first match
 * without reading the later batches.
 */
package com.adventnet.ncm.devicemgmt.firmChecker.eol;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmEolInfo;
import com.adventnet.ncm.devicemgmt.eol.model.NCMFirmModelInfo;
import com.adventnet.ncm.devicemgmt.firmChecker.checker.NCMFirmCheckImpl;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMServerUtil;

import java.sql.Connection;
import java.util.ArrayList;

/**
 * Finds a device model in NCMEolProductDetails: each product's vendor and model are normalised
 * and fixed as dump data, then compared with the (already fixed) device model.
 */
public class NCMEolCheckImpl implements NCMFirmCheckImpl<NCMFirmModelInfo, NCMFirmEolInfo> {

	/** The EOL info of the first matching product, null when no product matches. */
	@Override
	public NCMFirmEolInfo get(NCMFirmModelInfo key) throws Exception {
		NCMFirmEolCheckerUtil util = NCMFirmEolCheckerUtil.getInstance();
		// The returned ids are used as the edges of consecutive batches.
		ArrayList<Long> boundaries = util.getProductIdListWithOffset(null);
		// Example: edges [1, 501, 1001] give the batches 1 to 500 and 501 to 1000; fewer than two
		// edges means no query and a null result.
		for (int i = 0; i + 1 < boundaries.size(); i++) {
			Long productId = findInBatch(key, boundaries.get(i), boundaries.get(i + 1));
			if (productId != null) {
				// The first match wins, so when two products resolve to the same vendor and model,
				// the lower batch decides which one is used.
				return util.getEolInfoFromProductId(productId);
			}
		}
		return null;
	}

	/** Products with from <= ProductId < to. */
	private Long findInBatch(NCMFirmModelInfo key, Long from, Long to) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMEolProductDetails"));
		sq.addSelectColumn(new Column("NCMEolProductDetails", "ProductId"));
		sq.addSelectColumn(new Column("NCMEolProductDetails", "Vendor"));
		sq.addSelectColumn(new Column("NCMEolProductDetails", "Product"));
		Column productIdCol = new Column("NCMEolProductDetails", "ProductId");
		sq.setCriteria(new Criteria(productIdCol, from, 4).and(new Criteria(productIdCol, to, 7)));
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while (ds.next()) {
				// The true flag asks for the dump-side fixes, matching the "dump" side of the
				// rules.
				NCMFirmModelInfo product = NCMFirmEolCheckerUtil.getProcessedEolInfo(new NCMFirmModelInfo(
						NCMCommonUtil.trimAndConvertCase(ds.getAsString("Vendor")),
						NCMCommonUtil.trimAndConvertCase(ds.getAsString("Product"))), true);
				// Both the vendor and the model must match; a key with a null vendor or model
				// matches only where NCMCommonUtil.isEquals treats nulls as equal.
				if (NCMCommonUtil.isEquals(product.getVendor(), key.getVendor())
						&& NCMCommonUtil.isEquals(product.getModel(), key.getModel())) {
					return ds.getAsLong("ProductId");
				}
			}
			return null;
		} finally {
			// Runs on a return from inside the loop as well, so the early return still frees the
			// data set and the connection.
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
	}
}
