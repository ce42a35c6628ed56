/*
 * Copies a company's financial profile out of a JSON object into string fields, plus an array of
 * executives built from a nested list. Every key is read in its own try block, so a missing or
 * unreadable key leaves only that field null, prints a stack trace and lets the other reads go on.
 * The class has no setters, so its values are fixed once the constructor returns.
 */
package com.cynovan.cnnmoney.data.json.markets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketStockFinancials {
    private String reportingDate;

    private String sector;

    private String industry;

    private String epsForecaseQtr;

    private String annualRevenuePrevYr;

    private String annualProfitPrevYr;

    private String netProfitMargin;

    private String corporateHeadquarters;

    private Executive[] execs;

    /**
     * The reads do not depend on one another, so their order has no effect on the result. The
     * caller gets no signal of which keys failed other than a getter returning null.
     */
    public MarketStockFinancials(JSONObject j) {
        try {
            reportingDate = j.getString("reportingDate");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            epsForecaseQtr = j.getString("epsForecaseQtr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            annualRevenuePrevYr = j.getString("annualRevenuePrevYr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            annualProfitPrevYr = j.getString("annualProfitPrevYr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            netProfitMargin = j.getString("netProfitMargin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            sector = j.getString("sector");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            industry = j.getString("industry");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            corporateHeadquarters = j.getString("corporateHeadquarters");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The list sits two levels down, at executives.executive. If either level is missing,
            // execs stays null rather than becoming an empty array. If an element is not an
            // object, the loop stops there, and the slots after it, already allocated, remain
            // null.
            JSONArray eA = j.getJSONObject("executives").getJSONArray("executive");
            execs = new Executive[eA.length()];
            for (int i = 0; i < eA.length(); i++) {
                execs[i] = new Executive(eA.getJSONObject(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public String getReportingDate() {
        return reportingDate;
    }

    public String getEpsForecaseQtr() {
        return epsForecaseQtr;
    }

    public String getAnnualRevenuePrevYr() {
        return annualRevenuePrevYr;
    }

    public String getAnnualProfitPrevYr() {
        return annualProfitPrevYr;
    }

    public String getNetProfitMargin() {
        return netProfitMargin;
    }

    public String getSector() {
        return sector;
    }

    public String getIndustry() {
        return industry;
    }

    public String getCorporateHeadquarters() {
        return corporateHeadquarters;
    }

    public Executive[] getExecs() {
        return execs;
    }

    /**
     * Executive is a non-static inner class, so each instance keeps a reference to its enclosing
     * MarketStockFinancials and can only be created through an instance of it.
     */
    public class Executive {
        private String title;// "title": "CEO &amp; President",
        private String name;

        public Executive(JSONObject j) {
            try {
                title = j.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                name = j.getString("name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public String getTitle() {
            return title;
        }

        public String getName() {
            return name;
        }

    }
}
