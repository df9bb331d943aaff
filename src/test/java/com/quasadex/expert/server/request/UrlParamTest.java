/*
 * Checks query building. BasicUrlParam gives an empty string with no params and a form-encoded
 * query led by a question mark otherwise. ListMailRequest leaves search out until it is set and
 * always includes pageSize 10.
 */
package com.quasadex.expert.server.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlParamTest {

    @Test
    public void encodesValuesBehindAQuestionMark() {
        BasicUrlParam param = new BasicUrlParam();
        assertEquals("", param.getParam());
        param.addParam("a", 1);
        param.addParam("b", "x y");
        String query = param.getParam();
        // The params may come out in either order, so both orders are accepted.
        assertTrue(query, query.equals("?a=1&b=x+y") || query.equals("?b=x+y&a=1"));
    }

    @Test
    public void listMailRequestSendsSearchOnlyWhenSet() {
        ListMailRequest request = new ListMailRequest();
        assertTrue(!request.getParam().contains("search"));
        request.setSearch("合同 2");
        request.setUnread(true);
        String query = request.getParam();
        assertTrue(query, query.startsWith("?") && query.contains("search=%E5%90%88%E5%90%8C+2") && query.contains("unread=true")
                && query.contains("pageSize=10"));
    }
}
