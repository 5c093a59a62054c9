/*
 * Checks that ShareLibCompareResult sorts jar paths into three groups: not found on hdfs,
 * mismatched, and extra on hdfs. It also checks that it reports them both as a JSON object and as
 * sectioned text. getResult is false once each group holds a path, and true when all are empty.
 */
package com.huawei.oozie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

class ShareLibCompareResultTest {

    @Test
    void reportsEachListAsJsonAndText() throws Exception {
        // All three lists start empty; the add calls below put exactly one path into each group.
        final ShareLibCompareResult result =
                new ShareLibCompareResult(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());
        result.addNotFoundShareLib("lib/pig.jar");
        result.addMismatchShareLib("lib/hive.jar");
        result.addExtraHdfsShareLib("lib/old.jar");

        assertFalse(result.getResult());
        // The JSON goes through its text form and back, so the check covers serialisation;
        // json-simple parses arrays as JSONArray, an ArrayList, which equals List.of.
        final JSONObject json = (JSONObject) new JSONParser().parse(result.toJSON().toJSONString());
        assertEquals(List.of("lib/pig.jar"), json.get("notFoundShareLib"));
        assertEquals(List.of("lib/hive.jar"), json.get("mismatchShareLib"));
        assertEquals(List.of("lib/old.jar"), json.get("extraHdfsShareLib"));
        final String message = result.toMessage();
        // Each non-empty group prints a header line followed by one path per line.
        assertTrue(message.contains(">>> Share Lib jar file(s) not found on hdfs:\nlib/pig.jar\n"), message);
        assertTrue(message.contains(">>> Share Lib jar file(s) mismatch on hdfs:\nlib/hive.jar\n"), message);
        assertTrue(message.contains(">>> Extra Share Lib jar file(s) found on hdfs:\nlib/old.jar\n"), message);
    }

    @Test
    void passesWithoutMismatchAndSaysWhichListsAreEmpty() {
        final ShareLibCompareResult result =
                new ShareLibCompareResult(new ArrayList<>(), new ArrayList<>(), new ArrayList<>());

        // With nothing added, each group prints its one-line "none" form instead of a header.
        assertTrue(result.getResult());
        final String message = result.toMessage();
        assertTrue(message.contains("All Share Lib jar file(s) found on hdfs.\n"), message);
        assertTrue(message.contains("All Share Lib jar file(s) on hdfs match.\n"), message);
        assertTrue(message.contains("No extra Share Lib jar file(s) found on hdfs.\n"), message);
    }
}
