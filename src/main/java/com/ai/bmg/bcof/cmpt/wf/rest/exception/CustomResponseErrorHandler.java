/*
 * Replaces Spring's default error reaction: when the default handler flags a 4xx or 5xx response,
 * the whole body is read as UTF-8 and thrown as a CustomException, so callers see the server's own
 * text.
 */
package com.ai.bmg.bcof.cmpt.wf.rest.exception;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.DefaultResponseErrorHandler;

/**
 * 4xx、5xx响应时抛出带响应体的CustomException
 */
public class CustomResponseErrorHandler extends DefaultResponseErrorHandler {
    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        throw new CustomException(StreamUtils.copyToString(response.getBody(), StandardCharsets.UTF_8));
    }
}
