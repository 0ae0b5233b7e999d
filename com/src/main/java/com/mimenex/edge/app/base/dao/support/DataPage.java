package com.mimenex.edge.app.base.dao.support;

import java.util.List;

/**
 * One page of a query's result, with its page number (from 1), page size and the total count.
 */
public class DataPage<T> {

    private List<T> data;
    private int pageNo;
    private int pageSize;
    private int totalCount;

    public DataPage(List<T> data, int pageNo, int pageSize, int totalCount) {
        this.data = data;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.totalCount = totalCount;
    }

    public List<T> getData() {
        return data;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
