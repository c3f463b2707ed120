/*
 * Lists message-center messages followed by a single tips row that offers "look more" or says
 * there are no more. refresh compares stored local and remote version strings to pick state 0
 * (they differ) or 1 (they match), reports it to the listener and asks MessageListModel for
 * messages in that state. onDataLoaded stores the page, copies the remote version to local after a
 * successful load, and tells the listener. Each message row shows the sender, the time, the text,
 * an optional quoted parent message that folds to three lines, and an optional feed cover.
 */
package com.tencent.moka.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.tencent.moka.R;
import com.tencent.moka.action.ActionManager;
import com.tencent.moka.base.MokaApplication;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.model.MessageListModel;
import com.tencent.moka.protocol.jce.MCMessageItem;
import com.tencent.moka.report.EventReporter;
import com.tencent.moka.utils.AppUIUtils;
import com.tencent.moka.utils.AppUtils;
import com.tencent.moka.utils.TimeTextFormatter;
import com.tencent.moka.view.recycler.BaseItemAdapter;
import com.tencent.qqlive.data.DataLoader;
import com.tencent.qqlive.data.DataPage;
import com.tencent.qqlive.imagelib.view.TXImageView;

import java.util.List;

/**
 * 消息中心适配器
 */
public class MessageCenterAdapter extends BaseItemAdapter implements DataLoader.LoadListener {

    /**
     * Put in front of a quoted parent message when that message was written by the logged-in user;
     * read once when the class loads.
     */
    private static final String messagePrefix = AppUtils.getStringSafe(R.string.my_message_prefix);

    /**
     * View type codes; rows in the data area use typeMessage and typeTips.
     */
    final int typeMessage = 0;
    final int typeHeader = 1;
    final int typeEmpty = 2;
    final int typeTips = 3;

    private MessageListModel messageLoader;

    @Override
    public int getHeaderViewType() {
        return -1;
    }

    @Override
    public int getFooterViewType() {
        return -1;
    }

    @Override
    public int getDataCount() {
        // One extra row for the tips after the messages, e.g. 5 messages give 6 rows with the tips
        // at position 5; a null or empty list gives no rows, so no tips row either.
        return messages == null || messages.size() == 0 ? 0 : messages.size() + 1;
    }

    @Override
    public int getDataViewType(int position) {
        // The position just past the last message is the tips row.
        return messages!=null && position==messages.size() ? typeTips : typeMessage;
    }

    @Override
    public RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeTips) {
            return new TipsViewHolder(LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_message_center_tips, parent, false));
        }
        return new MessageViewHolder(LayoutInflater.from(MokaApplication.getInstance()).inflate(R.layout.layout_message_center_item, parent, false));
    }

    @Override
    public void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getDataViewType(position) == typeTips) {
            TipsViewHolder tipsHolder = (TipsViewHolder) holder;
            // In state 0 the tips row offers "look more", which calls back the listener; in state
            // 1 with no further page it says there are no more; otherwise it is hidden.
            if (state == 0) {
                tipsHolder.tipsText.setVisibility(View.VISIBLE);
            tipsHolder.tipsText.setText(R.string.message_center_look_more);
                tipsHolder.tipsText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onLookMoreClicked();
                        }
                    }
                });
            } else if (!hasMore && state == 1) {
                tipsHolder.tipsText.setVisibility(View.VISIBLE);
                tipsHolder.tipsText.setText(R.string.message_center_no_more);
                tipsHolder.tipsText.setOnClickListener(null);
            } else {
                tipsHolder.tipsText.setVisibility(View.GONE);
            }
        } else if (messages.get(position) instanceof MCMessageItem) {
            final MessageViewHolder messageHolder = (MessageViewHolder) holder;
            final MCMessageItem item = (MCMessageItem) messages.get(position);
            messageHolder.avatar.setImageUrl(item.content.userInfo.faceImageUrl, R.drawable.avatar_user_head);
            messageHolder.nickname.setText(item.content.userInfo.actorName);
            // Tapping the avatar or the nickname opens the sender's profile page and reports a
            // click event with the feed id, or an empty id when there is no feed.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = ActionManager.buildEditorUrlWithParam("HomeUserProfile",
                            "userId", item.content.userInfo.actorId);
                    ActionManager.openUrl(url, MokaApplication.getInstance());
                    EventReporter.trackEventWithParams("nickname_btn_click",
                            "feedId", item.feed != null ? item.feed.feedId : "", "feedVid", "");
                }
            };
            messageHolder.avatar.setOnClickListener(clickListener);
            messageHolder.nickname.setOnClickListener(clickListener);
            messageHolder.time.setText(TimeTextFormatter.formatRelativeTime(item.time));
            messageHolder.content.setText(item.content.msgContent);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) messageHolder.content.getLayoutParams();
            // A quote block is shown only when the first parent entry has non-blank text; the
            // content's bottom margin is then reduced by its extra line spacing, so the visible
            // gap to the quote is about d10.
            if (item.parentList != null && item.parentList.size() > 0 && !AppUtils.isBlank(item.parentList.get(0).msgContent)) {
                layoutParams.bottomMargin = (int) (AppUIUtils.getDimensionPixelSizeRes(R.dimen.d10) - messageHolder.content.getLineSpacingExtra());
                messageHolder.parentLayout.setVisibility(View.VISIBLE);
                String msgContent = item.parentList.get(0).msgContent;
                // Adds the prefix only when the quoted author is the logged-in user.
                if (item.parentList.get(0).userInfo != null && item.parentList.get(0).userInfo.actorId.equals(LoginManager.getInstance().getVuserId())) {
                    msgContent = messagePrefix + msgContent;
                }
                messageHolder.parentMsg.setText(msgContent);
                // The line count is known only after layout, so a one-time pre-draw listener caps
                // the quote at three lines and shows the expand toggle when it has three or more,
                // then removes itself and returns false so this frame is skipped and redrawn with
                // the new limit.
                messageHolder.parentMsg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        if (messageHolder.parentMsg.getLineCount() >= 3) {
                            messageHolder.parentMsg.setMaxLines(3);
                            messageHolder.expandMsg.setVisibility(View.VISIBLE);
                        } else {
                            messageHolder.expandMsg.setVisibility(View.GONE);
                        }
                        messageHolder.parentMsg.getViewTreeObserver().removeOnPreDrawListener(this);
                        return false;
                    }
                });
            } else {
                // Without a quote the content gets the larger h32 bottom margin and the quote
                // block is hidden.
                layoutParams.bottomMargin = AppUIUtils.getDimensionPixelSizeRes(R.dimen.h32);
                messageHolder.parentLayout.setVisibility(View.GONE);
            }
            // The cover shows the feed's first image, only when that image has a non-empty url.
            if (item.feed != null && item.feed.imageList != null && item.feed.imageList.size() > 0
                    && !TextUtils.isEmpty(item.feed.imageList.get(0).url)) {
                messageHolder.cover.setVisibility(View.VISIBLE);
                messageHolder.cover.setImageUrl(item.feed.imageList.get(0).url, R.drawable.head_img_placeholder);
            } else {
                messageHolder.cover.setVisibility(View.GONE);
            }
            messageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere else on the row opens the message's own action.
                    ActionManager.openAction(item.action, MokaApplication.getInstance());
                }
            });
        }
    }

    /**
     * Creates the loader and subscribes to it on the first call only.
     */
    public void refresh() {
        if (messageLoader == null) {
            messageLoader = new MessageListModel();
            messageLoader.addListener(this);
        }
        String localVersion = AppUtils.getString("message_center_version_local", "");
        String remoteVersion = AppUtils.getString("message_center_version_remote", "");
        // An empty local version, as before any successful load, is taken as equal to remote and
        // gives state 1; two differing non-empty versions give state 0.
        if (TextUtils.isEmpty(localVersion)) {
            localVersion = remoteVersion;
        }
        state = localVersion.equals(remoteVersion) ? 1 : 0;
        if (listener != null) {
            listener.onVersionChanged(state);
        }
        // The loader is asked for messages of the chosen state, starting from the local version.
        messageLoader.fetchMessages(state, localVersion);
    }

    static class MessageViewHolder extends RecyclerView.ViewHolder {
        TXImageView avatar;
        TextView nickname;
        TextView time;
        TextView content;
        View parentLayout;
        TextView parentMsg;
        TextView expandMsg;
        TXImageView cover;

        public MessageViewHolder(View itemView) {
            super(itemView);
            avatar = (TXImageView) itemView.findViewById(R.id.profile);
            avatar.setImageShape(TXImageView.TXImageShape.Circle);
            nickname = (TextView) itemView.findViewById(R.id.nickname);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.content);
            parentLayout = itemView.findViewById(R.id.parent_msg_layout);
            parentMsg = (TextView) itemView.findViewById(R.id.parent_msg);
            expandMsg = (TextView) itemView.findViewById(R.id.expand_msg);
            cover = (TXImageView) itemView.findViewById(R.id.cover);
            cover.setImageShape(TXImageView.TXImageShape.ROUND_CORNER);
            cover.setCornersRadius(AppUIUtils.getDimensionPixelSizeRes(R.dimen.d04));
            // The toggle reads maxLines: 3 means folded, so it unfolds without limit and shows the
            // collapse text; any other value folds back to three lines.
            expandMsg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (parentMsg.getMaxLines() == 3) {
                        expandMsg.setText(R.string.message_center_text_collapse);
                        parentMsg.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        expandMsg.setText(R.string.message_center_text_expand);
                        parentMsg.setMaxLines(3);
                    }
                }
            });
        }
    }

    static class TipsViewHolder extends RecyclerView.ViewHolder {
        TextView tipsText;

        public TipsViewHolder(View itemView) {
            super(itemView);
            tipsText = (TextView) itemView.findViewById(R.id.tips);
        }
    }

    @Override
    public void onDataLoaded(DataLoader dataLoader, int retCode, boolean isFromCache, Object data) {
        // After a successful load (retCode 0) the remote version is copied to local, so the next
        // refresh finds them equal and uses state 1.
        if (retCode == 0) {
            AppUtils.putString("message_center_version_local", AppUtils.getString("message_center_version_remote", ""));
        }
        DataPage dataPage = (DataPage) data;
        if (dataPage != null) {
            // A cached page, or the first page, replaces the list; later network pages are
            // appended.
            if (dataPage.isFromCache() || messages == null) {
                messages = dataPage.getItems();
            } else {
                messages.addAll(dataPage.getItems());
            }
            // Decides, together with state, whether the tips row says there are no more.
            hasMore = dataPage.hasMore();
            notifyDataSetChanged();
            if (listener != null) {
                listener.onLoadFinished(retCode, dataPage.isFromCache(), dataPage.hasMore(),
                        dataPage.getItems() == null || dataPage.getItems().size() == 0);
            }
        } else {
            if (listener != null) {
                listener.onLoadFinished(retCode, true, false, true);
            }
        }
    }

    public interface MessageCenterListener {
        void onVersionChanged(int state);

        void onLoadFinished(int retCode, boolean isFromCache, boolean hasMore, boolean isEmpty);

        void onLookMoreClicked();
    }

    private MessageCenterListener listener;

    public void setListener(MessageCenterListener listener) {
        this.listener = listener;
    }

    /**
     * Raw list of the loaded items, normally MCMessageItem; state holds the 0 or 1 chosen by
     * refresh.
     */
    private List messages;
    boolean hasMore;
    int state;

    /**
     * Asks the loader for the next page when paused, if refresh has already created the loader.
     */
    public void onPause() {
        if (messageLoader != null) {
            messageLoader.loadMore();
        }
    }

    /**
     * Only drops the list, without redrawing, so the next loaded page replaces it instead of being
     * appended.
     */
    public void clearMessages() {
        messages = null;
    }
}
