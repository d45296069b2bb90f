/*
 * Holds a log configuration read from JSON: a domain, two entry strings, a log level and an
 * interval. Before anything is set, entry and dentry are empty strings, logLevel and interval are
 * 0, and domain is null.
 */
package com.es.admax.e;

import com.es.admax.JSONProperty;

public class DevLogResponse {

    @JSONProperty("domain")
    private String domain;
    @JSONProperty("entry")
    private String entry = "";
    @JSONProperty("dentry")
    private String dentry = "";
    @JSONProperty("logLevel")
    private Integer logLevel = 0;
    @JSONProperty("interval")
    private int interval;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getEntry() {
        return entry;
    }

    public String getDentry() {
        return dentry;
    }

    public void setEntry(String entry) {
        this.entry = entry;
    }

    public void setDentry(String dentry) {
        this.dentry = dentry;
    }

    public Integer getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(Integer logLevel) {
        this.logLevel = logLevel;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }
}
