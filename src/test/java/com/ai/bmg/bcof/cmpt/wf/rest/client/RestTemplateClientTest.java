/*
 * Exercises RestTemplateClient end to end against BmgServer, started once on port 18080, so every
 * test shares one in-memory store and uses distinct ids to stay independent. Controller-based
 * methods go through the workflow controller and the URL methods through the customer path. The
 * tests check round trips of non-ASCII values, typed list mapping, null for empty results, the
 * error body returned once a record is gone, and refusal of an empty path.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.client;

import static com.ai.bmg.bcof.cmpt.wf.rest.client.BmgControllerEnum.workflow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.BmgServer;

public class RestTemplateClientTest {
    /**
     * Base URL for the path-based methods; its port must match the one passed to the server.
     */
    private static final String PATH = "http://localhost:18080/customer/";

    /**
     * Element type passed to getList; its public fields match the stored JSON keys.
     */
    public static class Rec {
        public String id;
        public String name;
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class and never stopped, so all tests share its store.
        BmgServer.main(new String[]{"18080"});
    }

    private static Map<String, Object> rec(String id, String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        return map;
    }

    @Test
    public void modThenGetOneByNonAsciiName() throws Exception {
        // The name holds a space and non-ASCII characters, so the findOne query must survive UTF-8
        // encoding and the server's decoding for the match to succeed.
        assertTrue(RestTemplateClient.mod(workflow, "save", rec("m1", "张三 丰")).contains("张三 丰"));
        Map<String, Object> one = RestTemplateClient.getOne(workflow, "findOne",
                Collections.<String, Object>singletonMap("name", "张三 丰"), Map.class);
        assertEquals("m1", one.get("id"));
    }

    @Test
    public void modListThenGetListTyped() throws Exception {
        RestTemplateClient.modList(workflow, "saveAll", Arrays.asList(rec("l1", "a"), rec("l2", "b"), rec("l3", "c")));
        List<Rec> list = RestTemplateClient.getList(workflow, "findList",
                Collections.<String, Object>singletonMap("id", Arrays.asList("l1", "l3")), Rec.class);
        assertEquals(2, list.size());
        assertEquals("c", list.get(1).name);
        // An empty id list matches nothing; getList is expected to give null rather than an empty
        // list.
        assertNull(RestTemplateClient.getList(workflow, "findList",
                Collections.<String, Object>singletonMap("id", Collections.emptyList()), Rec.class));
    }

    @Test
    public void delAndDeleteGiveErrorBodyOnceGone() throws Exception {
        RestTemplateClient.modList(workflow, "saveAll", Arrays.asList(rec("d1", "a"), rec("d2", "b")));
        assertTrue(RestTemplateClient.del(workflow, "remove", "d1"));
        assertEquals("ok", RestTemplateClient.delete(workflow, "remove", "d2"));
        // d2 was removed just before, so the server answers 404 with this text, and delete is
        // expected to return it instead of throwing.
        assertEquals("no record with id [d2]", RestTemplateClient.delete(workflow, "remove", "d2"));
    }

    @Test
    public void verbsOnAPath() throws Exception {
        assertTrue(((String) RestTemplateClient.post(PATH + "save", rec("c1", "a"))).contains("\"c1\""));
        // The server echoes the body, yet put is expected to return Boolean true.
        assertEquals(true, RestTemplateClient.put(PATH + "update", rec("c1", "b c")));
        Map<String, Object> id = Collections.<String, Object>singletonMap("id", "c1");
        assertEquals("b c", ((Map) RestTemplateClient.get(PATH + "find", id)).get("name"));
        RestTemplateClient.delete(PATH + "remove", id);
        // After removal the find GET gets an empty body, which get is expected to turn into null.
        assertNull(RestTemplateClient.get(PATH + "find", id));
        // An empty path must be refused with this exact message; if no exception arises, the test
        // fails below.
        try {
            RestTemplateClient.get("", null);
        } catch (Exception e) {
            assertEquals("RESTFUL 请求路径不可为空", e.getMessage());
            return;
        }
        throw new AssertionError("empty path was not refused");
    }
}
