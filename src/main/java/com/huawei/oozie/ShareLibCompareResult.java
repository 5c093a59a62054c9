/*
 * Collects the outcome of comparing share lib jar files in three string lists: jars not found on
 * HDFS, jars that mismatch, and extra jars on HDFS. Callers fill the lists through the add
 * methods. They then read a pass/fail verdict from getResult and render the same three lists as
 * JSON, as a debug string or as a banner-formatted report.
 */
package com.huawei.oozie;

import java.util.List;

import org.json.simple.JSONObject;

public class ShareLibCompareResult {

    private List<String> notFoundShareLib;
    private List<String> mismatchShareLib;
    private List<String> extraHdfsShareLib;

    /**
     * Stores the three lists by reference, so the add methods and getters act on the caller's own
     * list objects. Each list must be non-null, and the add methods also need it to be modifiable,
     * because every method here uses the lists directly.
     */
    public ShareLibCompareResult(List<String> notFoundShareLib, List<String> mismatchShareLib,
                                 List<String> extraHdfsShareLib) {
        this.notFoundShareLib = notFoundShareLib;
        this.mismatchShareLib = mismatchShareLib;
        this.extraHdfsShareLib = extraHdfsShareLib;
    }

    public void addNotFoundShareLib(String shareLibPath) {
        notFoundShareLib.add(shareLibPath);
    }

    public void addMismatchShareLib(String shareLibPath) {
        mismatchShareLib.add(shareLibPath);
    }

    public void addExtraHdfsShareLib(String shareLibPath) {
        extraHdfsShareLib.add(shareLibPath);
    }

    public List<String> getNotFoundShareLib() {
        return notFoundShareLib;
    }

    public List<String> getMismatchShareLib() {
        return mismatchShareLib;
    }

    public List<String> getExtraHdfsShareLib() {
        return extraHdfsShareLib;
    }

    /**
     * Only mismatches decide the verdict: a result with two not-found jars and five extra jars but
     * an empty mismatch list still returns true.
     */
    public boolean getResult() {
        return (mismatchShareLib.size() == 0);
    }

    /**
     * The lists are put in as values, so json-simple writes each one as a JSON array of strings
     * under its field name.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("notFoundShareLib", notFoundShareLib);
        json.put("mismatchShareLib", mismatchShareLib);
        json.put("extraHdfsShareLib", extraHdfsShareLib);
        return json;
    }

    @Override
    public String toString() {
        return "ShareLibCompareResult{" +
                "notFoundShareLib=" + notFoundShareLib +
                ", mismatchShareLib=" + mismatchShareLib +
                ", extraHdfsShareLib=" + extraHdfsShareLib +
                '}';
    }

    public String toMessage() {
        StringBuilder sb = new StringBuilder("ShareLibCompareResult: \n" +
                "##########################################################################\n" +
                "###################### Share Lib Check Result ############################\n" +
                "##########################################################################\n");

        // Each of the three sections prints either one line per entry under a heading or a single
        // summary line when the list is empty, and rows of hash characters separate the sections;
        // the last separator has no trailing newline.
        if (notFoundShareLib.size() > 0) {
            sb.append(">>> Share Lib jar file(s) not found on hdfs:\n");
            for (String notFoundJarFile : notFoundShareLib) {
                sb.append(notFoundJarFile);
                sb.append("\n");
            }
        } else {
            sb.append("All Share Lib jar file(s) found on hdfs.\n");
        }
        sb.append("##############################################################################################\n");
        if (mismatchShareLib.size() > 0) {
            sb.append(">>> Share Lib jar file(s) mismatch on hdfs:\n");
            for (String mismatchJarFile : mismatchShareLib) {
                sb.append(mismatchJarFile);
                sb.append("\n");
            }
        } else {
            sb.append("All Share Lib jar file(s) on hdfs match.\n");
        }
        sb.append("##############################################################################################\n");
        if (extraHdfsShareLib.size() > 0) {
            sb.append(">>> Extra Share Lib jar file(s) found on hdfs:\n");
            for (String extraJarFile : extraHdfsShareLib) {
                sb.append(extraJarFile);
                sb.append("\n");
            }
        } else {
            sb.append("No extra Share Lib jar file(s) found on hdfs.\n");
        }
        sb.append("##############################################################################################");
        return sb.toString();
    }
}
