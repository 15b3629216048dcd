/*
 * Maps the server's circle list into CircleItem feed entries, splitting each circle's comment
 * records into likes and comments. It also builds the items for the current user's own likes and
 * comments. Every user goes through user(), which fills in the nick and the head image URL.
 */
package com.drasatec.circledemo.utils;

import android.text.TextUtils;

import com.drasatec.circledemo.bean.Circle;
import com.drasatec.circledemo.bean.CircleItem;
import com.drasatec.circledemo.bean.CommentItem;
import com.drasatec.circledemo.bean.FavortItem;
import com.drasatec.circledemo.bean.Friend_circles_commentVo;
import com.drasatec.circledemo.bean.Friend_circles_img;
import com.drasatec.circledemo.bean.User;
import com.drasatec.wzg.tools.Common;

import java.util.ArrayList;
import java.util.List;

/** Turns the server's circles into feed items, and makes the items of the current user's actions. */
public class DatasUtil {

    /**
     * Prepended to every image and head path taken from the server.
     */
    static final String HOST = "http://203.0.113.10:8080";
    /** Friend_circles_commentVo.type of a like; any other type is a comment. */
    static final int TYPE_FAVORT = 2;

    public static User getCurUser() {
        return user(Common.getValue("xusername"), Common.getValue("name"), null);
    }

    /**
     * Null input gives an empty list, never null. Items keep the input order, and each circle's
     * images become full URLs in their own order.
     */
    public static List<CircleItem> createCircleDatas(List<Circle> circles) {
        List<CircleItem> items = new ArrayList<>();
        if (circles == null) {
            return items;
        }
        for (Circle circle : circles) {
            CircleItem item = new CircleItem();
            item.id = String.valueOf(circle.id);
            item.content = circle.content;
            item.createTime = circle.create_time;
            item.user = user(circle.openfireaccount, circle.friend_nick, circle.head_photo);
            if (circle.imglist != null) {
                for (Friend_circles_img img : circle.imglist) {
                    item.photos.add(HOST + img.img_url);
                }
            }
            if (circle.commentList != null) {
                for (Friend_circles_commentVo vo : circle.commentList) {
                    User user = user(vo.openfireaccount, vo.friend_nick, vo.head_photo);
                    // A record of type 2 adds a like keyed by its account. Anything else becomes a
                    // comment, whose reply target is set only when reply_openfireaccount is
                    // non-empty.
                    if (vo.type == TYPE_FAVORT) {
                        item.favorters.add(new FavortItem(vo.openfireaccount, user));
                    } else {
                        item.comments.add(new CommentItem(String.valueOf(vo.id), vo.comment, user,
                                TextUtils.isEmpty(vo.reply_openfireaccount) ? null : user(vo.reply_openfireaccount, vo.reply_friend_nick, null)));
                    }
                }
            }
            items.add(item);
        }
        return items;
    }

    /**
     * An empty or null nick falls back to the account, e.g. ("u100", "", null) gives the name
     * "u100" and no head. A non-empty head is prefixed with HOST.
     */
    private static User user(String account, String nick, String head) {
        return new User(account, TextUtils.isEmpty(nick) ? account : nick, TextUtils.isEmpty(head) ? null : HOST + head);
    }

    /**
     * These items carry a null id, unlike those built from server records. Their user comes from
     * getCurUser, which has no head image.
     */
    public static CommentItem createPublicComment(String content) {
        return new CommentItem(null, content, getCurUser(), null);
    }

    public static CommentItem createReplyComment(User replyUser, String content) {
        return new CommentItem(null, content, getCurUser(), replyUser);
    }

    public static FavortItem createCurUserFavortItem() {
        User user = getCurUser();
        return new FavortItem(user.id, user);
    }
}
