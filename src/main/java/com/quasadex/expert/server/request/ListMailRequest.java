/*
 * Holds mail-listing query parameters in fields and renders them into a URL query string through
 * BasicUrlParam.
 */
package com.quasadex.expert.server.request;

public class ListMailRequest implements UrlParam {
    /**
     * Defaults: page 0, pageSize 10, fid 0, no search, and both flags false.
     */
    private int page = 0;
    private int pageSize = 10;
    private String search = null;
    private int fid = 0;
    private boolean checkMail;
    /**
     * 是否筛选未读邮件
     */
    private boolean unread;
    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isCheckMail() {
        return checkMail;
    }

    public void setCheckMail(boolean checkMail) {
        this.checkMail = checkMail;
    }

    /**
     * Every field except search is always emitted, and a null search is left out entirely. With
     * all defaults the query holds page=0, pageSize=10, fid=0, checkMail=false and unread=false,
     * in hash-map order; nothing here checks page or pageSize ranges.
     */
    public String getParam() {
        BasicUrlParam p = new BasicUrlParam();
        p.addParam("page", page);
        p.addParam("pageSize", pageSize);
        if (search != null) {
            p.addParam("search", search);
        }
        p.addParam("fid", fid);
        p.addParam("checkMail", checkMail);
        p.addParam("unread", unread);
        return p.getParam();
    }
}
