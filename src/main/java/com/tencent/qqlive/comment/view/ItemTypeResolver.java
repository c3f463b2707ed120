/*
 * Static hook that maps a CommentRow to a view type through one installed Resolver; resolveType
 * throws NullPointerException until setResolver has been called.
 */
package com.tencent.qqlive.comment.view;

import com.tencent.qqlive.comment.model.CommentRow;

public class ItemTypeResolver {

    public static interface Resolver {
        int resolve(CommentRow commentRow);
    }

    private static Resolver resolver;

    public static void setResolver(Resolver resolver) {
        ItemTypeResolver.resolver = resolver;
    }

    public static int resolveType(CommentRow item) {
        return resolver.resolve(item);
    }
}
