/*
 * Request payload pairing string paging parameters with an empty entity part.
 */
package com.dorrotec.suzhou.homepage;

public class RequestBody {
    public ParamBean param;
    public EntityBean entity;

    public RequestBody() {
        // Only param is created here, so entity stays null until assigned.
        this.param = new ParamBean();
    }

    public static class ParamBean {
        public String pageSize;
        public String pageNum;
    }

    public static class EntityBean {
    }
}
