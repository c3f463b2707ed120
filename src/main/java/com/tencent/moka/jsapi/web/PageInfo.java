/*
 * Holds a page's url and title, both starting empty; EMPTY is one shared instance.
 */
package com.tencent.moka.jsapi.web;

public class PageInfo {

    /** 空页面信息 */
    public static final PageInfo EMPTY = new PageInfo();

    /** url */
    public String url = "";

    /** 标题 */
    public String title = "";

}
