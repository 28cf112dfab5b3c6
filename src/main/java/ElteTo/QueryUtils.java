/*
 * Static helpers with no shared state that connect a vault-style object API to the SQL layer. They
 * map type and operator names to SQL values, format date literals and edit URL query strings. They
 * also classify table names, build form-encoded request bodies, resolve the API version and turn
 * API failures into SqlException codes.
 */
package ElteTo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class QueryUtils {
    /**
     * Defaults to 12 for unknown vault types; Number maps to 3 for Currency, else 8 when
     * scaleText parses above zero, else 2.
     */
    public static int mapColumnType(String vaultTypeName, String scaleText, String numberType) throws SqlException {
        int type = 12;
        // DateTime and Calendar both map to 93.
        if (PlatformInfo.equalsText(vaultTypeName, "DateTime") || PlatformInfo.equalsText(vaultTypeName, "Calendar")) {
            type = 93;
        } else if (PlatformInfo.equalsText(vaultTypeName, "Date")) {
            type = 91;
        } else if (PlatformInfo.equalsText(vaultTypeName, "Boolean")) {
            type = 16;
        } else if (PlatformInfo.equalsText(vaultTypeName, "Number")) {
            if (PlatformInfo.equalsText(numberType, "Currency")) {
                type = 3;
            } else {
                // scaleText is read as a count of decimal places; non-numeric text counts as 0.
                int decimalPoints = PlatformInfo.toInt(scaleText, 0);
                if (decimalPoints > 0) {
                    type = 8;
                } else {
                    type = 2;
                }
            }
        }

        return type;
    }
    /**
     * Any operator not listed gives an empty string. A null argument throws, because equals is
     * called on it.
     */
    public static String operatorToSql(FilterOperator filterOperator) {
        if (filterOperator.equals(FilterOperator.EQUAL))
            return "=";
        else if (filterOperator.equals(FilterOperator.NOT_EQUAL))
            return "!=";
        else if (filterOperator.equals(FilterOperator.SMALLER_EQUAL))
            return "<=";
        else if (filterOperator.equals(FilterOperator.SMALLER))
            return "<";
        else if (filterOperator.equals(FilterOperator.BIGGER_EQUAL))
            return ">=";
        else if (filterOperator.equals(FilterOperator.BIGGER))
            return ">";
        else if (filterOperator.equals(FilterOperator.IN))
            return "IN";
        else if (filterOperator.equals(FilterOperator.LIKE))
            return "LIKE";
        else
            return "";
    }
    /**
     * Both forms parse the input the same way; the datetime form adds time, milliseconds and the
     * zone to the pattern.
     */
    public static String formatDateLiteral(String dateOrDateTimeAsString, boolean isDatetime) throws SqlException {
        if (isDatetime)
            return DateValue.parse(dateOrDateTimeAsString, false, true).format("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        else
            return DateValue.parse(dateOrDateTimeAsString, false, true).format("yyyy-MM-dd");
    }

    /**
     * If the name appears anywhere in url, its "name=old" text is replaced with "name=new".
     * Otherwise the pair is appended after '?', or after '&' when a query already exists; for
     * example, "path?x=2" with ("a", "1") gives "path?x=2&a=1".
     */
    public static String replaceUrlParameter(String url, String parameterName, String parameterValue) {
        String validUrl;
        if (url.contains(parameterName)) {
            String existingParameterValue = extractUrlParameter(url, parameterName);
            validUrl = PlatformInfo.replace(url, parameterName + "=" + existingParameterValue, parameterName + "=" + parameterValue);
        } else {
            String prefix = url.contains("?") ? "&" : "?";
            validUrl = url + prefix + parameterName + "=" + parameterValue;
        }
        return validUrl;
    }

    /**
     * The value starts one character after the first match of the lowercased name, skipping the
     * '=', and runs to the next '&' or the end. For example, "q?a=1&b=2" with "a" gives "1". The
     * result is null when the name is not found.
     */
    public static String extractUrlParameter(String url, String parameterName) {
        String res = null;
        parameterName = parameterName.toLowerCase();
        if (url.contains(parameterName)) {
            int index = url.indexOf(parameterName);
            String subUrl = url.substring(index, url.length());
            if (subUrl.contains("&")) {
                subUrl = subUrl.substring(parameterName.length() + 1, subUrl.indexOf("&"));
            } else {
                subUrl = subUrl.substring(parameterName.length() + 1, subUrl.length());
            }
            res = subUrl;
        }
        return res;
    }

    public static boolean isSystemTable(String tableName) {
        // A name counts as a system table when it appears in either of the two name lists.
        return PlatformInfo.contains(VaultConstants.sysObjectNames, tableName, true) || PlatformInfo.contains(VaultConstants.vaultObjectNames, tableName, true);
    }

    public static boolean isWorkflowTable(String tableName) {
        return PlatformInfo.equalsText(tableName, "WorkflowItemInstances") ||
                PlatformInfo.equalsText(tableName, "WorkflowTaskItemInstances") ||
                PlatformInfo.equalsText(tableName, "WorkflowInstances") ||
                PlatformInfo.equalsText(tableName, "WorkflowTaskInstances");
    }

    /**
     * Only ObjectIdField entries whose expression is a literal are included, keyed by the column's
     * "other:internalname" property. Keys and values are URL-encoded, and pairs are joined with
     * '&'. With no such entries the stream is empty.
     */
    public static InputStream buildFormBody(RowList<ObjectRecord> sets, ResultSetMetadata metadata) throws SqlException {
        StringBuilder formBuffer = new StringBuilder();
        boolean first = true;

        for (ObjectRecord s : sets) {
            if (s instanceof ObjectIdField) {

                Expression expr = s.getExpression();
                if ( expr == null || expr.isLiteral() == false)
                    continue;

                ColumnInfo fd = metadata.getColumn(s.getName());
                String value = expr.getValue().getString("");

                // Type 16 values are lowercased; for example, "TRUE" is sent as "true".
                if (fd.getDataType() == 16) {
                    value = value.toLowerCase();
                }

                if (!first) {
                    formBuffer.append("&");
                }
                formBuffer.append(PlatformInfo.urlEncode(fd.getProperty("other:internalname")));
                formBuffer.append("=");
                formBuffer.append(PlatformInfo.urlEncode(value));
                first = false;
            }
        }

        final byte[] srcBytes = PlatformInfo.getBytes(formBuffer.toString());
        return new ByteArrayInputStream(srcBytes);
    }

    public static String resolveApiVersion(String apiVersion) throws SqlException {

        // A given version wins unless it is empty or the literal text "null"; otherwise it is
        // looked up in the driver rows.
        if (!PlatformInfo.isEmpty(apiVersion) && !PlatformInfo.equalsText(apiVersion, "null")) {
            return apiVersion;
        }
        String key = "APIVersion";
        ResultIterator iter = Drivers.find("jdbc");
        while (iter != null && iter.hasNext()) {
            // The row whose column 0 is "APIVersion" supplies the version from column 3.
            if (PlatformInfo.equalsText(iter.getValue(0), key)) {
                apiVersion = iter.getValue(3);
                break;
            }
        }
        if (!PlatformInfo.isEmpty(apiVersion) && !PlatformInfo.equalsText(apiVersion, "null")) {
            return apiVersion;
        }
        throw Exceptions.create(327683, "Could not determine API version.");
    }

    /**
     * For example, "1_2_3" gives {"1", "2", "3"}; "1_2", or any part that is not numeric, throws.
     */
    public static String[] parseVersionId(String versionIdAsString) throws SqlException {

        String[] id = PlatformInfo.split(versionIdAsString,"_");

        if  (id.length != 3 ||
                PlatformInfo.isNumeric( id[0] ) == false ||
                PlatformInfo.isNumeric( id[1] ) == false ||
                PlatformInfo.isNumeric( id[2] ) == false )
        {
            throw Exceptions.create( new ErrorInfo.Builder()
                    .code(393220)
                    .category(ErrorCategory.SQL)
                    .message("A row with this version_id does not exist")
                    .build());
        }
        return id;
    }

    /**
     * Never returns normally, so a caller can write throw rethrowAsSqlException(ex). The token
     * type of an ApiException chooses the error: Literal is wrapped unchanged, Span and Identifier
     * get HTTP-category codes, and anything else is wrapped plainly.
     */
    public static SqlException rethrowAsSqlException(Exception ex) throws SqlException {

        if (ex instanceof ApiException) {

            final Token token = ((ApiException) ex).getToken();

            if (token instanceof Token.Literal) {
                throw Exceptions.wrap(ex);
            }

            if (token instanceof Token.Span) {
                throw Exceptions.wrap(ex, new ErrorInfo.Builder().category(ErrorCategory.HTTP)
                            .code(262146).build());
            }

            if (token instanceof Token.Identifier) {
                throw Exceptions.wrap(ex, new ErrorInfo.Builder().code(262147).
                        category(ErrorCategory.HTTP).build());
            }

            throw Exceptions.wrap(ex);
        }

        throw Exceptions.wrap(ex);
    }
}
