/*
 * Calls every public method of RestTemplateClient against the server in bcof.properties (the stand-in
 * stubs/BmgServer.java on localhost:8080); see the README for the three commands.
 */
package example;

import com.ai.bmg.bcof.cmpt.wf.rest.client.BmgControllerEnum;
import com.ai.bmg.bcof.cmpt.wf.rest.client.RestTemplateClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Example {
    /**
     * Calls run in order against one shared server store, so later reads see earlier saves:
     * findList and findOne query records saved just above.
     */
    public static void main(String[] args) throws Exception {
        BmgControllerEnum wf = BmgControllerEnum.workflow;
        System.out.println("mod: " + RestTemplateClient.mod(wf, "save", rec("1", "张三")));
        System.out.println("modList: " + RestTemplateClient.modList(wf, "saveAll", Arrays.asList(rec("2", "李四"), rec("3", "王五"))));
        // The id filter holds a list, asking findList for records 1 and 3; because the method name
        // ends in List, the server answers every match rather than only the first.
        Map<String, Object> ids = Collections.<String, Object>singletonMap("id", Arrays.asList("1", "3"));
        System.out.println("getList: " + RestTemplateClient.getList(wf, "findList", ids, Map.class));
        Map<String, Object> name = Collections.<String, Object>singletonMap("name", "张三");
        System.out.println("getOne: " + RestTemplateClient.getOne(wf, "findOne", name, Map.class));
        // del and delete both target remove with id 2, so the second call reaches an id already
        // gone and the server answers 404 with its error text.
        System.out.println("del: " + RestTemplateClient.del(wf, "remove", "2"));
        System.out.println("delete again: " + RestTemplateClient.delete(wf, "remove", "2"));

        // The path-based methods take a full URL instead of a controller and method name; customer
        // becomes its own list in the server's store.
        String path = "http://localhost:8080/customer/";
        Map<String, Object> id = Collections.<String, Object>singletonMap("id", "121");
        System.out.println("post: " + RestTemplateClient.post(path + "save", rec("121", "Ann")));
        System.out.println("put: " + RestTemplateClient.put(path + "update", rec("121", "Ann Lee")));
        System.out.println("get: " + RestTemplateClient.get(path + "find", id));
        System.out.println("delete: " + RestTemplateClient.delete(path + "remove", id));
    }

    /**
     * Builds a mutable record with the id key the server uses to replace an earlier save of the
     * same record.
     */
    private static Map<String, Object> rec(String id, String name) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("name", name);
        return map;
    }
}
