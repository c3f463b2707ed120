/*
 * Resolves a comment row's view type by using row.getIndex() as a position in a six-entry table.
 * Each entry maps to its own position, so indexes 0 to 5 return themselves, while null rows and
 * indexes at or beyond 6 return -1.
 */
package com.tencent.moka.component.comment;

import com.tencent.qqlive.comment.model.CommentRow;
import com.tencent.qqlive.comment.view.ItemTypeResolver;

import java.util.Arrays;

class CommentViewTypeMapper implements ItemTypeResolver.Resolver {
    final static int HEADER = 0;
    final static int BODY = 1;
    final static int COMMENT_FEED = 2;
    final static int COMMENT_REPLY = 3;
    final static int MORE_ENTRANCE = 4;
    final static int FOOTER = 5;

    private int[] viewTypes;

    @Override
    public int resolve(CommentRow row) {
        if (row != null) {
            int index = row.getIndex();
            if (index < viewTypes.length) {
                // For example, index 4 returns MORE_ENTRANCE, while index 6 fails the bound check
                // and falls through to -1.
                return viewTypes[index];
            }
        }
        return unknownType;
    }

    public static CommentViewTypeMapper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * An instance field initialiser is assigned before the constructor body runs, even though it
     * appears after the constructor's call site in the class, so Arrays.fill below sees -1.
     */
    private final int unknownType = -1;

    private CommentViewTypeMapper() {
        int typeCount = 6;
        viewTypes = new int[typeCount];
        // Filling first means any slot not assigned below resolves to -1.
        Arrays.fill(viewTypes, unknownType);
        viewTypes[HEADER] = HEADER;
        viewTypes[BODY] = BODY;
        viewTypes[COMMENT_FEED] = COMMENT_FEED;
        viewTypes[COMMENT_REPLY] = COMMENT_REPLY;
        viewTypes[MORE_ENTRANCE] = MORE_ENTRANCE;
        viewTypes[FOOTER] = FOOTER;
    }

    private static class InstanceHolder {
        private static CommentViewTypeMapper instance = new CommentViewTypeMapper();
    }
}
