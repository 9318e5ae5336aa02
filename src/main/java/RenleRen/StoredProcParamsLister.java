package RenleRen;

import java.util.ArrayList;

public class StoredProcParamsLister extends DbMetaCache implements OperationInterface
{
    public String getDescription()
    {
        return "<rsb:info desc='Lists the parameters for specified stored procedure in the HPCC Service.'></rsb:info>";
    }

    public void execute(RequestContext context) throws DataException
    {
        // Stored procedures are matched case-insensitively against the aliases of every query set,
        // so one name can add rows from several sets.
        String inputSp = extractSpName(context.getInput("sp"));
        String res = sendSoapRequest(context, "GetDBMetaData", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns=\"urn:hpccsystems:ws:ws_sql\">\n"
                + " <soap:Body>\n"
                + "  <GetDBMetaDataRequest>\n"
                + "   <IncludeStoredProcedures>1</IncludeStoredProcedures>\n" + "  </GetDBMetaDataRequest>\n"
                + " </soap:Body>\n" + "</soap:Envelope>");
        XmlPathReader reader = new XmlPathReader(context);
        reader.setPaths(null, "/Envelope/Body/GetDBMetaDataResponse/QuerySets/QuerySet", true);
        reader.parse(res);
        ArrayList querySets = reader.getResults();
        if (querySets == null || querySets.size() == 0)
            return;
        for (int i = 0; i < querySets.size(); i++)
        {
            // for each QuerySet, get aliases
            String aliasXPath = "querysetaliases_querysetalias_name";
            boolean go = true;
            int aliasIdx = 0;
            ColumnInfo qs = (ColumnInfo) querySets.get(i);
            do
            {
                // for alias in aliases of querySet
                String sp = qs.get(aliasXPath);
                if (!StringUtils.isNullOrEmpty(sp))
                {
                    if (inputSp.equalsIgnoreCase(sp))
                    {
                        addParameters(context, qs, aliasIdx);
                    }
                    aliasXPath = "querysetaliases_querysetalias_" + (++aliasIdx) + "_name";
                }
                else
                    go = false;
            }
            while (go);
        }
    }

    private void addParameters(RequestContext context, ColumnInfo qs, int queryIdx) throws DataException
    {
        String outParamPath = "";
        String inParamPath = "";
        String shortName = "";// parameter name
        // The alias index picks the matching query entry, using the same rule of no index for the
        // first entry.
        if (queryIdx == 0)
        {
            outParamPath = "querysetqueries_querysetquery_signature_resultsets_resultset_outparams_outparam_";
            inParamPath = "querysetqueries_querysetquery_signature_inparams_inparam_";
        }
        else
        {
            outParamPath = "querysetqueries_querysetquery_" + queryIdx
                    + "_signature_resultsets_resultset_outparams_outparam_";
            inParamPath = "querysetqueries_querysetquery_" + queryIdx + "_signature_inparams_inparam_";
        }
        String type = "";
        // The wildcard counts only indexed names, so the loop uses <= to also cover the unindexed
        // first entry. Output parameters come first, then input parameters.
        int count = qs.getValues(outParamPath + "*_name").length;
        for (int idx = 0; idx <= count; idx++)
        {
            if (idx == 0)
            {
                shortName = qs.get(outParamPath + "name");
                type = qs.get(outParamPath + "type");
            }
            else
            {
                shortName = qs.get(outParamPath + idx + "_name");
                type = qs.get(outParamPath + idx + "_type");
            }
            // No unindexed first entry: the query has no such parameters.
            if (StringUtils.isNullOrEmpty(shortName))
                break;
            context.setOutput("parameterName", shortName);
            String javaType = toJavaType(type);
            context.setOutput("sptype", javaType);
            context.setOutput("spdirection", "OUT");
            context.pushOutput();
        }

        count = qs.getValues(inParamPath + "*_name").length;
        for (int idx = 0; idx <= count; idx++)
        {
            if (idx == 0)
            {
                shortName = qs.get(inParamPath + "name");
                type = qs.get(inParamPath + "type");
            }
            else
            {
                shortName = qs.get(inParamPath + idx + "_name");
                type = qs.get(inParamPath + idx + "_type");
            }
            // No unindexed first entry: the query has no such parameters.
            if (StringUtils.isNullOrEmpty(shortName))
                break;
            context.setOutput("parameterName", shortName);
            String javaType = toJavaType(type);
            context.setOutput("sptype", javaType);
            context.setOutput("spdirection", "IN");
            context.pushOutput();
        }

    }
}
