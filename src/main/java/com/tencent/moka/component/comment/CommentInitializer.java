/*
 * Configures the shared CommentRegistry: it stores the app context and routes comment actions to
 * ActionManager by their URL. It also supplies the current user's name, avatar and id on request,
 * and registers the view-type resolver and the row provider singletons. Each call replaces the
 * handlers with new anonymous instances.
 */
package com.tencent.moka.component.comment;

import android.content.Context;

import com.tencent.moka.action.ActionManager;
import com.tencent.moka.component.login.LoginManager;
import com.tencent.moka.model.GlobalUserProfileModel;
import com.tencent.moka.protocol.jce.Action;
import com.tencent.moka.protocol.jce.ActorInfo;
import com.tencent.qqlive.comment.support.ActionHandler;
import com.tencent.qqlive.comment.support.CommentCallback;
import com.tencent.qqlive.comment.support.CommentRegistry;
import com.tencent.qqlive.comment.support.UserProvider;

public class CommentInitializer {

    public static void init(Context context) {
        CommentRegistry.setAppContext(context);
        CommentRegistry.setActionHandler(new ActionHandler() {
            @Override
            public void handleAction(Context context, Action action) {
                ActionManager.openUrl(action.url, context);
            }
        });
        CommentRegistry.setUserProvider(new UserProvider() {
            @Override
            public ActorInfo getUserInfo() {
                // Builds a new ActorInfo on every call from the global profile's nick and head and
                // the login manager's vuser id, and requires the profile model to return a
                // non-null UserInfo.
                ActorInfo vip = new ActorInfo();
                GlobalUserProfileModel.UserInfo user = GlobalUserProfileModel.getInstance().getUserInfo();
                vip.actorName = user.nick;
                vip.faceImageUrl = user.head;
                vip.actorId = LoginManager.getInstance().getVuserId();
                return vip;
            }

            @Override
            public void login(Context context) {
            }
        });
        // An anonymous callback with no overrides, so the defaults defined in CommentCallback stay
        // in effect.
        CommentRegistry.setCallback(new CommentCallback() {
        });
        CommentRegistry.registerViewListener(CommentViewTypeMapper.getInstance());
        CommentRegistry.registerDataListener(FeedItemProvider.getInstance());
    }
}
