/*
 * Sends HTTP requests to a REST server whose base URL is read once from the BcofContext property
 * "restTemplate.server.url", building paths as base/controller/method plus path segments or query
 * parameters. The static block sets up a shared RestTemplate, with CustomResponseErrorHandler and
 * a UTF-8 string converter, and a lenient ObjectMapper. getOne, getList, delete(enum…), get, post,
 * put and delete(path…) use that shared template, while mod, modList and del each create a plain
 * RestTemplate per call. The enum-based methods attach a "token" header from TokenConfig on every
 * request; the path-based get, post, put and delete take a full URL and send no token.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.client;

import com.ai.bmg.bcof.cmpt.wf.rest.config.TokenConfig;
import com.ai.bmg.bcof.cmpt.wf.rest.exception.CustomException;
import com.ai.bmg.bcof.cmpt.wf.rest.exception.CustomResponseErrorHandler;
import com.ai.bmg.bcof.engine.context.BcofContext;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.ParameterizedTypeReference;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class RestTemplateClient {
    /**
     * Chinese log messages, as used by the methods below, pass through this logger.
     */
    private static final Logger log = LoggerFactory.getLogger(RestTemplateClient.class);

    private static RestTemplate restTemplate;

    /**
     * Read only once at class load; if the property is absent, Java string concatenation turns the
     * null into the text "null", so URLs would start with "null/".
     */
    private static String baseUrl;

    /**
     * Configured to accept unquoted field names and single quotes when parsing; here it serialises
     * post bodies and converts getList results into the requested element class.
     */
    private static ObjectMapper mapper;

    static {
        // The returned token is discarded, so this line only makes TokenConfig run once before the
        // rest of the setup; every request later calls getMyToken again for its header.
        TokenConfig.getInstance().getMyToken();

        restTemplate = new RestTemplate();
        restTemplate.setErrorHandler(new CustomResponseErrorHandler());
        // Inserting at index 0 puts this converter ahead of the template's default converters, so
        // String bodies are handled as UTF-8 by it first.
        restTemplate.getMessageConverters().add(0,new StringHttpMessageConverter(Charset.forName("UTF-8")));
        baseUrl = BcofContext.ContextFactory.getContext().getProperty("restTemplate.server.url");
        mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        mapper.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
    }

    public static String mod(BmgControllerEnum controllerEnum, String methodName, Object obj)throws Exception{
        String url = baseUrl + "/"+controllerEnum.toString()+"/"+methodName;
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token", TokenConfig.getInstance().getMyToken());

        RequestEntity request = null;
        // With a null obj the POST is still sent, with the JSON content type header but no body.
        if (null != obj) {
            request = new RequestEntity(obj,headers,HttpMethod.POST,new URI(url));
        } else {
            request = new RequestEntity(headers,HttpMethod.POST,new URI(url));
        }
        // A new template is built on each call, so it lacks the custom error handler and UTF-8
        // converter set up in the static block; Spring's default handler throws on 4xx and 5xx
        // responses.
        RestTemplate rest = new RestTemplate();
        ResponseEntity<String> resp = rest.exchange(request, new ParameterizedTypeReference<String>() {
        });
        // Only status 200 returns the body; any other status that arrives without an exception,
        // such as 201 or 204, yields null.
        if (resp.getStatusCode() == HttpStatus.OK) {
            return resp.getBody();
        } else {
            return null;
        }

    }
    /**
     * Same flow as mod, but the body is the list itself, serialised as a JSON array.
     */
    public static String modList(BmgControllerEnum controllerEnum, String methodName, List<?> list)throws Exception{
        String url = baseUrl + "/"+controllerEnum.toString()+"/"+methodName;
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.add("token", TokenConfig.getInstance().getMyToken());

        RequestEntity request = null;
        if (null != list) {
            request = new RequestEntity(list,headers,HttpMethod.POST,new URI(url));
        } else {
            request = new RequestEntity(headers,HttpMethod.POST,new URI(url));
        }
        RestTemplate rest = new RestTemplate();
        ResponseEntity<String> resp = rest.exchange(request, new ParameterizedTypeReference<String>() {
        });
        // The status goes to standard output rather than to the class logger.
        System.out.println("resp status:"+resp.getStatusCode());
        if (resp.getStatusCode() == HttpStatus.OK) {
            return resp.getBody();
        } else {
            return null;
        }
    }

    /**
     * Each extra argument becomes one path segment, in argument order: params (5, "a") turn
     * ".../user/remove" into ".../user/remove/5/a".
     */
    public static boolean del(BmgControllerEnum controllerEnum, String methodName, Object... param) {
        String url = baseUrl+"/"+controllerEnum.toString()+"/"+methodName;

        // Null or empty varargs leave the URL unchanged; a null element is appended as the text
        // "null".
        if (param != null && param.length > 0) {
            for (Object par: param) {
                url += "/" + par;
            }
        }

        HttpHeaders headers = new HttpHeaders();
        headers.add("token", TokenConfig.getInstance().getMyToken());
        HttpEntity<String> entity = new HttpEntity<String>(null, headers);
        RestTemplate restTemplate = new RestTemplate();
        // The response body is read as a Boolean and returned as is, through this call's own
        // default-configured template.
        ResponseEntity<Boolean> resultEntity = restTemplate.exchange(url, HttpMethod.DELETE, entity, Boolean.class);
        return resultEntity.getBody();
    }

    /**
     * 删除对象
     * @param controllerEnum 控制层的枚举类
     * @param methodName 方法名称
     * @param param 自己不定参数，按照删除多个的顺序书写
     */
    public static String delete (BmgControllerEnum controllerEnum, String methodName, Object... param) {
        // Path segments are built exactly as in del.
        String url = baseUrl+"/"+controllerEnum.toString()+"/"+methodName;

        if (param != null && param.length > 0) {
            for (Object par: param) {
                url += "/" + par;
            }
        }
        try {
            HttpHeaders headers = new HttpHeaders();
            headers.add("token", TokenConfig.getInstance().getMyToken());
            HttpEntity<String> entity = new HttpEntity<String>(null, headers);
            // Uses the shared template with the custom error handler; the response body is ignored
            // and "ok" is returned whenever the exchange finishes without throwing.
            restTemplate.exchange(url, HttpMethod.DELETE, entity, String.class);
            return "ok";
        } catch (CustomException e) {
            log.error("springboot删除方法出现异常", e);
            // On CustomException the logged error's body replaces "ok" as the return value, so
            // callers compare the string to tell success from failure.
            return e.getBody();
        }
    }

    /**
     * 根据查询参数查询单个对象
     */
    public static <T> T getOne(BmgControllerEnum controllerEnum, String methodName, Map<String, Object> param, Class tClass) throws Exception{
        String url = baseUrl+"/"+controllerEnum.toString()+"/"+methodName;
        // Null or empty maps leave the URL without a query string.
        if(MapUtils.isNotEmpty(param)){
            UriComponentsBuilder builder = null;
            for (String key: param.keySet()) {
                if (null == builder) {
                    // The builder is created from the first key and reused for the rest: {id=1,
                    // name=a} gives "?id=1&name=a", in the map's iteration order.
                    builder = UriComponentsBuilder.fromUriString(url).queryParam(key, param.get(key));
                } else {
                    builder.queryParam(key, param.get(key));
                }
            }
            url = builder.build().toUriString();
        }
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", TokenConfig.getInstance().getMyToken());
        HttpEntity<String> entity = new HttpEntity<String>(null, headers);

        // tClass is a raw Class, so the response converters decode the body straight into it and
        // the result is cast unchecked to T.
        ResponseEntity<T> resultEntity = restTemplate.exchange(url, HttpMethod.GET, entity, tClass);

        return resultEntity.getBody();
    }

    public static <T> List<T> getList(BmgControllerEnum controllerEnum, String methodName, Map<String, Object> param, Class tClass) throws Exception{
        String url = baseUrl+"/"+controllerEnum.toString()+"/"+methodName;
        if(MapUtils.isNotEmpty(param)){
            UriComponentsBuilder builder = null;
            for (String key: param.keySet()) {
                Object val = param.get(key);
                // List values are joined with commas: [1, 2, 3] builds ",1,2,3" and substring(1)
                // drops the leading comma to send "1,2,3".
                if (val instanceof List) {
                    List valList = (List) val;
                    if (CollectionUtils.isEmpty(valList)) {
                        // An empty list value ends the whole call with null before any request is
                        // sent.
                        return null;
                    }
                    StringBuilder joinVal = new StringBuilder();
                    for (Object listVal: valList) {
                        joinVal.append(",").append(String.valueOf(listVal));
                    }
                    if (null == builder) {
                        builder = UriComponentsBuilder.fromUriString(url).queryParam(key, joinVal.substring(1));
                    } else {
                        builder.queryParam(key, joinVal.substring(1));
                    }
                } else {
                    if (null == builder) {
                        builder = UriComponentsBuilder.fromUriString(url).queryParam(key, param.get(key));
                    } else {
                        builder.queryParam(key, param.get(key));
                    }
                }

            }

            url = builder.build().toUriString();
        }
        HttpHeaders headers = new HttpHeaders();
        headers.add("token", TokenConfig.getInstance().getMyToken());
        HttpEntity<String> entity = new HttpEntity<String>(null, headers);

        // The body is first read as a plain List, whose JSON objects arrive as maps.
        ResponseEntity<List> resultEntity = restTemplate.exchange(url, HttpMethod.GET, entity, List.class);
        List<Map> mapList = resultEntity.getBody();
        List<T> list = new ArrayList<>();
        // A null or empty body returns an empty ArrayList, unlike the null returned above for an
        // empty list parameter.
        if (null != mapList && mapList.size() > 0) {
            // convertValue maps each element to tClass by property name through the lenient
            // mapper.
            list = mapper.convertValue(mapList, TypeFactory.defaultInstance().constructCollectionType(ArrayList.class, tClass));
        }
        return list;
    }


    /**
     * 发送get请求
     * @param path 请求路径
     * @param params 请求参数
     */
    public static Object get(String path,Map<String,Object> params)throws Exception{
        log.info("请求路径为"+path);
        // StringUtils.isEmpty rejects both null and "" before any URL handling.
        if(StringUtils.isEmpty(path)){
            log.error("RESTFUL 请求路径不可为空");
            throw new Exception("RESTFUL 请求路径不可为空");
        }
        if(MapUtils.isNotEmpty(params)){
            UriComponentsBuilder builder = null;
            for (String key: params.keySet()) {
                if (null == builder) {
                    builder = UriComponentsBuilder.fromUriString(path).queryParam(key, params.get(key));
                } else {
                    builder.queryParam(key, params.get(key));
                }
            }
            // Query parameters are added exactly as in getOne.
            path = builder.build().toUriString();
        }
        // No token header is sent; the shared template's converters decide the returned object's
        // type.
        return restTemplate.getForObject(path,Object.class);
    }

    public static Object post(String path,Map<String,Object> params) throws Exception{
        if(StringUtils.isEmpty(path)){
            log.error("RESTFUL 请求路径不可为空");
            throw new Exception("RESTFUL 请求路径不可为空");
        }

        // The whole map is written as one JSON object; a null map is written as the JSON literal
        // null.
        String json = mapper.writeValueAsString(params);
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<String> request = new HttpEntity<String>(json, headers);

        ResponseEntity<String> resultEntity = restTemplate.postForEntity(path,request, String.class);
        // Only status 200 returns the body string; any other status that reaches here throws an
        // Exception carrying the status and the original body.
        if(resultEntity.getStatusCode()==HttpStatus.OK) {
            return resultEntity.getBody();
        }else {
            log.error("RESTFUL请求执行失败");
            throw new Exception("RESTFUL请求执行失败，错误代码为:"+resultEntity.getStatusCode()+"原返回信息为：\n"+resultEntity.getBody());
        }
    }

    /**
     * 更新一个资源
     * PUT /customer/121 ：更新customer-id为121的customer资源
     */
    public static Object put(String path,Map<String,Object> params) throws Exception{
        if(StringUtils.isEmpty(path)){
            log.error("RESTFUL 请求路径不可为空");
            throw new Exception("RESTFUL 请求路径不可为空");
        }
        try {
            // The map is sent as the PUT body; true is returned whenever no exception occurs.
            restTemplate.put(path, params);
            return  true;
        }catch(RestClientException e){
            log.error("RESTFUL 请求路径不可为空",e);
            // The RestClientException is logged, with the same empty-path message as above, and
            // rethrown unchanged.
            throw e;
        }
    }

    /**
     * 删除的资源
     * DELETE /customer/121 ：删除customer-id为121的customer资源
     */
    public static Object delete(String path,Map<String,Object> params) throws Exception{
        if(StringUtils.isEmpty(path)){
            log.error("RESTFUL 请求路径不可为空");
            throw new Exception("RESTFUL 请求路径不可为空");
        }
        if(MapUtils.isNotEmpty(params)){
            for (Object o : params.values()) {
                // Only the map's values are used, appended as path segments in iteration order;
                // keys are ignored, and a null value throws NullPointerException from toString().
                path = path+"/"+o.toString();
            }

        }
        try {
            restTemplate.delete(path);
            // Returns true whenever the DELETE completes without throwing; the server's response
            // body is not read.
            return true;
        }catch(RestClientException e){
            log.error("RESTFUL 请求路径不可为空",e);
            throw e;
        }
    }
}
