package ElteTo;

public class ApiVersionProbe extends RestRequestProcedure {

    // build the URL we need to use for testing the API connection + Version
    @Override
    public void buildUrl() throws SqlException {
        // The probe query fetches a single user row, which is enough to check both the connection
        // and the API version.
        url = this.baseUrl + "/api/v" +  QueryUtils.resolveApiVersion(parameters.get(
                "APIVersion")) +  "/query?q=SELECT+id+FROM+users+LIMIT+1";
    }
}
