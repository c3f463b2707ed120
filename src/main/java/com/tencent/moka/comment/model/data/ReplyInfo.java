/*
 * Plain holder for reply text, hint, title and a count.
 */
package com.tencent.moka.comment.model.data;

public class ReplyInfo {
    public String text;
    public String hint;
    public String title;
    public int count;
}
