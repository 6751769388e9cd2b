package com.adventnet.ncm.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ncm.util.NCMCommonUtil;
import com.adventnet.ncm.util.NCMDataUtil;
import com.adventnet.ncm.util.NCMDateUtil;
import com.adventnet.ncm.util.NCMServerUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.Part;

public class RESTApiQueryUtil {
    private static final RESTApiQueryUtil INSTANCE = new RESTApiQueryUtil();

    public static RESTApiQueryUtil getInstance() {
        return INSTANCE;
    }

    /** AND of the criteria that are not null; null when all are. */
    public static Criteria getCriteria(Criteria... criterias) {
        Criteria result = null;
        for (Criteria criteria : criterias) {
            if (criteria != null) {
                // The first criterion that is not null is taken as it is, and each later one is
                // ANDed onto it in argument order.
                result = result == null ? criteria : result.and(criteria);
            }
        }
        return result;
    }

    /** "1, 2,3" -> {1, 2, 3}; null or empty gives an empty array. */
    public Long[] getAsLongArray(String ids) {
        if (NCMCommonUtil.isNullOrEmpty(ids)) {
            return new Long[0];
        }
        // Each part is trimmed before parsing, but an empty part such as in "1,,2" makes
        // Long.valueOf throw NumberFormatException.
        return Arrays.stream(ids.split(",")).map(String::trim).map(Long::valueOf).toArray(Long[]::new);
    }

    public String getDateFromEpoch(long epochMillis) {
        return NCMDateUtil.getAsDateWithTimeFromTimestamp(String.valueOf(epochMillis));
    }

    /**
     * Applies the grid's remaining filters (a "contains" match, not case-sensitive, on the Table__Column each names;
     * a plain name is a column of tableName) and its sort on an ordinary Table__Column, counts the records over the
     * same criteria (distinct values of countColumn when isDistinctCount), limits the query to the requested page and
     * puts page, total (pages) and records into resultData.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addPagingContextDetails(SelectQuery sq, String tableName, JQGridRequestParams params, Map resultData, Column countColumn, boolean isDistinctCount) throws Exception {
        PagingContext ctx = params.ctx;
        Criteria criteria = sq.getCriteria();
        for (Map.Entry<String, List<PagingContext.Filter>> filter : ctx.filters.entrySet()) {
            String[] tableColumn = filter.getKey().split("__");
            // Only a key with exactly two parts is read as Table__Column; a key like "A__B__C" is
            // used whole as a column of tableName.
            Column column = tableColumn.length == 2 ? new Column(tableColumn[0], tableColumn[1]) : new Column(tableName, filter.getKey());
            for (PagingContext.Filter search : filter.getValue()) {
                // Every search on the field is ANDed onto the query's existing criteria, the
                // string wrapped in "*" so that "abc" matches anything containing abc.
                criteria = getCriteria(criteria, new Criteria(column, "*" + search.getSearchString() + "*", 2, false));
            }
        }
        sq.setCriteria(criteria);
        SortColumn sortColumn = ctx.getSortColumn();
        // A sort field without "__" has no table alias and is dropped here, so the grid is then
        // left in the query's own order.
        if (sortColumn != null && sortColumn.getTableAlias() != null) {
            sq.addSortColumn(sortColumn);
        }

        int records = 0;
        Set<String> countValues = new HashSet<>();
        RelationalAPI relApi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            // The count runs the full filtered query before any range is set and reads every
            // matching row, one countColumn value kept per row.
            conn = relApi.getConnection();
            ds = relApi.executeQuery(sq, conn);
            while (ds.next()) {
                records++;
                countValues.add(ds.getAsString(countColumn.getLabel()));
            }
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        // For a distinct count, the number of different countColumn values replaces the row count,
        // so 5 rows over 3 devices give 3.
        if (isDistinctCount) {
            records = countValues.size();
        }

        int total = 1;
        // The range is set after counting so the count covers every page; with 45 records and 20
        // rows, page 2 starts at (2-1)*20=20 and total is (45+19)/20=3.
        if (ctx.rows > 0) {
            sq.setRange(new Range((ctx.page - 1) * ctx.rows, ctx.rows));
            total = (records + ctx.rows - 1) / ctx.rows;
        }
        resultData.put("page", ctx.page);
        resultData.put("total", total);
        resultData.put("records", records);
    }

    /** The file uploaded with a multipart request, null when the request carries none. */
    public InputStream getFileInputStream(ApiRequestParams params) throws Exception {
        HttpServletRequest request = params.request;
        String contentType = request.getContentType();
        // Non-multipart requests return before getParts, which the servlet API only allows on
        // multipart requests.
        if (contentType == null || !contentType.startsWith("multipart/")) {
            return null;
        }
        for (Part part : request.getParts()) {
            // Plain form fields have no submitted file name and are skipped, so only the first
            // file part is returned.
            if (part.getSubmittedFileName() != null) {
                return part.getInputStream();
            }
        }
        return null;
    }

    /** Whether checkSum is the SHA-256 of the file, in hex. */
    public boolean isCheckSumMatch(File file, String checkSum) throws Exception {
        // The whole file is read into memory for the digest.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file.toPath()));
        // The comparison ignores the hex letter case; a null checkSum never matches.
        return HexFormat.of().formatHex(digest).equalsIgnoreCase(checkSum);
    }

    /** The tag the user is limited to (NCMUserTagMap), null when the user has none. */
    public Long getTagIdforUser(Long userId) {
        ArrayList<Long> tagIds = NCMDataUtil.getIds("NCMUserTagMap", NCMDataUtil.cri("NCMUserTagMap", "LOGIN_ID", userId, 0), "TAG_ID");
        // A user mapped to several tags gets only the first id the query returns.
        return tagIds.isEmpty() ? null : tagIds.get(0);
    }

    /** {"tagId": the object's tag in the tag map table, or null}. */
    public Map<String, Object> getTagDetailsforObject(Long objectId, String mapTable, String tagColumn, String objectColumn) {
        ArrayList<Long> tagIds = NCMDataUtil.getIds(mapTable, NCMDataUtil.cri(mapTable, objectColumn, objectId, 0), tagColumn);
        HashMap<String, Object> tagDetails = new HashMap<>();
        // The key is always present, holding null when the object has no tag.
        tagDetails.put("tagId", tagIds.isEmpty() ? null : tagIds.get(0));
        return tagDetails;
    }
}
